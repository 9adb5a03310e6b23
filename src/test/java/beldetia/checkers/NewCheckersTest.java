package beldetia.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.ConvertToElementalFormFixer;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The checkers named by the action table and the help, each built from its action string as the
 * program builds it and run behind the licence (check1), with the fixer of its "->".
 */
public class NewCheckersTest {

    private static StructureCheckerResult check(String action, Molecule m) {
        List checkers = new ActionStringBasedConfigurationReader(action).getCheckerList();
        assertEquals(1, checkers.size(), action);
        return ((AbstractStructureChecker) checkers.get(0)).check1(m);
    }

    private static StructureCheckerResult check(String action, String smiles) throws Exception {
        return check(action, MolImporter.importMol(smiles, "smiles"));
    }

    /** Fixes the result with the fixer of the action string's "->"; the molecule then checks clean. */
    private static void fix(String action, StructureCheckerResult result) {
        ActionStringBasedConfigurationReader config = new ActionStringBasedConfigurationReader(action);
        config.getCheckerList();
        StructureFixer fixer = (StructureFixer) config.getErrorTypeDefaultFixerMap().get(result.getErrorType());
        assertTrue(fixer.fix(result));
        assertNull(check(action, result.getMolecule()));
    }

    /**
     * A V2000 molfile: atoms "symbol x y z [stereo care]" and bonds "a1 a2 type stereo", each
     * separated by ';', then property lines.
     */
    static Molecule mol(String atoms, String bonds, String... props) throws Exception {
        String[] a = atoms.isEmpty() ? new String[0] : atoms.split(";");
        String[] b = bonds.isEmpty() ? new String[0] : bonds.split(";");
        StringBuilder sb = new StringBuilder("\n\n\n").append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", a.length, b.length));
        for (String atom : a) {
            String[] f = atom.trim().split(" ");
            sb.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0%3s  0  0  0  0  0  0  0%n", Double.valueOf(f[1]),
                Double.valueOf(f[2]), Double.valueOf(f[3]), f[0], f.length > 4 ? f[4] : "0"));
        }
        for (String bond : b) {
            String[] f = bond.trim().split(" ");
            sb.append(String.format("%3s%3s%3s%3s%n", f[0], f[1], f[2], f[3]));
        }
        for (String p : props) {
            sb.append(p).append('\n');
        }
        return MolImporter.importMol(sb.append("M  END\n").toString(), null);
    }

    @Test
    public void isotopeToElement() throws Exception {
        StructureCheckerResult r = check("isotope->converttoelementalform", "[13CH3]CO");
        assertEquals(List.of(r.getMolecule().getAtom(0)), r.getAtoms());
        assertNull(check("isotope", "CCO"));
        fix("isotope->converttoelementalform", r);
        assertEquals("CCO", r.getMolecule().toFormat("smiles"));

        r = check("isotope", "[2H]OC");
        assertTrue(new ConvertToElementalFormFixer().fix(r));
        assertEquals(0, r.getMolecule().getAtom(0).getMassno());
    }

    @Test
    public void radicalRemoved() throws Exception {
        Molecule m = mol("C 0 0 0;O 1.3 0 0", "1 2 1 0", "M  RAD  1   1   2");
        StructureCheckerResult r = check("radical->removeradical", m);
        assertEquals(List.of(m.getAtom(0)), r.getAtoms());
        fix("radical->removeradical", r);
        assertEquals("CO", m.toFormat("smiles"));
    }

    @Test
    public void threeDimensionalAtomsFlattened() throws Exception {
        Molecule m = mol("C 0 0 0;O 1.2 0.3 0.5", "1 2 1 0");
        StructureCheckerResult r = check("3d->removezcoordinate", m);
        assertEquals(List.of(m.getAtom(1)), r.getAtoms());
        fix("3d->removezcoordinate", r);
    }

    @Test
    public void atomMapsRemoved() throws Exception {
        StructureCheckerResult r = check("atommap->removeatommap", "[CH3:1]C[OH:2]");
        Molecule m = r.getMolecule();
        assertEquals(List.of(m.getAtom(0), m.getAtom(2)), r.getAtoms());
        fix("atommap->removeatommap", r);
    }

    @Test
    public void atomValuesRemoved() throws Exception {
        Molecule m = mol("C 0 0 0;O 1.3 0 0", "1 2 1 0", "V    2 value");
        StructureCheckerResult r = check("atomvalue->removeatomvalue", m);
        assertEquals(List.of(m.getAtom(1)), r.getAtoms());
        fix("atomvalue->removeatomvalue", r);
    }

    @Test
    public void queryAtomsAndBondsBecomeCarbonAndSingle() throws Exception {
        Molecule m = mol("C 0 0 0;A 1.3 0 0;L 2.6 0 0;C 3.9 0 0", "1 2 1 0;2 3 1 0;3 4 8 0", "M  ALS   3  2 F N   O   ");
        StructureCheckerResult r = check("queryatom->converttocarbon", m);
        assertEquals(List.of(m.getAtom(1), m.getAtom(2)), r.getAtoms());
        fix("queryatom->converttocarbon", r);

        r = check("querybond->converttosinglebond", m);
        assertEquals(List.of(m.getBond(2)), r.getBonds());
        fix("querybond->converttosinglebond", r);
        assertEquals("CCCC", m.toFormat("smiles"));
    }

    @Test
    public void stereoCareBoxRemoved() throws Exception {
        Molecule m = mol("C 0 0 0;C 1.3 0.75 0 1;C 2.6 0 0 1;C 3.9 0.75 0", "1 2 1 0;2 3 2 0;3 4 1 0");
        StructureCheckerResult r = check("stereocarebox->removestereocarebox", m);
        assertEquals(List.of(m.getBond(1)), r.getBonds());
        fix("stereocarebox->removestereocarebox", r);
        assertEquals(2, m.getBond(1).getType());
    }

    @Test
    public void crossedDoubleBonds() throws Exception {
        StructureCheckerResult r = check("crosseddoublebond", mol("C 0 0 0;C 1.3 0.75 0;C 2.6 0 0", "1 2 1 0;2 3 2 3"));
        assertEquals(List.of(r.getMolecule().getBond(1)), r.getBonds());
        assertNull(check("crosseddoublebond", mol("C 0 0 0;C 1.3 0.75 0;C 2.6 0 0", "1 2 1 0;2 3 2 0")));
    }

    @Test
    public void doubleBondsThatCanBeCisOrTrans() throws Exception {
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
        Molecule m = mol(butanol, "1 2 1 0;2 3 1 1;2 4 1 0;4 5 1 6");
        assertEquals(List.of(m.getBond(3)), check("wedgeerror", m).getBonds());
        assertNull(check("wedge", mol(butanol, "1 2 1 0;2 3 1 1;2 4 1 0;4 5 1 0")));
        // a wedge drawn from the oxygen, and one on a centre with two equal ligands
        assertEquals(1, check("wedge", mol(butanol, "1 2 1 0;3 2 1 1;2 4 1 0;4 5 1 0")).getBonds().size());
        assertEquals(1, check("wedge", mol("C 0 0 0;C 1.3 0.75 0;O 1.3 2.25 0;C 2.6 0 0", "1 2 1 0;2 3 1 1;2 4 1 0")).getBonds().size());
    }

    @Test
    public void multicenterAndRedundantCoordinationBonds() throws Exception {
        Molecule m = MolImporter.importMol("[Fe]C1C=CC=C1", "smiles");
        MulticenterSgroup sg = new MulticenterSgroup(m);
        for (int i = 1; i <= 5; i++) {
            sg.add(m.getAtom(i));
        }
        m.addSgroup(sg, false);
        MolAtom center = sg.addCentralAtom();
        m.add(new MolBond(m.getAtom(0), center, 9));

        assertEquals(List.of(center), check("multicenter", m).getAtoms());
        MolBond redundant = m.getBond(0);
        StructureCheckerResult r = check("coordsystem->removebond", m);
        assertEquals(List.of(redundant), r.getBonds());
        fix("coordsystem->removebond", r);
        assertEquals(-1, m.indexOf(redundant));
        assertNull(check("multicenter", "[Fe]"));
    }

    @Test
    public void covalentCounterions() throws Exception {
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
        StructureCheckerResult r = check("empty", mol("", ""));
        assertTrue(r.getAtoms().isEmpty());
        assertFalse(r.getDescription().isEmpty());
        assertNull(check("empty", "C"));
    }
}
