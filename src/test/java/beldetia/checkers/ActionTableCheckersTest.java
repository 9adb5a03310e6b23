/*
 * Tests that each checker named by an action string finds the expected atoms or bonds, and that
 * the fixer after its "->" repairs them. Each test builds a structure from SMILES or from the mol
 * helper's atom and bond strings and runs check. It compares the reported atoms or bonds with the
 * molecule's own objects, and where a fixer is named it passes the same result to fixCheck with
 * the expected fixer class. A result keeps the molecule it was found in, so a fix is confirmed by
 * reading that molecule afterwards. A null from check means nothing was found.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.check;
import static beldetia.checkers.CheckerTestSupport.fixCheck;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.multicentre;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.ConvertToCarbonFixer;
import beldetia.fixers.ConvertToElementalFormFixer;
import beldetia.fixers.ConvertToSingleBondFixer;
import beldetia.fixers.IsotopeFixer;
import beldetia.fixers.RemoveAtomMapFixer;
import beldetia.fixers.RemoveAtomValueFixer;
import beldetia.fixers.RemoveBondFixer;
import beldetia.fixers.RemoveRadicalFixer;
import beldetia.fixers.RemoveStereoCareBoxFixer;
import beldetia.fixers.RemoveZCoordinateFixer;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The checkers named by the action table and the help, each built from its action string as the
 * program builds it and run behind the licence (check1), with the fixer of its "->".
 */
public class ActionTableCheckersTest {

    @Test
    public void isotopeToElement() throws Exception {
        // Only the labelled first atom is reported. After the fix, the SMILES of the same molecule
        // has lost its mass number and reads "CCO".
        StructureCheckerResult r = check("isotope->converttoelementalform", "[13CH3]CO");
        assertEquals(List.of(r.getMolecule().getAtom(0)), r.getAtoms());
        assertNull(check("isotope", "CCO"));
        assertTrue(fixCheck("isotope->converttoelementalform", r, IsotopeFixer.class));
        assertEquals("CCO", r.getMolecule().toFormat("smiles"));

        r = check("isotope", "[2H]OC");
        // A result found without a "->" can still be handed straight to a fixer. A mass number of
        // 0 afterwards means the atom is in its elemental form.
        assertTrue(new ConvertToElementalFormFixer().fix(r));
        assertEquals(0, r.getMolecule().getAtom(0).getMassno());
    }

    @Test
    public void radicalRemoved() throws Exception {
        // The RAD line marks only atom 1, so getAtom(0) alone is reported, and removing the
        // radical leaves plain "CO".
        Molecule m = mol("C 0 0 0;O 1.3 0 0", "1 2 1 0", "M  RAD  1   1   2");
        StructureCheckerResult r = check("radical->removeradical", m);
        assertEquals(List.of(m.getAtom(0)), r.getAtoms());
        assertTrue(fixCheck("radical->removeradical", r, RemoveRadicalFixer.class));
        assertEquals("CO", m.toFormat("smiles"));
    }

    @Test
    public void threeDimensionalAtomsFlattened() throws Exception {
        // Only the oxygen has a non-zero z coordinate, so it alone is reported.
        Molecule m = mol("C 0 0 0;O 1.2 0.3 0.5", "1 2 1 0");
        StructureCheckerResult r = check("3d->removezcoordinate", m);
        assertEquals(List.of(m.getAtom(1)), r.getAtoms());
        assertTrue(fixCheck("3d->removezcoordinate", r, RemoveZCoordinateFixer.class));
    }

    @Test
    public void atomMapsRemoved() throws Exception {
        // Both mapped atoms, the first and the third, come back in molecule order.
        StructureCheckerResult r = check("atommap->removeatommap", "[CH3:1]C[OH:2]");
        Molecule m = r.getMolecule();
        assertEquals(List.of(m.getAtom(0), m.getAtom(2)), r.getAtoms());
        assertTrue(fixCheck("atommap->removeatommap", r, RemoveAtomMapFixer.class));
    }

    @Test
    public void atomValuesRemoved() throws Exception {
        Molecule m = mol("C 0 0 0;O 1.3 0 0", "1 2 1 0", "V    2 value");
        StructureCheckerResult r = check("atomvalue->removeatomvalue", m);
        assertEquals(List.of(m.getAtom(1)), r.getAtoms());
        assertTrue(fixCheck("atomvalue->removeatomvalue", r, RemoveAtomValueFixer.class));
    }

    @Test
    public void queryAtomsAndBondsBecomeCarbonAndSingle() throws Exception {
        // Atoms 2 and 3 are the "A" and "L" query atoms, with the ALS line giving the list, and
        // bond 3 has type 8. Both checks run on the same molecule: the first turns the atoms into
        // carbon, the second makes bond index 2 single, and only after both does it write as
        // "CCCC".
        Molecule m = mol("C 0 0 0;A 1.3 0 0;L 2.6 0 0;C 3.9 0 0", "1 2 1 0;2 3 1 0;3 4 8 0", "M  ALS   3  2 F N   O   ");
        StructureCheckerResult r = check("queryatom->converttocarbon", m);
        assertEquals(List.of(m.getAtom(1), m.getAtom(2)), r.getAtoms());
        assertTrue(fixCheck("queryatom->converttocarbon", r, ConvertToCarbonFixer.class));

        r = check("querybond->converttosinglebond", m);
        assertEquals(List.of(m.getBond(2)), r.getBonds());
        assertTrue(fixCheck("querybond->converttosinglebond", r, ConvertToSingleBondFixer.class));
        assertEquals("CCCC", m.toFormat("smiles"));
    }

    @Test
    public void stereoCareBoxRemoved() throws Exception {
        // Atoms 2 and 3 carry the extra trailing field, so the double bond between them (index 1)
        // is reported. It is still type 2 after the fix, so the fixer removes the mark and keeps
        // the bond.
        Molecule m = mol("C 0 0 0;C 1.3 0.75 0 1;C 2.6 0 0 1;C 3.9 0.75 0", "1 2 1 0;2 3 2 0;3 4 1 0");
        StructureCheckerResult r = check("stereocarebox->removestereocarebox", m);
        assertEquals(List.of(m.getBond(1)), r.getBonds());
        assertTrue(fixCheck("stereocarebox->removestereocarebox", r, RemoveStereoCareBoxFixer.class));
        assertEquals(2, m.getBond(1).getType());
    }

    @Test
    public void crossedDoubleBonds() throws Exception {
        // The double bond's fourth field of 3 is what gets it reported; the same drawing with 0
        // gives null.
        StructureCheckerResult r = check("crosseddoublebond", mol("C 0 0 0;C 1.3 0.75 0;C 2.6 0 0", "1 2 1 0;2 3 2 3"));
        assertEquals(List.of(r.getMolecule().getBond(1)), r.getBonds());
        assertNull(check("crosseddoublebond", mol("C 0 0 0;C 1.3 0.75 0;C 2.6 0 0", "1 2 1 0;2 3 2 0")));
    }

    @Test
    public void doubleBondsThatCanBeCisOrTrans() throws Exception {
        // In "CC=CC" the reported bond, index 1, is the middle double bond.
        StructureCheckerResult r = check("ezdoublebond", "CC=CC");
        assertEquals(List.of(r.getMolecule().getBond(1)), r.getBonds());
        // a ring of eight can hold a trans double bond
        assertEquals(1, check("ezdoublebond", "C1=CCCCCCC1").getBonds().size());
        // two equal substituents on one end; a ring too small for trans
        assertNull(check("ezdoublebond", "CC=C(C)C"));
        assertNull(check("ezdoublebond", "C1=CCCCC1"));
    }

    @Test
    public void wedgesNotStartingFromStereocenters() throws Exception {
        // butan-2-ol: the wedge C2->O is right, the one from the CH2 is not
        String butanol = "C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;C 2.6 0 0;C 3.9 0.75 0";
        // The bond "4 5 1 6" (index 3) starts from the CH2 atom 4 and is the one reported.
        // "wedgeerror" and "wedge" both name this checker.
        Molecule m = mol(butanol, "1 2 1 0;2 3 1 1;2 4 1 0;4 5 1 6");
        assertEquals(List.of(m.getBond(3)), check("wedgeerror", m).getBonds());
        assertNull(check("wedge", mol(butanol, "1 2 1 0;2 3 1 1;2 4 1 0;4 5 1 0")));
        // a wedge drawn from the oxygen, and one on a centre with two equal ligands
        assertEquals(1, check("wedge", mol(butanol, "1 2 1 0;3 2 1 1;2 4 1 0;4 5 1 0")).getBonds().size());
        assertEquals(1, check("wedge", mol("C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;C 2.6 0 0", "1 2 1 0;2 3 1 1;2 4 1 0")).getBonds().size());
    }

    @Test
    public void multicenterAndRedundantCoordinationBonds() throws Exception {
        Molecule m = smiles("[Fe]C1C=CC=C1");
        // The helper links the iron to ring atoms 1 to 5 through a new centre atom, and that
        // centre is what "multicenter" reports.
        MolAtom center = multicentre(m, m.getAtom(0), 1, 2, 3, 4, 5);

        assertEquals(List.of(center), check("multicenter", m).getAtoms());
        MolBond redundant = m.getBond(0);
        // The plain Fe-C bond is redundant next to the multicentre link. After removebond, indexOf
        // returns -1 because the bond is gone from the molecule.
        StructureCheckerResult r = check("coordsystem->removebond", m);
        assertEquals(List.of(redundant), r.getBonds());
        assertTrue(fixCheck("coordsystem->removebond", r, RemoveBondFixer.class));
        assertEquals(-1, m.indexOf(redundant));
        assertNull(check("multicenter", "[Fe]"));
    }

    @Test
    public void covalentCounterions() throws Exception {
        // Sodium (atom 4) is reported before oxygen (atom 3), together with the O-Na bond. Calcium
        // with two O bonds reports both bonds.
        StructureCheckerResult r = check("covalentcounterion", "CC(=O)O[Na]");
        Molecule m = r.getMolecule();
        assertEquals(List.of(m.getAtom(4), m.getAtom(3)), r.getAtoms());
        assertEquals(List.of(m.getBond(3)), r.getBonds());
        assertEquals(2, check("covalentcounterion", "[Ca](OC)OC").getBonds().size());
        // the ionic form, and a metal that also binds carbon
        assertNull(check("covalentcounterion", "CC(=O)[O-].[Na+]"));
        assertNull(check("covalentcounterion", "C[Mg]OC"));
    }

    @Test
    public void emptyStructures() throws Exception {
        // An empty molecule still yields a result, with no atoms but a non-empty description.
        StructureCheckerResult r = check("empty", mol("", ""));
        assertTrue(r.getAtoms().isEmpty());
        assertFalse(r.getDescription().isEmpty());
        assertNull(check("empty", "C"));
    }

    @Test
    public void emptyReactionComponent() throws Exception {
        // methanol to an RXN product block without atoms
        String rxn = "$RXN\n\n\n\n  1  1\n$MOL\n" + mol("C 0 0 0;O 1.5 0 0", "1 2 1 0").toFormat("mol")
            + "$MOL\n" + mol("", "").toFormat("mol");
        // The RXN text is assembled by hand: a header, then "1  1" for one reactant and one
        // product, then each $MOL block. The product block has no atoms, so the result is EMPTY.
        assertEquals(StructureCheckerErrorType.EMPTY, check("empty", MolImporter.importMol(rxn, null)).getErrorType());
        // A reaction whose components all have atoms gives null.
        assertNull(check("empty", "CO>>C=O"));
    }
}
