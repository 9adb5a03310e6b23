package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.checker;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static beldetia.checkers.CheckerTestSupport.xmlCheckers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The checkers of stereochemistry, aromaticity and rings, each built from its element of an XML
 * configuration as the program builds it and run behind the licence (check1); then the stereo,
 * aromaticity and ring rules of the toolkit replacement that they rest on.
 */
public class StereoAromaticityRingCheckersTest {

    /** Butan-2-ol in 2D; %d is the stereo mark of the C2-O bond (1 wedge, 4 wiggly). */
    private static final String BUTANOL = "C 1.62 0.94;C 0.32 1.69;O 0.32 3.19;C -0.97 0.94;C -2.27 1.69";
    /**
     * The stereo mark follows the molfile bond stereo codes: 1 up, 4 either, 6 down.
     */
    private static final String BUTANOL_BONDS = "1 2 1 0;2 3 1 %d;2 4 1 0;4 5 1 0";
    /** But-2-ene in 2D, trans; %d is the stereo mark of the C3-C4 bond. */
    private static final String BUTENE = "C -2.6 2.25;C -1.3 1.5;C 0 2.25;C 1.3 1.5";
    private static final String BUTENE_BONDS = "1 2 1 0;2 3 2 0;3 4 1 %d";

    /** The checker of the XML element, run behind the licence. */
    private static StructureCheckerResult check(String element, Molecule m) {
        // The element text is both the configuration and the key that selects the checker from it.
        return checker(xmlCheckers("<checkers>" + element + "</checkers>"), element).check1(m);
    }

    private static Molecule butanol(int mark, boolean chiral) throws Exception {
        Molecule m = mol(BUTANOL, String.format(BUTANOL_BONDS, mark));
        // This sets the chiral flag of the molecule.
        m.setAbsStereo(chiral);
        return m;
    }

    @Test
    public void chiralFlagCheckers() throws Exception {
        Molecule wedged = butanol(1, false);
        // A wedge without the flag is reported on all five atoms.
        assertEquals(5, check("<AbsentChiralFlagChecker/>", wedged).getAtoms().size());
        assertNull(check("<AbsentChiralFlagChecker/>", butanol(1, true)));
        assertNull(check("<AbsentChiralFlagChecker/>", butanol(0, false)));

        // A wedge with the flag set gives a result with no atoms, not null.
        assertTrue(check("<ChiralFlagChecker/>", butanol(1, true)).getAtoms().isEmpty());
        assertNull(check("<ChiralFlagChecker/>", wedged));

        Molecule flagged = butanol(0, true);
        StructureCheckerResult r = check("<ChiralFlagErrorChecker/>", flagged);
        // A flag with no wedge is reported on the stereocentre C2.
        assertEquals(flagged.getAtom(1), r.getAtoms().get(0));
        assertNull(check("<ChiralFlagErrorChecker/>", butanol(1, true)));
    }

    @Test
    public void racemateAndAbsoluteConfiguration() throws Exception {
        Molecule plain = butanol(0, false);
        // An unmarked stereocentre counts as racemic.
        assertEquals(List.of(plain.getAtom(1)), check("<RacemateChecker/>", plain).getAtoms());
        assertNull(check("<RacemateChecker/>", butanol(1, false)));

        Molecule wedged = butanol(1, false);
        assertEquals(List.of(wedged.getAtom(1)), check("<AbsoluteStereoConfigurationChecker/>", wedged).getAtoms());
        assertNull(check("<AbsoluteStereoConfigurationChecker/>", plain));
    }

    @Test
    public void multipleStereocentres() throws Exception {
        Molecule diol = smiles("CC(O)C(O)C");
        // Both centres, atoms 1 and 3, are reported; a molecule with a single centre gives null.
        assertEquals(List.of(diol.getAtom(1), diol.getAtom(3)), check("<MultipleStereocenterChecker/>", diol).getAtoms());
        assertNull(check("<MultipleStereocenterChecker/>", smiles("CC(O)CC")));
    }

    /** Enhanced stereo of a V3000 molfile: both wedged centres of butane-2,3-diol are in one racemic group. */
    @Test
    public void relativeStereoGroups() throws Exception {
        // CFG=1 and CFG=3 are the up and down wedges. STERAC1 puts atoms 2 and 4 (1-based) in one
        // racemic group.
        Molecule m = MolImporter.importMol("\n\n\n  0  0  0     0  0            999 V3000\nM  V30 BEGIN CTAB\n"
            + "M  V30 COUNTS 6 5 0 0 0\nM  V30 BEGIN ATOM\nM  V30 1 C -1.3 0.75 0 0\nM  V30 2 C 0 0 0 0\n"
            + "M  V30 3 O 0 -1.5 0 0\nM  V30 4 C 1.3 0.75 0 0\nM  V30 5 O 1.3 2.25 0 0\nM  V30 6 C 2.6 0 0 0\n"
            + "M  V30 END ATOM\nM  V30 BEGIN BOND\nM  V30 1 1 1 2\nM  V30 2 1 2 3 CFG=1\nM  V30 3 1 2 4\n"
            + "M  V30 4 1 4 5 CFG=3\nM  V30 5 1 4 6\nM  V30 END BOND\nM  V30 BEGIN COLLECTION\n"
            + "M  V30 MDLV30/STERAC1 ATOMS=(2 2 -\nM  V30 4)\nM  V30 END COLLECTION\nM  V30 END CTAB\nM  END\n", null);
        assertEquals(List.of(m.getAtom(1), m.getAtom(3)), check("<RelativeStereoChecker/>", m).getAtoms());
        // racemic centres are not absolute: no missing chiral flag, no absolute configuration
        assertNull(check("<AbsentChiralFlagChecker/>", m));
        assertNull(check("<AbsoluteStereoConfigurationChecker/>", m));
        assertNull(check("<RelativeStereoChecker/>", butanol(1, false)));
    }

    @Test
    public void ringStrain() throws Exception {
        Molecule trans7 = smiles("C1CC/C=C/CC1");
        // Bond 3 is the trans C=C inside the seven-membered ring.
        assertEquals(List.of(trans7.getBond(3)), check("<RingStrainErrorChecker/>", trans7).getBonds());
        // a copy keeps the 0D trans mark (the sketch runner checks copies)
        Molecule copy = trans7.cloneMolecule();
        assertEquals(List.of(copy.getBond(3)), check("<RingStrainErrorChecker/>", copy).getBonds());
        // The same ring with a cis bond, and a nine-membered ring with a trans bond, are not
        // strained.
        assertNull(check("<RingStrainErrorChecker/>", smiles("C1CC/C=C\\CC1")));
        assertNull(check("<RingStrainErrorChecker/>", smiles("C1CCC/C=C/CCC1")));
        // In the cyclic allene, both cumulated double bonds are reported.
        assertEquals(2, check("<RingStrainErrorChecker/>", smiles("C1CC=C=CC1")).getBonds().size());
        Molecule yne = smiles("C1CCC#CC1");
        assertEquals(List.of(yne.getBond(3)), check("<RingStrainErrorChecker/>", yne).getBonds());
        // with parameters, the kinds not named are off
        assertNull(check("<RingStrainErrorChecker tripleBond=\"true\"/>", trans7));
    }

    @Test
    public void straightAndWigglyBonds() throws Exception {
        // Atoms 1 to 3 lie on y = 1.5, so the double bond continues bond 0 in a straight line.
        Molecule straight = mol("C -2.6 1.5;C -1.3 1.5;C 0 1.5;C 1.3 0.75", "1 2 1 0;2 3 2 0;3 4 1 0");
        assertEquals(List.of(straight.getBond(1)), check("<StraightDoubleBondChecker/>", straight).getBonds());
        assertNull(check("<StraightDoubleBondChecker/>", mol(BUTENE, String.format(BUTENE_BONDS, 0))));

        Molecule wiggly = butanol(4, false);
        assertEquals(List.of(wiggly.getBond(1)), check("<WigglyBondChecker/>", wiggly).getBonds());
        assertNull(check("<WigglyBondChecker/>", butanol(1, false)));

        Molecule wigglyDouble = mol(BUTENE, String.format(BUTENE_BONDS, 4));
        assertEquals(List.of(wigglyDouble.getBond(2)), check("<WigglyDoubleBondChecker/>", wigglyDouble).getBonds());
        assertNull(check("<WigglyDoubleBondChecker/>", mol(BUTENE, String.format(BUTENE_BONDS, 0))));
        // a wiggly bond of a tetrahedral centre leaves double bonds alone
        assertNull(check("<WigglyDoubleBondChecker/>", wiggly));
    }

    @Test
    public void aromaticityErrors() throws Exception {
        assertNull(check("<AromaticityErrorChecker/>", smiles("c1cc[nH]c1")));
        // Bond type 4 is aromatic, which an open chain cannot be.
        Molecule chain = mol("C 0 0;C 1.3 0.75;C 2.6 0;C 3.9 0.75", "1 2 1 0;2 3 4 0;3 4 1 0");
        assertEquals(List.of(chain.getBond(1)), check("<AromaticityErrorChecker/>", chain).getBonds());
        // a pyrrole without its hydrogen has no Kekule form
        assertEquals(5, check("<AromaticityErrorChecker/>", smiles("c1ccnc1")).getBonds().size());
        // the methods differ: a quinone drawn aromatic is loose only, a pyridone general too
        assertEquals(6, check("<AromaticityErrorChecker/>", smiles("O=c1ccc(=O)cc1")).getBonds().size());
        // The loose method accepts the quinone.
        assertNull(check("<AromaticityErrorChecker type=\"loose\"/>", smiles("O=c1ccc(=O)cc1")));
        assertNull(check("<AromaticityErrorChecker/>", smiles("O=c1cccc[nH]1")));
        // The default method accepts the pyridone, but the basic method flags all six of its ring
        // bonds.
        assertEquals(6, check("<AromaticityErrorChecker type=\"basic\"/>", smiles("O=c1cccc[nH]1")).getBonds().size());
    }

    @Test
    public void atropisomers() throws Exception {
        String atoms = "C 3.32 2.67;C 3.32 1.17;C 4.62 0.42;C 4.62 -1.08;C 3.32 -1.83;C 2.02 -1.08;O 0.72 -1.83;"
            + "C 2.02 0.42;C 0.72 1.17;C -0.58 0.42;C -0.58 -1.08;C -1.88 1.17;C -1.88 2.67;C -0.58 3.42;"
            + "C 0.72 2.67;Cl 2.02 3.42";
        String bonds = "1 2 1 0;2 3 2 0;3 4 1 0;4 5 2 0;5 6 1 0;6 7 1 0;6 8 2 0;2 8 1 0;8 9 1 0;9 10 2 0;"
            + "10 11 1 %d;10 12 1 0;12 13 2 0;13 14 1 0;14 15 2 0;9 15 1 0;15 16 1 0";
        // The wedge sits on a ring bond beside the biaryl axis between atoms 7 and 8.
        Molecule m = mol(atoms, String.format(bonds, 1));
        // each end of the axis with its two ortho ring atoms
        assertEquals(List.of(m.getAtom(7), m.getAtom(5), m.getAtom(1), m.getAtom(8), m.getAtom(9), m.getAtom(14)),
            check("<AtropisomerChecker/>", m).getAtoms());
        assertNull(check("<AtropisomerChecker/>", mol(atoms, String.format(bonds, 0))));
        // equal ortho substituents on one end: no stereogenic axis
        assertNull(check("<AtropisomerChecker/>", mol(atoms.replace("Cl", "C"), String.format(bonds, 1))));
    }

    @Test
    public void parityAndChirality() throws Exception {
        Molecule r = smiles("C[C@@H](O)CC");
        assertEquals(Molecule.CHIRALITY_R, r.getChirality(1));
        // SMILES @@ on C2 gives R here, with parity 1.
        assertEquals(1, r.getParity(1));
        Molecule wedged = butanol(1, false);
        assertEquals(Molecule.CHIRALITY_S, wedged.getChirality(1));
        assertEquals(2, wedged.getParity(1));
        // The same drawing with a down wedge (6) instead of an up one (1) turns S into R.
        assertEquals(Molecule.CHIRALITY_R, butanol(6, false).getChirality(1));
        // With no mark, the parity is 0.
        assertEquals(0, butanol(0, false).getParity(1));
    }

    /** Possible centres: true and para ones, sulfoxides; not amines. Chiral centres: true ones only. */
    @Test
    public void possibleAndChiralCentres() throws Exception {
        assertArrayEquals(new int[] {1, 4}, StereoUtil.getPossibleAtomCenteredStereoAtoms(smiles("CC1CCC(C)CC1")));
        assertArrayEquals(new int[] {1}, StereoUtil.getPossibleAtomCenteredStereoAtoms(smiles("CS(=O)CC")));
        assertArrayEquals(new int[0], StereoUtil.getPossibleAtomCenteredStereoAtoms(smiles("CN(CC)CCC")));
        Stereochemistry s = new Stereochemistry();
        s.setMolecule(smiles("CC1CCC(C)CC1"));
        assertArrayEquals(new int[0], s.chiralCenters());
        s.setMolecule(smiles("CS(=O)CC"));
        assertArrayEquals(new int[] {1}, s.chiralCenters());
    }

    /** Cis/trans from 2D coordinates, and from the mark of a 0D bond seen from other ligands. */
    @Test
    public void cisTrans() throws Exception {
        Molecule trans = mol(BUTENE, String.format(BUTENE_BONDS, 0));
        // This reads the configuration from the 2D coordinates of the zigzag.
        assertEquals(MolBond.TRANS, trans.getStereo2(trans.getBond(1)));
        Molecule cis = mol("C -2.6 2.25;C -1.3 1.5;C 0 2.25;C 0 3.75", "1 2 1 0;2 3 2 0;3 4 1 0");
        assertEquals(MolBond.CIS, cis.getStereo2(cis.getBond(1)));
        Molecule m = smiles("C/C(F)=C/C");
        MolBond b = m.getBond(2);
        // The configuration is seen through the methyl, atom 0. Viewed through the fluorine, atom
        // 2, the same bond is cis.
        assertEquals(MolBond.TRANS, b.calcStereo2(m.getAtom(0), m.getAtom(4)));
        assertEquals(MolBond.CIS, b.calcStereo2(m.getAtom(2), m.getAtom(4)));
        Molecule symmetric = smiles("CC(C)=CC");
        // Two equal methyls on C2 leave no cis/trans.
        assertEquals(0, symmetric.getStereo2(symmetric.getBond(2)));
    }

    @Test
    public void dearomatizeAndAromatize() throws Exception {
        Molecule benzene = smiles("c1ccccc1");
        // The call returns true when every system gets a Kekule form.
        assertTrue(benzene.dearomatize());
        assertEquals("C1=CC=CC=C1", benzene.toFormat("smiles"));
        benzene.aromatize();
        assertEquals("c1ccccc1", benzene.toFormat("smiles"));
        // the ring N-H keeps its hydrogen when it turns aromatic
        Molecule pyridone = smiles("O=C1C=CC=CN1");
        pyridone.aromatize(Molecule.AROM_GENERAL);
        assertEquals("O=c1cccc[nH]1", pyridone.toFormat("smiles"));
        // a system with no Kekule form stays aromatic, the others are dearomatized
        Molecule two = smiles("c1ccnc1.c1ccccc1");
        // It returns false if any system fails, yet the benzene part is still dearomatized.
        assertFalse(two.dearomatize());
        assertEquals("c1ccnc1.C1=CC=CC=C1", two.toFormat("smiles"));
    }
}
