/*
 * Tests the checkers of superatom groups, R-group queries, reactions, SMARTS substructures and
 * metallocenes, mostly by calling check1 directly on molecules built from SMILES. Stars in SMILES
 * are turned into R-atoms or attachment points by stars(), and rg() puts an RgMolecule query
 * together from a root and its members, so each R-group case fits on one line. Results are
 * compared by atom identity, with atoms() listing the expected atoms in order, and by their
 * description strings. props() builds the property maps that the checkers' constructors take.
 * Separate tests build every checker from XML and from an action string, and read and write an
 * RGfile.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.multicentre;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static beldetia.checkers.CheckerTestSupport.xmlCheckers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The checkers of abbreviated groups, R-groups, reactions, substructures and metallocenes.
 */
public class GroupRgroupReactionCheckersTest {

    /** A star with map number n is an attachment point of order n, any other star an R-atom of
     *  its isotope's number (no number: a generic R-atom). */
    static Molecule stars(Molecule m) {
        // "[*:2]" becomes an attachment point of order 2, "[3*]" the R-atom R3, and a plain "*"
        // has mass 0 and so gets R-group number 0.
        for (MolAtom a : m.getAtomArray()) {
            if (a.getAtno() == MolAtom.STAR && a.getAtomMap() > 0) {
                a.setAtno(MolAtom.ATTACHMENT);
                a.setRgroupAttachmentPointOrder(a.getAtomMap());
            } else if (a.getAtno() == MolAtom.STAR) {
                a.setAtno(MolAtom.RGROUP);
                a.setRgroup(a.getMassno());
            }
            // Every atom, star or not, loses its map and mass numbers, because here they only
            // carry the star's meaning; a mapped or isotopic ordinary atom would lose them too.
            a.setAtomMap(0);
            a.setMassno(0);
        }
        return m;
    }

    /** An R-group query: the root, then R-group numbers each followed by a member. */
    public static RgMolecule rg(String root, Object... members) throws Exception {
        // The root is fused into an empty query, and the members are taken two at a time as
        // (number, SMILES). A number may repeat, as later cases do, to give one R-group several
        // members. An odd count leaves members[i + 1] out of range and throws.
        RgMolecule rg = new RgMolecule();
        rg.fuse(stars(smiles(root)));
        for (int i = 0; i < members.length; i += 2) {
            rg.addRgroup((Integer) members[i], stars(smiles((String) members[i + 1])));
        }
        return rg;
    }

    /**
     * The atoms come back in the order of the indexes, and the tests compare them with result
     * lists by assertEquals, so the order of a result's atoms matters.
     */
    static List<MolAtom> atoms(Molecule m, int... indexes) {
        List<MolAtom> l = new ArrayList<>();
        for (int i : indexes) {
            l.add(m.getAtom(i));
        }
        return l;
    }

    /**
     * Arguments are taken as key-value pairs; a repeated key keeps its last value, and an odd
     * count throws at kv[i + 1].
     */
    static Map<String, String> props(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void configurationsBuildTheCheckersAndRunsMeetTheLicence() throws Exception {
        // Each name is written as an empty element, and the checkers must come back in this same
        // order, as the loop below asserts.
        String[] names = {"AbbreviatedGroupChecker", "CircularRGroupReferenceChecker", "MetalloceneErrorChecker",
            "MissingAtomMapChecker", "MissingRGroupChecker", "RatomChecker", "ReactionMapErrorChecker",
            "RgroupAttachmentCountErrorChecker", "RgroupAttachmentErrorChecker", "RgroupOrphanAttachmentErrorChecker",
            "RgroupReferenceErrorChecker", "UnbalancedReactionChecker", "UnusedRGroupChecker"};
        StringBuilder xml = new StringBuilder("<checkers>");
        for (String name : names) {
            xml.append('<').append(name).append("/>");
        }
        // The ">>" of the reaction SMARTS is written as &gt;&gt; in the attribute, and the XML
        // parser turns it back into ">>".
        xml.append("<SubstructureChecker reactionSmarts=\"[C:1]=O&gt;&gt;[C:1]O\"/></checkers>");
        List<?> checkers = xmlCheckers(xml.toString());
        // Exactly one checker per element, the substructure checker last.
        assertEquals(names.length + 1, checkers.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], checkers.get(i).getClass().getSimpleName());
        }
        SubstructureChecker sub = (SubstructureChecker) checkers.get(names.length);
        assertTrue(sub.isValid());
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE, sub.getErrorType());

        // ".." separates the checkers of an action string, and ":contracted=true" sets an option
        // of the first one, which turns off its search for expanded groups.
        List<?> fromAction = new ActionStringBasedConfigurationReader(
            "abbrevgroup:contracted=true..metallocene..missingatommap..reactionmap").getCheckerList();
        assertFalse(((AbbreviatedGroupChecker) fromAction.get(0)).isSearchExpanded());
        assertEquals(List.of(MetalloceneErrorChecker.class, MissingAtomMapChecker.class, ReactionMapErrorChecker.class),
            List.of(fromAction.get(1).getClass(), fromAction.get(2).getClass(), fromAction.get(3).getClass()));
    }

    @Test
    public void abbreviatedGroupsExpandedAndContracted() throws Exception {
        // A superatom COOH made of atoms 1 to 3, the acid carbon and both oxygens, which is left
        // expanded.
        Molecule m = smiles("CC(=O)O");
        SuperatomSgroup cooh = new SuperatomSgroup(m);
        for (int i = 1; i < 4; i++) {
            cooh.add(m.getAtom(i));
        }
        cooh.setSubscript("COOH");
        m.addSgroup(cooh, false);
        AbbreviatedGroupChecker all = new AbbreviatedGroupChecker();
        // The default checker reports the expanded group's three atoms with the ONLY_EXPANDED
        // type; the contracted option and an exclusion list naming COOH each give no result.
        StructureCheckerResult r = all.check1(m);
        assertEquals(atoms(m, 1, 2, 3), r.getAtoms());
        assertEquals(StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED, r.getErrorType());
        assertNull(new AbbreviatedGroupChecker(props("contracted", "true")).check1(m));
        assertNull(new AbbreviatedGroupChecker(props("excluded", "Et,COOH")).check1(m));

        // Once the group is contracted, the result holds the superatom alone, with the
        // ONLY_CONTRACTED type.
        cooh.contract(0);
        r = all.check1(m);
        assertEquals(List.of(cooh.getSuperAtom()), r.getAtoms());
        assertEquals(StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED, r.getErrorType());
        // A molecule with no group gives no result.
        assertNull(all.check1(smiles("CC(=O)O")));
    }

    @Test
    public void substructuresOfSmartsAndReactionSmarts() throws Exception {
        // [OX2H] matches a hydroxyl oxygen, so both oxygens of ethylene glycol, atoms 0 and 3, are
        // hit and the description counts the two hits.
        SubstructureChecker hydroxy = new SubstructureChecker("[OX2H]");
        StructureCheckerResult r = hydroxy.check1(smiles("OCCO"));
        Molecule m = r.getMolecule();
        assertEquals(atoms(m, 0, 3), r.getAtoms());
        assertEquals("2 substructures found", r.getDescription());
        // A plain SMARTS gives the NOFIX error type, while the reaction SMARTS below gives
        // SUBSTRUCTURE.
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE_NOFIX, r.getErrorType());
        assertNull(hydroxy.check1(smiles("CCOC")));
        // aromatic target written without bond orders
        assertEquals(6, new SubstructureChecker("c1ccccc1").check1(smiles("c1ccccc1O")).getAtoms().size());

        // The reactant side "[C:1]=O" must match: acetaldehyde is reported and ethanol is not.
        SubstructureChecker carbonyl = new SubstructureChecker("[C:1]=O>>[C:1]O");
        assertEquals(StructureCheckerErrorType.SUBSTRUCTURE, carbonyl.check1(smiles("CC=O")).getErrorType());
        assertNull(carbonyl.check1(smiles("CCO")));

        // check() expands a contracted group for the check and maps the hit back to its superatom
        m = smiles("CC=O");
        SuperatomSgroup cho = new SuperatomSgroup(m);
        cho.add(m.getAtom(1));
        cho.add(m.getAtom(2));
        cho.setSubscript("CHO");
        m.addSgroup(cho, false);
        cho.contract(0);
        Map atomMap = new HashMap();
        Map bondMap = new HashMap();
        // expandMolecule fills atomMap and bondMap, and convertResult uses them to move the result
        // of the expanded copy back onto m.
        Molecule expanded = carbonyl.expandMolecule(m, atomMap, bondMap);
        r = carbonyl.check1(expanded);
        carbonyl.convertResult(m, expanded, r, atomMap, bondMap);
        // The carbon and the oxygen of the hit both lie in the CHO group, so each is replaced by
        // its superatom, which appears twice.
        assertEquals(List.of(cho.getSuperAtom(), cho.getSuperAtom()), r.getAtoms());
        // m still has its two atoms, the methyl carbon and the superatom, so the expansion was
        // made on a copy.
        assertEquals(2, m.getAtomCount());
    }

    @Test
    public void metallocenesWithBondsToEveryRingAtom() throws Exception {
        // Ferrocene drawn with bonds from the iron, atom 5, to all ten ring carbons. The result
        // has 11 atoms, the ten carbons and the iron, and 10 bonds.
        Molecule ferrocene = smiles("C12=C3C4=C5C1[Fe]2345%10%11%12%13C6=C%10C%11=C%12C6%13");
        StructureCheckerResult r = new MetalloceneErrorChecker().check1(ferrocene);
        assertEquals(StructureCheckerErrorType.METALLOCENE, r.getErrorType());
        assertEquals(11, r.getAtoms().size());
        assertEquals(10, r.getBonds().size());
        assertTrue(r.getAtoms().contains(ferrocene.getAtom(5)));
        // rings bonded by one atom each, their last ring bond double
        Molecule closed = smiles("C=1C=CCC=1[Fe]C=1C=CCC=1");
        assertEquals(StructureCheckerErrorType.METALLOCENE, new MetalloceneErrorChecker().check1(closed).getErrorType());

        // the multicentre form: the metal bonds to the centres of the rings
        Molecule sandwich = smiles("C1=CC=CC1.C1=CC=CC1.[Fe]");
        // Both rings are bound to the iron, atom 10, through the centres of multicentre groups;
        // this form gives no result.
        multicentre(sandwich, sandwich.getAtom(10), 0, 1, 2, 3, 4);
        multicentre(sandwich, sandwich.getAtom(10), 5, 6, 7, 8, 9);
        assertNull(new MetalloceneErrorChecker().check1(sandwich));
    }

    @Test
    public void rAtomsOfRootAndMembers() throws Exception {
        // Root atoms are a generic R-atom, a carbon and R1; R1's member holds an attachment point,
        // a carbon and R2. The default result lists the root's two R-atoms first and then the
        // member's R2.
        RgMolecule query = rg("*C[1*]", 1, "[*:1]C[2*]", 2, "[*:1]O");
        Molecule member = query.getRgroupMember(0, 0);
        assertEquals(List.of(query.getAtom(0), query.getAtom(2), member.getAtom(2)),
            new RatomChecker().check1(query).getAtoms());
        // With generic=true only the root's plain "*" atom is reported.
        assertEquals(atoms(query, 0), new RatomChecker(props("generic", "true")).check1(query).getAtoms());
        // Every R-atom here is bonded, so the disconnected option gives no result.
        assertNull(new RatomChecker(props("disconnected", "true")).check1(query));
        assertNull(new RatomChecker().check1(smiles("CCO")));
    }

    @Test
    public void rGroupReferences() throws Exception {
        RgMolecule clean = rg("C[1*]", 1, "[*:1]C[2*]", 2, "[*:1]O");
        // R1's member refers to R2 and R2's member refers back to R1, a cycle of two.
        RgMolecule circular = rg("C[1*]", 1, "[*:1]C[2*]", 2, "[*:1]O[1*]");
        Molecule m1 = circular.getRgroupMember(0, 0);
        Molecule m2 = circular.getRgroupMember(1, 0);
        StructureCheckerResult r = new CircularRGroupReferenceChecker().check1(circular);
        // The result holds the R1 atom of R2's member, then the R2 atom of R1's member, both at
        // index 2.
        assertEquals(List.of(m2.getAtom(2), m1.getAtom(2)), r.getAtoms());
        assertEquals("2 circular R-group references found", r.getDescription());
        assertNull(new CircularRGroupReferenceChecker().check1(clean));

        RgMolecule missing = rg("C([1*])[3*]", 1, "[*:1]O");
        // The root's R3, atom 2, has no definition and is reported.
        assertEquals(atoms(missing, 2), new MissingRGroupChecker().check1(missing).getAtoms());
        assertNull(new MissingRGroupChecker().check1(clean));

        // R3 is referenced only from a member of the unused R2
        RgMolecule unused = rg("C[1*]", 1, "[*:1]O", 2, "[*:1]N[3*]", 3, "[*:1]S");
        r = new UnusedRGroupChecker().check1(unused);
        assertEquals("2 unused R-group definintion errors", r.getDescription());
        // The sulphur of R3's member is among the marked atoms, so members of unused groups are
        // marked as well.
        assertTrue(r.getAtoms().contains(unused.getRgroupMember(2, 0).getAtom(1)));
        assertNull(new UnusedRGroupChecker().check1(clean));

        // The root refers to R1 and to the undefined R4, R1 and R2 refer to each other, and R3 is
        // never used: four R-groups with errors.
        RgMolecule all = rg("C([1*])[4*]", 1, "[*:1]C[2*]", 2, "[*:1]O[1*]", 3, "[*:1]N");
        assertEquals("4 R-groups have reference errors", new RgroupReferenceErrorChecker().check1(all).getDescription());
        // unused members are marked once, though every pass finds them
        assertEquals(atoms(all.getRgroupMember(2, 0), 0, 1),
            new RgroupReferenceErrorChecker(props("unusedRgroup", "true")).check1(all).getAtoms());
        // R2 lies in R1 and in R3, R3 in R2: the cycle goes through the second place of R2
        RgMolecule nested = rg("C[1*]", 1, "[*:1]C[2*]", 2, "[*:1]O[3*]", 3, "[*:1]N[2*]");
        // With only the selfreference option, the description counts two groups.
        assertEquals("2 R-groups have reference errors",
            new RgroupReferenceErrorChecker(props("selfreference", "true")).check1(nested).getDescription());
        assertNull(new RgroupReferenceErrorChecker().check1(clean));
    }

    @Test
    public void rGroupAttachments() throws Exception {
        RgroupAttachmentErrorChecker checker = new RgroupAttachmentErrorChecker();
        // Two R1 atoms, each single-bonded, and two members with one attachment point of order 1
        // each, give no result.
        assertNull(checker.check1(rg("C[1*].N[1*]", 1, "[*:1]O", 1, "[*:1]CC")));
        // an attachment point of an order beyond the count, a double bond where R1 has a single one
        RgMolecule bad = rg("C[1*]", 1, "[*:2]O", 1, "[*:1]=C");
        StructureCheckerResult r = checker.check1(bad);
        // Both the member's attachment atom and the root's R-atom are marked.
        assertTrue(r.getAtoms().containsAll(List.of(bad.getRgroupMember(0, 0).getAtom(0), bad.getAtom(1))));
        assertEquals("1 R-group has attachment error", r.getDescription());
        // R-atoms of one group bonded differently; an attachment point in the root
        r = checker.check1(rg("C[1*].C=[1*]", 1, "[*:1]O"));
        // R1 is bonded by a single bond once and by a double bond once, and the result marks four
        // atoms.
        assertEquals(4, r.getAtoms().size());
        assertEquals("2 R-groups have attachment errors", checker.check1(rg("[*:1]C[2*]", 2, "[*:2]O")).getDescription());

        RgroupOrphanAttachmentErrorChecker orphans = new RgroupOrphanAttachmentErrorChecker();
        // R1's second member has two attachment points bonded only to each other, and its third
        // has a lone attachment point apart from its oxygen; the result counts three orphan atoms
        // and one bond.
        RgMolecule orphan = rg("C[1*]", 1, "[*:1]O", 1, "[*:1]=[*:2]", 1, "O.[*:1]");
        r = orphans.check1(orphan);
        assertEquals("3 orphan attachments", r.getDescription());
        assertEquals(3, r.getAtoms().size());
        assertEquals(1, r.getBonds().size());
        assertNull(orphans.check1(rg("C[1*]", 1, "[*:1]O")));

        RgroupAttachmentCountErrorChecker count = new RgroupAttachmentCountErrorChecker();
        // R1 sits between two carbons, so it has two bonds, while the first member has one
        // attachment point and the second has two.
        RgMolecule linker = rg("C[1*]C", 1, "[*:1]O", 1, "[*:1]N[*:2]");
        r = count.check1(linker);
        assertEquals("1 R-group definition member has attachment count error", r.getDescription());
        // The one-point member is marked together with the root's R-atom and both of its bonds.
        assertTrue(r.getAtoms().containsAll(List.of(linker.getAtom(1), linker.getRgroupMember(0, 0).getAtom(0))));
        assertEquals(2, r.getBonds().size());
        // A member that is a single attachment point is reported with one atom.
        assertEquals(1, count.check1(rg("C[1*]", 1, "[*:1]")).getAtoms().size());
        // With only the two-point member the count fits the two bonds of R1, and nothing is
        // reported.
        assertNull(count.check1(rg("C[1*]C", 1, "[*:1]N[*:2]")));
    }

    /** An RGfile, its attachment points given as the attachment flags of member atoms. */
    static final String RGFILE = "$MDL  REV  1\n$MOL\n$HDR\nlinker\n\n\n$END HDR\n$CTAB\n"
        + "  3  2  0  0  0  0            999 V2000\n"
        + "    0.0000    0.0000    0.0000 C   0  0\n    1.0000    0.0000    0.0000 R#  0  0\n"
        + "    2.0000    0.0000    0.0000 C   0  0\n  1  2  1  0\n  2  3  1  0\nM  RGP  1   2   1\nM  END\n$END CTAB\n"
        + "$RGP\n   1\n$CTAB\n  2  1  0  0  0  0            999 V2000\n"
        + "    0.0000    0.0000    0.0000 N   0  0\n    1.0000    0.0000    0.0000 O   0  0\n"
        + "  1  2  1  0\nM  APO  2   1   1   2   2\nM  END\n$END CTAB\n$END RGP\n$END MOL\n";

    @Test
    public void rGroupFilesReadAndWritten() throws Exception {
        // The file's member atoms carry attachment flags through its "M  APO" line rather than
        // attachment atoms, and countAttachments reports two of them.
        RgMolecule query = (RgMolecule) MolImporter.importMol(RGFILE, null);
        Molecule member = query.getRgroupMember(0, 0);
        assertEquals(2, MolImportUtil.countAttachments(member));
        assertNull(new RgroupAttachmentErrorChecker().check1(query));
        assertNull(new RgroupAttachmentCountErrorChecker().check1(query));

        // The query is written as a molfile and read back. The re-read member has four atoms where
        // the file's had two, and it still checks clean.
        RgMolecule again = (RgMolecule) MolImporter.importMol(query.toFormat("mol"), null);
        assertEquals(1, again.getRgroupId(0));
        assertEquals(4, again.getRgroupMember(0, 0).getAtomCount());
        assertNull(new RgroupAttachmentErrorChecker().check1(again));
    }

    @Test
    public void reactionMapsAndBalance() throws Exception {
        MissingAtomMapChecker missing = new MissingAtomMapChecker();
        Molecule m = smiles("[CH3:1]C(=O)[OH:2]");
        // Atoms 1 and 2, the carbonyl carbon and its oxygen, have no map numbers and are reported.
        assertEquals(atoms(m, 1, 2), missing.check1(m).getAtoms());
        assertNull(missing.check1(smiles("[CH3:1][OH:2]")));

        // a component needs two mapped atoms; the wrapped checker's own check meets the licence
        RxnMolecule rxn = (RxnMolecule) smiles("[CH3:1][OH:2]>>[CH3:1]O.[Na+]");
        ReactionMapErrorChecker map = new ReactionMapErrorChecker();
        StructureCheckerResult product = missing.check1(rxn.getProduct(0));
        // The product's result is judged incorrect, while a molecule with two mapped atoms and one
        // unmapped atom is judged correct.
        assertFalse(map.isCorrect(product));
        assertTrue(map.isCorrect(missing.check1(smiles("[CH3:1][OH:2]O"))));
        // createResult gathers the atoms of the given results into one reaction result; here that
        // is the unmapped oxygen of the first product.
        StructureCheckerResult r = map.createResult(rxn, List.of(product));
        assertEquals(List.of(rxn.getProduct(0).getAtom(1)), r.getAtoms());
        assertEquals(StructureCheckerErrorType.INVALID_REACTION_MAP, r.getErrorType());
        assertThrows(LicenseException.class, () -> map.check1(rxn));
        // A molecule that is no reaction gives null and no exception.
        assertNull(map.check1(smiles("CCO")));

        UnbalancedReactionChecker balance = new UnbalancedReactionChecker();
        // Ethanol to ethylene and water balances, and nothing is reported.
        assertNull(balance.check1(smiles("CCO>>C=C.O")));
        RxnMolecule unbalanced = (RxnMolecule) smiles("CCO>>C=C");
        r = balance.check1(unbalanced);
        assertEquals(StructureCheckerErrorType.UNBALANCED_REACTION, r.getErrorType());
        // The unbalanced reaction is reported without marking any atom.
        assertTrue(r.getAtoms().isEmpty());
        // The reaction still has its five heavy atoms, three in the reactant and two in the
        // product, so the check added no atoms to the reaction.
        assertEquals(5, unbalanced.getAtomCount());
        assertNull(balance.check1(smiles("CCO")));
    }
}
