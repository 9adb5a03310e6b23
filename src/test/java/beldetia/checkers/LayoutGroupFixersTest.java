package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.check;
import static beldetia.checkers.CheckerTestSupport.checkFixCheck;
import static beldetia.checkers.CheckerTestSupport.fix;
import static beldetia.checkers.CheckerTestSupport.fixCheck;
import static beldetia.checkers.CheckerTestSupport.mol;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.CleanFixer;
import beldetia.fixers.ContractGroupFixer;
import beldetia.fixers.ConvertAliasToGroupFixer;
import beldetia.fixers.ConvertPseudoToGroupFixer;
import beldetia.fixers.ConvertToCrossedDoubleBondFixer;
import beldetia.fixers.ConvertToWigglyDoubleBondFixer;
import beldetia.fixers.CrossedDoubleBondFixer;
import beldetia.fixers.ExpandGroupFixer;
import beldetia.fixers.PartialCleanFixer;
import beldetia.fixers.UngroupFixer;
import beldetia.fixers.WedgeCleanFixer;
import beldetia.fixers.WigglyDoubleBondFixer;
import beldetia.license.LicenseException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The fixers of layout, double bond forms and abbreviated groups, each on the result that its
 * checker's check1 gives, chosen as the program chooses it for the action string's "->".
 */
public class LayoutGroupFixersTest {

    /** The bond lines of the molfile: "a1 a2 type stereo" each. */
    private static List<String> bondLines(Molecule m) {
        String[] lines = m.toFormat("mol").split("\n");
        // Trimmed and split on runs of spaces, each bond keeps only its first four fields, so
        // later columns never affect the comparisons.
        return List.of(lines).subList(4 + m.getAtomCount(), 4 + m.getAtomCount() + m.getBondCount()).stream()
            .map(l -> String.join(" ", List.of(l.trim().split(" +")).subList(0, 4))).toList();
    }

    // ethanol with its C-O bond drawn far too long
    private static final String LONG_BOND = "C 0 0 0;C 1.3 0.75 0;O 5 0.75 0";

    @Test
    public void cleanLaysOutAndKeepsStereo() throws Exception {
        Molecule m = mol(LONG_BOND, "1 2 1 0;2 3 1 0");
        assertTrue(checkFixCheck("bondlength->clean", m, CleanFixer.class));

        Molecule flat = mol("C 0 0 0;O 1.2 0.3 0.5", "1 2 1 0");
        // The z of 0.5 makes the input 3D. The clean must leave it 2D, so that the recheck finds
        // nothing.
        assertTrue(fix("3d->clean", check("3d", flat), CleanFixer.class));
        assertEquals(2, flat.getDim());
        assertNull(check("3d", flat));

        // (R)-butan-2-ol with its C2-O bond stretched: the new layout keeps R, by a new wedge
        Molecule ol = mol("C 0 0 0;C 1.3 0.75 0;O 1.3 4 0;C 2.6 0 0;C 3.9 0.75 0", "1 2 1 0;2 3 1 1;2 4 1 0;4 5 1 0");
        // The label is taken before the clean. It is asserted nonzero so that the later equality
        // cannot pass with both sides undefined.
        int label = ol.getChirality(1);
        assertNotEquals(0, label);
        assertTrue(checkFixCheck("bondlength->clean", ol, CleanFixer.class));
        assertEquals(label, ol.getChirality(1));
        // Keeping the label must not leave a wedge that the wedge checker reports.
        assertNull(check("wedge", ol));
    }

    @Test
    public void partialCleanKeepsTheLargestPartAndStopsWhereItCanNotMend() throws Exception {
        Molecule m = mol(LONG_BOND, "1 2 1 0;2 3 1 0");
        StructureCheckerResult r = check("bondlength", m);
        // the trial clean is rechecked through the checkers, which the licence refuses
        assertThrows(LicenseException.class, () -> fix("bondlength->partialclean", r, PartialCleanFixer.class));
        // The oxygen still at x = 5 shows that the refused fix left the coordinates untouched.
        assertEquals(5, m.getAtom(2).getX());
        // what the fixer hands on: the two carbons stay, the oxygen is laid out
        assertTrue(Cleaner.partialClean(m, 2, new int[] {0, 1}, null));
        // The kept carbon keeps its x of 1.3; only the oxygen moved.
        assertEquals(1.3, m.getAtom(1).getX());
        assertNull(check("bondlength", m));

        // two rings, each with a long bond: every atom stays in the largest part, nothing to mend
        Molecule rings = mol("C 0 0 0;C 2 0 0;C 1.5 1.5 0;C 0 1.5 0;C 3 1.5 0;C 3 3 0;C 5 3 0;C 4.5 1.5 0",
            "1 2 1 0;2 3 1 0;3 4 1 0;4 1 1 0;3 5 1 0;5 6 1 0;6 7 1 0;7 8 1 0;8 5 1 0");
        StructureCheckerResult two = check("bondlength", rings);
        assertEquals(2, two.getBonds().size());
        // This returns false without the licence exception, so the fixer gives up before any trial
        // clean is run.
        assertFalse(new PartialCleanFixer().fix(two));
        // one such ring bond, the ring after a sodium ion: fixable, so on to the trial clean
        Molecule salt = mol("Na 9 9 0;C 0 0 0;C 2 0 0;C 1.5 1.5 0;C 0 1.5 0", "2 3 1 0;3 4 1 0;4 5 1 0;5 2 1 0");
        StructureCheckerResult one = check("bondlength", salt);
        assertThrows(LicenseException.class, () -> new PartialCleanFixer().fix(one));
    }

    @Test
    public void wedgeCleanStartsWedgesAtStereocentres() throws Exception {
        // butan-2-ol with the wedge drawn from the methyl to C2
        String butanol = "C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;C 2.6 0 0;C 3.9 0.75 0";
        Molecule m = mol(butanol, "2 3 1 0;1 2 1 1;2 4 1 0;4 5 1 0");
        // The wedge is drawn from the methyl toward C2, so its narrow end is not at the
        // stereocentre.
        assertTrue(checkFixCheck("wedge->wedgeclean", m, WedgeCleanFixer.class));
        assertNotEquals(0, m.getChirality(1));
        // After the fix, some bond starting at atom 2 (C2) must carry molfile stereo 1 (up) or 6
        // (down).
        assertTrue(bondLines(m).stream().anyMatch(l -> l.startsWith("2 ") && (l.endsWith(" 1") || l.endsWith(" 6"))), bondLines(m).toString());

        // a wedge on a centre with two equal ligands defines nothing and goes
        Molecule propanol = mol("C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;C 2.6 0 0", "1 2 1 0;2 3 1 1;2 4 1 0");
        assertTrue(fix("wedge->wedgeclean", check("wedge", propanol), WedgeCleanFixer.class));
        // Every stereo mark is 0 and the bond order and direction are unchanged; only the wedge
        // goes.
        assertEquals(List.of("1 2 1 0", "2 3 1 0", "2 4 1 0"), bondLines(propanol));
    }

    // but-2-ene drawn with a crossed double bond, and with all its atoms on a line
    private static final String BUTENE = "C 0 0 0;C 1.3 0.75 0;C 2.6 0 0;C 3.9 0.75 0";
    /**
     * All four atoms lie on y = 0, so the double bond meets both neighbours at 180 degrees.
     */
    private static final String STRAIGHT = "C 0 0 0;C 1.3 0 0;C 2.6 0 0;C 3.9 0 0";

    @Test
    public void crossedDoubleBondBecomesWiggly() throws Exception {
        Molecule m = mol(BUTENE, "1 2 1 0;2 3 2 3;3 4 1 0");
        assertTrue(checkFixCheck("crosseddoublebond->converttowigglydoublebond", m, ConvertToWigglyDoubleBondFixer.class));
        // The crossed mark 3 leaves the double bond. The first single bond becomes wiggly (4), and
        // its ends are swapped so that it starts at the double-bond atom 2.
        assertEquals(List.of("2 1 1 4", "2 3 2 0", "3 4 1 0"), bondLines(m));
        assertEquals(1, check("wigglydoublebond", m).getBonds().size());
    }

    @Test
    public void straightDoubleBondBecomesWiggly() throws Exception {
        Molecule m = mol(STRAIGHT, "1 2 1 0;2 3 2 0;3 4 1 0");
        // Named with this action, this fixer gives the same wiggly form as the converter above.
        assertTrue(checkFixCheck("straightdoublebond->crossedtowiggly", m, CrossedDoubleBondFixer.class));
        assertEquals(List.of("2 1 1 4", "2 3 2 0", "3 4 1 0"), bondLines(m));
    }

    @Test
    public void wigglyBondBecomesCrossedDoubleBond() throws Exception {
        Molecule m = mol(BUTENE, "2 1 1 4;2 3 2 0;3 4 1 0");
        StructureCheckerResult r = check("wigglydoublebond", m);
        // The checker reports the wiggly single bond, not the double bond next to it.
        assertEquals(List.of(m.getBond(0)), r.getBonds());
        assertTrue(fixCheck("wigglydoublebond->converttocrosseddoublebond", r, WigglyDoubleBondFixer.class));
        // The wiggly mark goes and the double bond takes the crossed mark 3; the single bond stays
        // written as "2 1".
        assertEquals(List.of("2 1 1 0", "2 3 2 3", "3 4 1 0"), bondLines(m));
    }

    @Test
    public void straightDoubleBondBecomesCrossed() throws Exception {
        Molecule m = mol(STRAIGHT, "1 2 1 0;2 3 2 0;3 4 1 0");
        assertTrue(new ConvertToCrossedDoubleBondFixer().fix(check("straightdoublebond", m)));
        assertNull(check("straightdoublebond", m));
        assertEquals(List.of(m.getBond(1)), check("crosseddoublebond", m).getBonds());
    }

    // acetic acid with its carboxy group as the abbreviated group COOH
    private static final String ACID = "C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;O 2.6 0 0";
    /**
     * This is superatom group 1 over atoms 2, 3 and 4 with the label COOH.
     */
    private static final String[] COOH = {"M  STY  1   1 SUP", "M  SAL   1  3   2   3   4", "M  SMT   1 COOH"};

    private static Molecule acid(boolean expanded) throws Exception {
        return expanded ? mol(ACID, "1 2 1 0;2 3 2 0;2 4 1 0", COOH[0], COOH[1], COOH[2], "M  SDS EXP  1   1")
            : mol(ACID, "1 2 1 0;2 3 2 0;2 4 1 0", COOH);
    }

    @Test
    public void expandGroup() throws Exception {
        Molecule m = acid(false);
        assertEquals(2, m.getAtomCount());
        assertTrue(fix("abbrevgroup->expandgroup", check("abbrevgroup", m), ExpandGroupFixer.class));
        assertEquals(4, m.getAtomCount());
        assertEquals("CC(=O)O", m.toFormat("smiles"));
        // The expanded state is written back to the molfile.
        assertTrue(m.toFormat("mol").contains("M  SDS EXP  1   1"));
        // The group is still reported after expanding, now with the only-expanded error type.
        assertEquals(StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED, check("abbrevgroup", m).getErrorType());
    }

    @Test
    public void contractGroup() throws Exception {
        Molecule m = acid(true);
        assertTrue(fix("abbrevgroup->contractgroup", check("abbrevgroup", m), ContractGroupFixer.class));
        assertEquals(2, m.getAtomCount());
        // Contracting removes the expansion mark from the written molfile.
        assertFalse(m.toFormat("mol").contains("SDS EXP"));
        assertEquals(StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED, check("abbrevgroup", m).getErrorType());
    }

    @Test
    public void ungroup() throws Exception {
        Molecule m = acid(false);
        StructureCheckerResult r = check("abbrevgroup", m);
        assertTrue(fix("abbrevgroup->ungroup", r, UngroupFixer.class));
        // The S-group is gone, but its atoms remain, so the SMILES is unchanged.
        assertEquals(0, m.getSgroupCount());
        assertEquals("CC(=O)O", m.toFormat("smiles"));
        assertNull(check("abbrevgroup", m));
        // the group is no longer in the molecule
        assertFalse(new UngroupFixer().fix(r));
    }

    /**
     * The molecule holds one contracted group of the label, written as such; expanded (on a clone)
     * it is the given unique SMILES, laid out in the place of the atom it replaced at (1.3, 0.75).
     */
    private static void assertGroupAt(Molecule m, String label, String smiles) {
        assertEquals(1, m.getSgroupCount());
        assertTrue(((SuperatomSgroup) m.getSgroup(0)).isContracted());
        // The group must be written as the first SUP group, followed directly by its atom list.
        assertTrue(m.toFormat("mol").contains("M  STY  1   1 SUP\nM  SAL   1"), m.toFormat("mol"));
        assertTrue(m.toFormat("mol").contains("M  SMT   1 " + label + "\n"));
        Molecule x = m.cloneMolecule();
        x.expandSgroups();
        assertEquals(smiles, x.toFormat("smiles:u"));
        // the attachment atom stands where the replaced atom stood, the rest points away
        MolAtom at = ((SuperatomSgroup) x.getSgroup(0)).getAttachmentAtoms().get(0);
        assertEquals(1.3, at.getX(), 1e-9);
        assertEquals(0.75, at.getY(), 1e-9);
        for (MolAtom a : x.getSgroup(0).getAtomArray()) {
            // Every group atom other than the attachment lies more than 2 from atom 1 at the
            // origin, so the group points away from the rest.
            assertTrue(a == at || Math.hypot(a.getX(), a.getY()) > 2, a + " at " + a.getLocation());
        }
        assertNull(check("bondlength", x));
        assertNull(check("overlappingatoms", x));
    }

    @Test
    public void aliasToGroup() throws Exception {
        // An alias block: atom 2 carries the alias text COOH.
        Molecule m = mol("C 0 0 0;C 1.3 0.75 0", "1 2 1 0", "A    2", "COOH");
        StructureCheckerResult r = check("alias", m);
        assertEquals(StructureCheckerErrorType.ALIAS_GROUP, r.getErrorType());
        assertTrue(fixCheck("alias->aliastogroup", r, ConvertAliasToGroupFixer.class));
        assertGroupAt(m, "COOH", "O=C(O)C");
    }

    @Test
    public void pseudoToGroup() throws Exception {
        // The symbol CF3 makes atom 2 a pseudo atom.
        Molecule m = mol("C 0 0 0;CF3 1.3 0.75 0", "1 2 1 0");
        assertTrue(checkFixCheck("pseudoatom->pseudotogroup", m, ConvertPseudoToGroupFixer.class));
        assertGroupAt(m, "CF3", "FC(F)(F)C");
    }

    @Test
    public void contractedGroupIsWrittenExpandedInSmiles() throws Exception {
        // propane with the alias, and with the pseudo atom, OMe on C3
        Molecule alias = mol("C 0 0 0;C 1.3 0.75 0;C 2.6 0 0", "1 2 1 0;2 3 1 0", "A    3", "OMe");
        assertTrue(fixCheck("alias->aliastogroup", check("alias", alias), ConvertAliasToGroupFixer.class));
        Molecule pseudo = mol("C 0 0 0;C 1.3 0.75 0;OMe 2.6 0 0", "1 2 1 0;2 3 1 0");
        assertTrue(checkFixCheck("pseudoatom->pseudotogroup", pseudo, ConvertPseudoToGroupFixer.class));
        for (Molecule m : List.of(alias, pseudo)) {
            // SMILES writes the contracted group expanded, while the atom count of 3 still counts
            // the group as one atom.
            assertEquals("CCOC", m.toFormat("smiles"));
            assertEquals(3, m.getAtomCount());
            assertTrue(m.toFormat("mol").contains("M  SMT   1 OMe\n"));
        }
    }

    @Test
    public void partialCleanAroundOneKeptAtom() throws Exception {
        // propan-1-ol with its C-C-O angle drawn at 10 degrees: each bond is flagged, one atom kept
        Molecule m = mol("C 0 0 0;C 1.5 0 0;C 3 0 0;O 1.5917 0.2483 0", "1 2 1 0;2 3 1 0;3 4 1 0");
        StructureCheckerResult r = check("bondangle", m);
        assertEquals(3, r.getBonds().size());
        assertThrows(LicenseException.class, () -> fix("bondangle->partialclean", r, PartialCleanFixer.class));
        // Only atom 0 is kept here, so the other three are laid out around it.
        assertTrue(Cleaner.partialClean(m, 2, new int[] {0}, null));
        // The kept atom stays at the origin.
        assertEquals(0, m.getAtom(0).getX(), 1e-9);
        assertEquals(0, m.getAtom(0).getY(), 1e-9);
        assertNull(check("bondangle", m));
    }
}
