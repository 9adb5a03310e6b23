/*
 * Tests the fixers. Each test builds a molecule from SMILES or molfile text with the support
 * helpers and runs an action string "checker->fixer" through checkFixCheck. That helper asserts
 * that the runner's default fixer for the result's error type is of the expected class, and that
 * the molecule checks clean exactly when the fix returns true. Each test then compares the
 * exported SMILES or molfile text with the expected form. Some cases call a fixer directly on a
 * check1 result instead, to reach fixers or results that the runner path would not pick. One test
 * runs the command line instead and reads its standard error.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.check;
import static beldetia.checkers.CheckerTestSupport.checkFixCheck;
import static beldetia.checkers.CheckerTestSupport.count;
import static beldetia.checkers.CheckerTestSupport.fix;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.multicentre;
import static beldetia.checkers.CheckerTestSupport.run;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbsentChiralFlagFixer;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.AbsoluteStereoFixer;
import beldetia.fixers.AddChiralFlagFixer;
import beldetia.fixers.ConvertToAtomFixer;
import beldetia.fixers.DearomatizeFixer;
import beldetia.fixers.ExplicitHydrogenFixer;
import beldetia.fixers.NeutralizeChargeFixer;
import beldetia.fixers.RearomatizeFixer;
import beldetia.fixers.RemoveAliasFixer;
import beldetia.fixers.RemoveAtomFixer;
import beldetia.fixers.RemoveAtomQueryPropertyFixer;
import beldetia.fixers.RemoveAttachedDataFixer;
import beldetia.fixers.RemoveExplicitHydrogenFixer;
import beldetia.fixers.RemoveValencePropertyFixer;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.ValenceFixer;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each fixer mends what its checker's check1 finds, taken from an action string "checker->fixer"
 * and run by the program's runner, and fails where it can't.
 */
public class FixersTest {

    /**
     * The "smiles:u" export gives one string for the same structure however its atoms were ordered
     * or written, so two molecules built from different SMILES compare equal; trim drops the
     * trailing line end.
     */
    private static String unique(Molecule m) throws Exception {
        return MolExporter.exportToFormat(m, "smiles:u").trim();
    }

    /**
     * Three command lines are tried: fix mode with an action string, the -x option with an action
     * string, and fix mode with the XML file that names ValenceFixer and sets IsotopeChecker to
     * ASK.
     */
    @Test
    public void fixModeRunsMeetTheLicenceRefusal(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config.xml");
        Files.writeString(config, "<checkers><ValenceErrorChecker FixMode=\"FIX\" FixerClassName=\"beldetia.fixers.ValenceFixer\"/>"
            + "<IsotopeChecker FixMode=\"ASK\"/></checkers>");
        for (String[] args : new String[][] {{"-m", "fix", "-c", "isotope->converttoelementalform"},
            {"-x", "-c", "valence->fixvalence"}, {"-m", "fix", "-c", config.toString()}}) {
            // copyOf pads the argument array with two nulls, which the next two lines fill, so
            // every command line ends with the same two input molecules.
            String[] all = java.util.Arrays.copyOf(args, args.length + 2);
            all[args.length] = "[13CH4]";
            all[args.length + 1] = "C[N](C)(C)C";
            String err = run(all)[1];
            // The second input is the one reported, as molecule [1], and the run goes on rather
            // than stopping at the first refusal.
            assertTrue(err.contains("Error occured at input [C[N](C)(C)C] in molecule [1]:"), err);
            // count splits with limit -1, so an occurrence at the very end of the text is counted
            // too; exactly two occurrences are expected for each command line.
            assertEquals(2, count(err, "LicenseException"), err);
        }
    }

    @Test
    public void chiralFlagAdded() throws Exception {
        // both fixers have the token
        assertTrue(checkFixCheck("absentchiralflag->addchiralflag", smiles("C[C@H](O)CC"), AbstractStructureFixer.class));
        // Both fixer classes are run directly on the same kind of result, each on a fresh
        // molecule, because the runner path above only shows that one of them was picked.
        for (StructureFixer fixer : new StructureFixer[] {new AbsentChiralFlagFixer(), new AddChiralFlagFixer()}) {
            Molecule m = smiles("C[C@H](O)CC");
            assertTrue(fixer.fix(check("absentchiralflag", m)));
            // In the V2000 counts line the field after the atom-list and obsolete fields is the
            // chiral flag, so "1" there means the flag is now set.
            assertTrue(m.toFormat("mol").contains("  0  0  1  0            999 V2000"));
        }
    }

    @Test
    public void invalidChiralFlagCleared() throws Exception {
        // A butan-2-ol skeleton (C2 bonded to C1, O and C4) whose bonds all carry stereo value 0,
        // so setting the absolute flag on it gives the checker an invalid chiral flag to report.
        Molecule m = mol("C 0 0;C 1.5 0;O 2.25 1.3;C 2.25 -1.3;C 3.75 -1.3", "1 2 1;2 3 1;2 4 1;4 5 1");
        m.setAbsStereo(true);
        assertTrue(checkFixCheck("chiralflagerror->removeinvalidchiralflag", m, AbsoluteStereoFixer.class));
        // The chiral flag field of the counts line is now 0.
        assertTrue(m.toFormat("mol").contains("  0  0  0  0            999 V2000"));
        // a second run leaves it cleared
        m.setAbsStereo(true);
        // The same result is fixed twice; the second call finds the flag already cleared and still
        // returns true.
        StructureCheckerResult r = check("chiralflagerror", m);
        new AbsoluteStereoFixer().fix(r);
        assertTrue(new AbsoluteStereoFixer().fix(r));
        assertFalse(m.isAbsStereo());
    }

    @Test
    public void aliasBecomesItsAtom() throws Exception {
        // The property lines "A    3" and "N" give atom 3, the oxygen, the alias text N; the fixer
        // turns the atom into nitrogen, hence "CCN".
        Molecule m = mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1", "A    3", "N");
        assertTrue(checkFixCheck("alias->aliastoatom", m, ConvertToAtomFixer.class));
        assertEquals("CCN", m.toFormat("smiles"));
        // an alias that is no element stays
        m = mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1", "A    3", "Xy");
        // fix is used here rather than fixCheck because the alias remains, so a check after the
        // fix would still find it.
        assertTrue(fix("alias->aliastoatom", check("alias", m), ConvertToAtomFixer.class));
        assertEquals("Xy", m.getAtom(2).getAliasstr());
    }

    @Test
    public void aliasRemoved() throws Exception {
        // The alias Et sits on atom 1; after the fix the text is gone from the exported molfile.
        Molecule m = mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1", "A    1", "Et");
        assertTrue(checkFixCheck("alias->removealias", m, RemoveAliasFixer.class));
        assertFalse(m.toFormat("mol").contains("Et"));
        // an atom left with a valence error
        m = smiles("CC(C)(C)(C)C");
        m.getAtom(1).setAliasstr("X");
        // The carbon with five carbon neighbours keeps its bonds, and the fixer reports failure
        // even though it has already cleared the alias string.
        assertFalse(fix("alias->removealias", check("alias", m), RemoveAliasFixer.class));
        assertNull(m.getAtom(1).getAliasstr());
    }

    @Test
    public void chargeNeutralized() throws Exception {
        // The carboxylate oxygen takes a proton, so acetate becomes acetic acid.
        Molecule m = smiles("CC(=O)[O-]");
        assertTrue(checkFixCheck("moleculecharge->neutralize", m, NeutralizeChargeFixer.class));
        assertEquals("CC(=O)O", m.toFormat("smiles"));
        // a quaternary nitrogen can't be neutral: its charge stays
        m = smiles("C[N+](C)(C)C.[O-]CC(=O)[O-]");
        // Both anionic oxygens are protonated while the ammonium ion keeps its charge, so the fix
        // reports failure and the checker still finds a charge afterwards.
        assertFalse(checkFixCheck("moleculecharge->neutralize", m, NeutralizeChargeFixer.class));
        assertEquals("C[N+](C)(C)C.OCC(=O)O", m.toFormat("smiles"));
    }

    @Test
    public void atomsRemoved() throws Exception {
        // The pseudo atoms "Et" and "Foo" are atoms 1 and 3; removing both leaves only the middle
        // carbon, hence "C".
        Molecule m = mol("Et 0 0;C 1.5 0;Foo 3 0", "1 2 1;2 3 1");
        assertTrue(checkFixCheck("pseudoatom->removeatom", m, RemoveAtomFixer.class));
        assertEquals("C", m.toFormat("smiles"));
        // the centre of a multicentre group goes with its group
        m = smiles("C1=CC=C[CH-]1.[Fe+]");
        // The cyclopentadienyl ring atoms 0 to 4 form the group, and the iron, atom 5, is bound by
        // a coordinate bond to its centre.
        multicentre(m, m.getAtom(5), 0, 1, 2, 3, 4);
        assertTrue(checkFixCheck("multicenter->removeatom", m, RemoveAtomFixer.class));
        assertEquals(0, m.getSgroupCount());
        // The SMILES equals the input, so the ring and the iron remain and only the group and its
        // centre were removed.
        assertEquals("C1=CC=C[CH-]1.[Fe+]", m.toFormat("smiles"));
    }

    @Test
    public void queryPropertiesRemoved() throws Exception {
        // The mol helper writes h=2 as 3 in the hydrogen-count field of atom 1, and the SUB line
        // gives atom 3 a substitution count of 2. Only hydrogenCount is enabled, so the nitrogen's
        // substitution property must survive the fix.
        Molecule m = mol("C 0 0 h=2;C 1.5 0;N 3 0", "1 2 1;2 3 1", "M  SUB  1   3   2");
        assertTrue(checkFixCheck("atomqueryproperty:hydrogenCount=true->removeatomqueryproperty", m,
            RemoveAtomQueryPropertyFixer.class));
        assertFalse(m.getAtom(0).hasQProps());
        assertEquals(2, m.getAtom(2).getQProp("s"));
        // only a query property result names the properties
        assertFalse(new RemoveAtomQueryPropertyFixer().fix(check("alias", mol("C 0 0", "", "A    1", "N"))));
    }

    @Test
    public void attachedDataRemoved() throws Exception {
        // Two S-groups: group 1 is a data group on atom 3 with field pKa and value 15.9, and group
        // 2 is an expanded superatom "Me" on atom 1.
        Molecule m = mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1", "M  STY  2   1 DAT   2 SUP", "M  SAL   1  1   3",
            "M  SDT   1 pKa", "M  SED   1 15.9", "M  SAL   2  1   1", "M  SMT   2 Me", "M  SDS EXP  1   2");
        assertTrue(checkFixCheck("attacheddata->removeattacheddata", m, RemoveAttachedDataFixer.class));
        String mol = m.toFormat("mol");
        assertFalse(mol.contains("pKa"));
        // The data group is gone, the superatom is renumbered as group 1, and no atom was removed
        // with the data.
        assertTrue(mol.contains("M  STY  1   1 SUP"));
        assertEquals(3, m.getAtomCount());
    }

    @Test
    public void explicitHydrogensMadeImplicit() throws Exception {
        // Methanol with every hydrogen explicit becomes "OC" with only implicit hydrogens.
        Molecule m = smiles("[H]OC([H])([H])[H]");
        assertTrue(checkFixCheck("explicith->removeexplicith", m, ExplicitHydrogenFixer.class));
        assertEquals("OC", m.toFormat("smiles"));
        // hydrogen counts and stereo stay
        for (String[] before : new String[][] {{"c1ccn([H])c1", "c1cc[nH]c1"}, {"[H][C@@](F)(Cl)Br", "F[C@H](Cl)Br"},
            {"[H]/C(C)=C/F", "C/C=C\\F"}}) {
            m = smiles(before[0]);
            assertTrue(checkFixCheck("explicith->removeexplicith", m, ExplicitHydrogenFixer.class));
            assertEquals(unique(smiles(before[1])), unique(m), before[0]);
        }
        // the kinds of hydrogens that the checker looked for
        m = smiles("[2H]OC[H]");
        // With isotopic=true the checker also reports the deuterium, and the fixer removes it as
        // well as the plain hydrogen.
        assertTrue(new RemoveExplicitHydrogenFixer().fix(check("explicith:isotopic=true", m)));
        assertEquals("OC", m.toFormat("smiles"));
        // a lonely hydrogen goes; of two bonded ones, one carries the other
        m = smiles("[H][H].[H]");
        // Three hydrogens go in: a bonded pair and a lone atom. One atom remains, and it is
        // written as "[H][H]".
        assertTrue(new RemoveExplicitHydrogenFixer().fix(check("explicith:lonely=true:hconnected=true", m)));
        assertEquals(1, m.getAtomCount());
        assertEquals("[H][H]", m.toFormat("smiles"));
    }

    @Test
    public void valencePropertyRemoved() throws Exception {
        // v=2 writes valence 2 into the atom's valence field, so the carbon bonded only to oxygen
        // gets one implicit hydrogen and is written [CH]O.
        Molecule m = mol("C 0 0 v=2;O 1.5 0", "1 2 1");
        assertEquals("[CH]O", m.toFormat("smiles"));
        assertTrue(checkFixCheck("valenceproperty:nonDefaultValence=true->removevalenceproperty", m,
            RemoveValencePropertyFixer.class));
        // Without the valence property the carbon takes its default valence and three implicit
        // hydrogens.
        assertEquals("CO", m.toFormat("smiles"));
    }

    @Test
    public void valenceFixed() throws Exception {
        // A carbon carrying four explicit hydrogens plus a carbon neighbour, and a neutral
        // nitrogen with four carbon neighbours. The fix gives ethane and a charged ammonium ion.
        Molecule m = smiles("[H]C([H])([H])([H])C.C[N](C)(C)C");
        assertTrue(checkFixCheck("valence->fixvalence", m, ValenceFixer.class));
        assertEquals("CC.C[N+](C)(C)C", m.toFormat("smiles"));
        m = smiles("CC(C)(C)(C)C");
        // A carbon with five carbon neighbours can't be mended by a charge or by dropping
        // hydrogens; fixCheck then also requires that the checker still reports it.
        assertFalse(checkFixCheck("valence->fixvalence", m, ValenceFixer.class));
    }

    @Test
    public void dearomatized() throws Exception {
        Molecule m = smiles("c1ccccccc1");
        // The aromatic eight-membered carbon ring is rewritten with alternating double bonds.
        assertTrue(checkFixCheck("aromaticity->dearomatize", m, DearomatizeFixer.class));
        assertEquals("C1=CC=CC=CC=C1", m.toFormat("smiles"));
        // no Kekule form
        assertFalse(checkFixCheck("aromaticity->dearomatize", smiles("c1cccc1"), DearomatizeFixer.class));
    }

    @Test
    public void rearomatizedByTheCheckersMethod() throws Exception {
        Molecule m = smiles("O=c1cccc[nH]1");
        // The checker is set to the basic aromaticity type; after the fix the pyridone ring is
        // written with localized bonds, with no aromatic atoms.
        assertTrue(checkFixCheck("aromaticity:type=basic->rearomatize", m, RearomatizeFixer.class));
        assertEquals("O=C1C=CC=CN1", m.toFormat("smiles"));
    }
}
