/*
 * Tests the atom, bond and whole-molecule checkers by calling check1 directly; the first test
 * shows that check throws LicenseException for these same checkers. Structures come from SMILES or
 * from the mol helper's atom and bond strings plus extra molfile lines. The atoms and bonds
 * helpers turn a result into sorted 1-based indexes, so expected hits read as the numbers used in
 * those strings. Configuration is tested from an action string (names joined by "..", options as
 * ":key=true") and from XML element names with attributes. Constructors taking a Map of the same
 * option names narrow or widen what each checker reports.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.multicentre;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static beldetia.checkers.CheckerTestSupport.xmlCheckers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.license.LicenseException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The checkers of atoms, bonds and whole molecules, behind the licence at their check1.
 */
public class AtomAndMoleculeCheckersTest {

    /** The 1-based indexes of the result's atoms (or bonds) in its molecule, sorted. */
    static List<Integer> atoms(StructureCheckerResult r) {
        // Sorting in natural Integer order makes the comparison independent of the order in which
        // a checker lists its atoms. The cast needs every element of getAtoms to be a MolAtom.
        List<Integer> l = new ArrayList<>();
        for (Object a : r.getAtoms()) {
            l.add(r.getMolecule().indexOf((MolAtom) a) + 1);
        }
        l.sort(null);
        return l;
    }

    /**
     * Bond 1 is the first entry of the bond string passed to mol.
     */
    static List<Integer> bonds(StructureCheckerResult r) {
        List<Integer> l = new ArrayList<>();
        for (Object b : r.getBonds()) {
            l.add(r.getMolecule().indexOf((MolBond) b) + 1);
        }
        l.sort(null);
        return l;
    }

    @Test
    public void actionNamesAndXmlElementsBuildTheCheckersThatMeetTheLicence() throws Exception {
        // The reader keeps the order of the action string, so index 2 is the explicith checker and
        // index 12 the bondlength checker. Their ":lonely=true" and ":long=true" options come back
        // as the two properties asserted below.
        List<?> checkers = new ActionStringBasedConfigurationReader("alias..attacheddata..explicith:lonely=true"
            + "..explicitlp..moleculecharge..multicomponent..pseudoatom..rare..staratom..solvent..valence..ocr"
            + "..bondlength:long=true..bondangle..overlappingatoms..overlappingbonds").getCheckerList();
        List<String> names = new ArrayList<>();
        for (Object c : checkers) {
            names.add(c.getClass().getSimpleName());
        }
        assertEquals(List.of("AliasChecker", "AttachedDataChecker", "ExplicitHydrogenChecker", "ExplicitLonePairChecker",
            "MoleculeChargeChecker", "MultiComponentChecker", "PseudoAtomChecker", "RareElementChecker", "StarAtomChecker",
            "SolventChecker", "ValenceErrorChecker", "OCRErrorChecker", "BondLengthChecker", "BondAngleChecker",
            "OverlappingAtomsChecker", "OverlappingBondsChecker"), names);
        assertTrue(((ExplicitHydrogenChecker) checkers.get(2)).isSearchLonely());
        assertTrue(((BondLengthChecker) checkers.get(12)).isDetectTooLongBonds());

        // Each element name is a checker's simple name. types="N, O" comes back from getTypes as
        // "N" and "O", split at the comma without the space.
        String xml = "<checkers><AliasChecker/><AtomQueryPropertyChecker hydrogenCount=\"true\"/><AtomTypeChecker types=\"N, O\"/>"
            + "<AttachedDataChecker/><ExplicitHydrogenChecker charged=\"true\"/><ExplicitLonePairChecker/><MoleculeChargeChecker/>"
            + "<MultiComponentChecker/><PseudoAtomChecker/><RareElementChecker/><StarAtomChecker/><SolventChecker/>"
            + "<ValenceErrorChecker/><ValencePropertyChecker nonDefaultValence=\"true\"/><OCRErrorChecker/></checkers>";
        checkers = xmlCheckers(xml);
        assertEquals(15, checkers.size());
        for (Object c : checkers) {
            StructureChecker checker = (StructureChecker) c;
            assertTrue(xml.contains("<" + c.getClass().getSimpleName()), c.toString());
            // Every one of the 15 checkers throws LicenseException from check, which is why the
            // other tests use check1.
            assertThrows(LicenseException.class, () -> checker.check(smiles("CCO")));
        }
        assertEquals(List.of("N", "O"), ((AtomTypeChecker) checkers.get(2)).getTypes());
    }

    @Test
    public void aliasChecker() throws Exception {
        String atoms = "C 0 0;C 1.5 0;O 3 0";
        AliasChecker checker = new AliasChecker();
        // "A    1" with "Et" puts the alias on atom 1 and gives ALIAS_GROUP. An "N" alias on the
        // oxygen gives ALIAS_ATOM, and the unknown "Xy" gives ALIAS_NONE.
        StructureCheckerResult r = checker.check1(mol(atoms, "1 2 1;2 3 1", "A    1", "Et"));
        assertEquals(List.of(1), atoms(r));
        assertEquals(StructureCheckerErrorType.ALIAS_GROUP, r.getErrorType());
        assertEquals("1 atom alias found", r.getDescription());
        assertEquals(StructureCheckerErrorType.ALIAS_ATOM, checker.check1(mol(atoms, "1 2 1;2 3 1", "A    3", "N")).getErrorType());
        assertEquals(StructureCheckerErrorType.ALIAS_NONE, checker.check1(mol(atoms, "1 2 1;2 3 1", "A    3", "Xy")).getErrorType());
        // a pseudo atom's label is no alias
        assertNull(checker.check1(mol("Et 0 0;O 1.5 0", "1 2 1")));
    }

    @Test
    public void atomQueryPropertyChecker() throws Exception {
        // Atom 1 has a query hydrogen count (h=2) and atom 3 a substitution count from the SUB
        // line. By default both are reported; each option restricts the check to one property, and
        // ringBondCount finds nothing.
        Molecule m = mol("C 0 0 h=2;C 1.5 0;N 3 0", "1 2 1;2 3 1", "M  SUB  1   3   2");
        StructureCheckerResult r = new AtomQueryPropertyChecker().check1(m);
        assertTrue(r instanceof AtomQueryPropertyCheckerResult);
        assertEquals(List.of(1, 3), atoms(r));
        assertEquals(List.of(3), atoms(new AtomQueryPropertyChecker(Map.of("substitutionCount", "true")).check1(m)));
        assertNull(new AtomQueryPropertyChecker(Map.of("ringBondCount", "true")).check1(m));
        assertNull(new AtomQueryPropertyChecker().check1(smiles("CCN")));
    }

    @Test
    public void atomTypeAndRareElementCheckers() throws Exception {
        // The atoms are C1 C2 O3 N4 Se5 C6 Pt7 *8 C9. The type list picks 3 and 4, and selenium
        // and platinum (5, 7) are the rare elements; the star atom is not one.
        Molecule m = smiles("CC(=O)N[Se]C.[Pt].*C");
        assertEquals(List.of(3, 4), atoms(new AtomTypeChecker(Map.of("types", "N, O")).check1(m)));
        StructureCheckerResult r = new RareElementChecker().check1(m);
        assertEquals(List.of(5, 7), atoms(r));
        assertEquals("2 rare elements found", r.getDescription());
        assertNull(new RareElementChecker().check1(smiles("ClC(Br)C(=O)[O-].[Na+]")));
    }

    @Test
    public void attachedDataChecker() throws Exception {
        String atoms = "C 0 0;C 1.5 0;O 3 0";
        // The DAT group on atom 3 is reported. A superatom group alone, in the next molecule,
        // gives null.
        StructureCheckerResult r = new AttachedDataChecker().check1(mol(atoms, "1 2 1;2 3 1",
            "M  STY  2   1 DAT   2 SUP", "M  SAL   1  1   3", "M  SDT   1 pKa", "M  SED   1 15.9",
            "M  SAL   2  1   1", "M  SMT   2 Me", "M  SDS EXP  1   2"));
        assertEquals(List.of(3), atoms(r));
        assertEquals("1 atom found with attached data", r.getDescription());
        assertNull(new AttachedDataChecker().check1(mol(atoms, "1 2 1;2 3 1", "M  STY  1   1 SUP", "M  SAL   1  1   1",
            "M  SMT   1 Me", "M  SDS EXP  1   1")));
    }

    @Test
    public void explicitHydrogenChecker() throws Exception {
        // plain H on O, deuterium, a lonely H, H2, and a wedged H
        Molecule m = mol("C 0 0;O 1.5 0;H 2.3 1.2;H -0.8 1.2;H -0.8 -1.2;H 5 0;H 6 0;H 7 0;C 0 -1.5",
            "1 2 1;2 3 1;1 4 1;1 5 1;7 8 1;1 9 1", "M  ISO  1   4   2");
        m.getBond(3).setFlags(MolBond.UP, MolBond.STEREO1_MASK);
        // The atoms are C1 O2 H3 H4 H5 H6 H7 H8 C9, where atom 4 is deuterium, bond index 3 (1-5)
        // is wedged, atom 6 stands alone and 7-8 is H2. By default only the hydrogen on oxygen,
        // atom 3, is reported.
        assertEquals(List.of(3), atoms(new ExplicitHydrogenChecker().check1(m)));
        ExplicitHydrogenChecker checker = new ExplicitHydrogenChecker(Map.of("isotopic", "true", "lonely", "true"));
        StructureCheckerResult r = checker.check1(m);
        assertEquals(List.of(3, 4, 6), atoms(r));
        assertEquals("3 explicit hydrogens found", r.getDescription());
        checker.setSearchWedged(true);
        checker.setSearchHConnected(true);
        // Wedged and H-connected searching add atom 5 and the pair 7 and 8 to the 3, 4 and 6 found
        // before.
        assertEquals(List.of(3, 4, 5, 6, 7, 8), atoms(checker.check1(m)));
        // A proton and a deuterium are not reported with the default options.
        assertNull(new ExplicitHydrogenChecker().check1(smiles("[H+].[2H]OC")));

        // hydrogens on an atom with a valence error, on a bridgehead, in an S-group, bonded into
        // an S-group, at the ends of a polymer
        m = smiles("[H]C(C)(C)(C)C.[H]C12CCC(CC1)CC2.CO[H].CN[H].[H]CC[H]");
        // group takes zero-based indexes, so these groups hold O17 with H18, N20, and C23 with
        // C24. The pentavalent carbon's H is 1 and the bridgehead's H is 7. The H on the N is 21,
        // and the polymer end hydrogens are 22 and 25.
        group(m, "GEN", 16, 17);
        group(m, "GEN", 19);
        group(m, "SRU", 22, 23);
        // With default options none of these hydrogens is reported; each kind shows up only under
        // its own option.
        assertNull(new ExplicitHydrogenChecker().check1(m));
        assertEquals(List.of(1, 7, 18), atoms(new ExplicitHydrogenChecker(Map.of("valenceerror", "true",
            "bridgehead", "true", "sgroup", "true")).check1(m)));
        assertEquals(List.of(21), atoms(new ExplicitHydrogenChecker(Map.of("sgroupend", "true")).check1(m)));
        assertEquals(List.of(22, 25), atoms(new ExplicitHydrogenChecker(Map.of("polymerendgroup", "true")).check1(m)));
    }

    private static void group(Molecule m, String type, int... atoms) {
        // Each zero-based index is added as a member atom before the S-group is attached to the
        // molecule.
        beldetia.struc.Sgroup sg = new beldetia.struc.Sgroup(m, type);
        for (int i : atoms) {
            sg.add(m.getAtom(i));
        }
        m.addSgroup(sg, false);
    }

    @Test
    public void explicitLonePairAndStarAtomCheckers() throws Exception {
        // The two LP atoms, 2 and 3, are the lone pairs reported.
        StructureCheckerResult r = new ExplicitLonePairChecker().check1(mol("O 0 0;LP 0.5 0.5;LP -0.5 0.5;C 1.5 0", "1 2 1;1 3 1;1 4 1"));
        assertEquals(List.of(2, 3), atoms(r));
        assertEquals("2 explicit lone pairs found", r.getDescription());
        assertNull(new ExplicitLonePairChecker().check1(smiles("CO")));
        assertEquals(List.of(1), atoms(new StarAtomChecker().check1(smiles("*CC"))));
        assertNull(new StarAtomChecker().check1(smiles("CC")));
    }

    @Test
    public void moleculeChargeChecker() throws Exception {
        MoleculeChargeChecker checker = new MoleculeChargeChecker();
        // charges that cancel on a bond are no partners to report
        assertEquals(List.of(6), atoms(checker.check1(smiles("C[N+](=O)[O-].C[N+](C)(C)C"))));
        StructureCheckerResult r;
        // In glycine zwitterion with sodium, N1, O5 and Na6 are reported, and the description
        // counts the three charged atoms.
        r = checker.check1(smiles("[NH3+]CC(=O)[O-].[Na+]"));
        assertEquals(List.of(1, 5, 6), atoms(r));
        assertEquals("3 charged molecules found", r.getDescription());
        assertNull(checker.check1(smiles("[Na+].[Cl-]")));
    }

    @Test
    public void multiComponentCheckerCountsFragments() throws Exception {
        // The description gives the fragment count, 3, while the atom list stays empty.
        StructureCheckerResult r = new MultiComponentChecker().check1(smiles("CCO.O.[Na+]"));
        assertEquals("3 multicomponents found", r.getDescription());
        assertTrue(r.getAtoms().isEmpty());
        assertNull(new MultiComponentChecker().check1(smiles("c1ccccc1CCO")));

        // a metal bound to a ring through a multicentre bond is one component
        Molecule m = smiles("C1=CC=C[CH-]1.[Fe+]");
        // After the multicentre link getFragCount is still 2, yet the checker reports nothing.
        multicentre(m, m.getAtom(5), 0, 1, 2, 3, 4);
        assertEquals(2, m.getFragCount());
        assertNull(new MultiComponentChecker().check1(m));
    }

    @Test
    public void pseudoAtomChecker() throws Exception {
        // Both Et and Foo are reported as PSEUDO. Foo without Et gives PSEUDO_NO_GROUP, and an
        // alias on a carbon is no pseudo atom.
        StructureCheckerResult r = new PseudoAtomChecker().check1(mol("Et 0 0;C 1.5 0;Foo 3 0", "1 2 1;2 3 1"));
        assertEquals(List.of(1, 3), atoms(r));
        assertEquals(StructureCheckerErrorType.PSEUDO, r.getErrorType());
        assertEquals("2 Pseudo atoms found", r.getDescription());
        r = new PseudoAtomChecker().check1(mol("Foo 0 0;C 1.5 0", "1 2 1"));
        assertEquals(StructureCheckerErrorType.PSEUDO_NO_GROUP, r.getErrorType());
        assertNull(new PseudoAtomChecker().check1(mol("C 0 0;C 1.5 0", "1 2 1", "A    1", "Et")));
    }

    @Test
    public void solventChecker() throws Exception {
        SolventChecker checker = new SolventChecker();
        // Paracetamol has 11 heavy atoms, so the ethanol is atoms 12 to 14.
        StructureCheckerResult r = checker.check1(smiles("CC(=O)Nc1ccc(O)cc1.OCC"));
        assertEquals(StructureCheckerErrorType.SOLVENT, r.getErrorType());
        assertEquals(List.of(12, 13, 14), atoms(r));
        assertEquals("1 solvent found", r.getDescription());
        // a solvent drawn in Kekule form is the same solvent
        r = checker.check1(smiles("C1=CC=C(C)C=C1.CC(=O)Nc1ccc(O)cc1"));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), atoms(r));
        // With two solvents and nothing else the result is SOLVENT_AMBIGOUS. A lone ethanol, or a
        // main compound with only salt ions, gives null.
        r = checker.check1(smiles("CCO.O"));
        assertEquals(StructureCheckerErrorType.SOLVENT_AMBIGOUS, r.getErrorType());
        assertEquals("2 solvents found", r.getDescription());
        assertNull(checker.check1(smiles("CCO")));
        assertNull(checker.check1(smiles("CC(=O)Nc1ccc(O)cc1.[Na+].[Cl-]")));
    }

    @Test
    public void valenceErrorCheckerByThePeriodicTable() throws Exception {
        ValenceErrorChecker checker = new ValenceErrorChecker();
        // The flagged atoms, 2, 8, 12 and 17, are the five-bonded carbon, the nitro N drawn with
        // two double bonds, the five-bonded N+ and the eight-bonded chlorine.
        StructureCheckerResult r = checker.check1(smiles("CC(C)(C)(C)C.CN(=O)=O.C[N+](C)(C)(C)C.Cl(C)(C)(C)(C)(C)(C)(C)C"));
        assertEquals(List.of(2, 8, 12, 17), atoms(r));
        assertEquals("4 valence errors found", r.getDescription());
        // aromatic rings count by their Kekule bonds; period 3 atoms expand; a charge shifts the
        // column; metals have no rule
        assertNull(checker.check1(smiles("c1cc[nH]c1.c1ccoc1.c1ccsc1.O=c1cc[nH]cc1.CS(=O)(=O)C.OP(=O)(O)O.C[N+](C)(C)C"
            + ".C[O-].C[O+](C)C.[Fe](Cl)(Cl)(Cl)(Cl)(Cl)Cl")));
        // Furan drawn with bond type 4 in every ring bond gives no error.
        assertNull(checker.check1(mol("C 0 0;C 1.4 0;C 1.8 1.3;O 0.7 2.1;C -0.4 1.3", "1 2 4;2 3 4;3 4 4;4 5 4;5 1 4")));
    }

    @Test
    public void valencePropertyChecker() throws Exception {
        // Carbon has v=4 and nitrogen v=5. By default both are reported; the options separate the
        // non-default valence on N from the default one on C.
        Molecule m = mol("C 0 0 v=4;N 1.5 0 v=5;O 3 0", "1 2 1;2 3 2");
        assertEquals(List.of(1, 2), atoms(new ValencePropertyChecker().check1(m)));
        assertEquals(List.of(2), atoms(new ValencePropertyChecker(Map.of("nonDefaultValence", "true")).check1(m)));
        assertEquals(List.of(1), atoms(new ValencePropertyChecker(Map.of("defaultValence", "true")).check1(m)));
        assertNull(new ValencePropertyChecker().check1(smiles("CN=O")));
    }

    @Test
    public void ocrErrorCheckerLooksOnlyAtOrganicDrawings() throws Exception {
        // Nothing is reported for a SMILES-built molecule, for one with a z coordinate, or for
        // four oxygens among five atoms. A flat organic drawing goes on and meets
        // LicenseException.
        OCRErrorChecker checker = new OCRErrorChecker();
        // no 2D drawing
        assertNull(checker.check1(smiles("CCO")));
        assertNull(checker.check1(mol("C 0 0 0;O 1.5 0 0.5", "1 2 1")));
        // too many hetero atoms for an organic structure
        assertNull(checker.check1(mol("O 0 0;O 1.5 0;O 3 0;O 4.5 0;C 6 0", "1 2 1;2 3 1;3 4 1;4 5 1")));
        // an organic drawing goes on to its own four checks, which meet the licence
        assertThrows(LicenseException.class, () -> checker.check1(mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1")));
    }

    @Test
    public void bondLengthCheckerAndTheFiveRingRule() throws Exception {
        // The bond lengths are 1.5, 2.5, 0.5 and 1.5 (from 1.3 and 0.75), so bond 2 is too long
        // and bond 3 too short.
        Molecule m = mol("C 0 0;C 1.5 0;C 4 0;C 4.5 0;C 5.8 0.75", "1 2 1;2 3 1;3 4 1;4 5 1");
        StructureCheckerResult r = new BondLengthChecker().check1(m);
        assertEquals(List.of(2, 3), bonds(r));
        assertEquals("2 bonds found with wrong length", r.getDescription());
        assertEquals(List.of(2), bonds(new BondLengthChecker(Map.of("long", "true")).check1(m)));
        assertEquals(List.of(3), bonds(new BondLengthChecker(Map.of("short", "true")).check1(m)));
        // a long bond of a five-membered ring whose ring neighbours stand at right angles is kept
        String house = "C 0 0;C 2 0;C 2 1.5;C 1 2.3;C 0 1.5";
        // In the closed five-membered ring the 2.0-long bond 1 passes; once bond 5-1 is removed
        // and the ring is open, it is reported.
        assertNull(new BondLengthChecker().check1(mol(house, "1 2 1;2 3 1;3 4 1;4 5 1;5 1 1")));
        assertEquals(List.of(1), bonds(new BondLengthChecker().check1(mol(house, "1 2 1;2 3 1;3 4 1;4 5 1"))));
        // A SMILES-built molecule yields no bond-length result.
        assertNull(new BondLengthChecker().check1(smiles("CCO")));
    }

    @Test
    public void bondAngleChecker() throws Exception {
        // At atom 2 the bonds meet at 90 degrees and are reported. At atom 3 the cosine is
        // -1.125/2.25 = -0.5, i.e. 120 degrees, which passes.
        StructureCheckerResult r = new BondAngleChecker().check1(mol("C 0 0;C 1.5 0;C 1.5 1.5;C 2.8 2.25", "1 2 1;2 3 1;3 4 1"));
        assertEquals(List.of(1, 2), bonds(r));
        assertEquals("2 wrong bond angles found", r.getDescription());
        // A zigzag with 120-degree angles passes, and so does a square ring whose 90-degree
        // corners are ring bonds.
        assertNull(new BondAngleChecker().check1(mol("C 0 0;C 1.299 0.75;C 2.598 0;C 3.897 0.75", "1 2 1;2 3 1;3 4 1")));
        // ring bonds are not checked
        assertNull(new BondAngleChecker().check1(mol("C 0 0;C 1.5 0;C 1.5 1.5;C 0 1.5", "1 2 1;2 3 1;3 4 1;4 1 1")));
    }

    @Test
    public void overlappingAtomsAndBondsCheckers() throws Exception {
        // The oxygen lies about 0.36 from atom 2, so atoms 2 and 3 overlap.
        StructureCheckerResult r = new OverlappingAtomsChecker().check1(mol("C 0 0;C 1.5 0;O 1.8 0.2", "1 2 1"));
        assertEquals(List.of(2, 3), atoms(r));
        assertNull(new OverlappingAtomsChecker().check1(mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1")));

        // crossing bonds, and a bond that passes too close to another
        r = new OverlappingBondsChecker().check1(mol("C 0 0;C 1.5 1.5;C 0 1.5;C 1.5 0;C 5 0;C 6.5 0;C 5.5 0.5;C 5.5 2",
            "1 2 1;3 4 1;5 6 1;7 8 1"));
        // Bonds 1 and 2 cross at (0.75, 0.75), and bond 4 ends 0.5 above bond 3. Two parallel
        // bonds 1.5 apart give null.
        assertEquals(List.of(1, 2, 3, 4), bonds(r));
        assertNull(new OverlappingBondsChecker().check1(mol("C 0 0;C 1.5 0;C 0 1.5;C 1.5 1.5", "1 2 1;3 4 1")));
    }
}
