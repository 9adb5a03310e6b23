/*
 * Covers fix mode of AdvancedCheckerRunner and BasicCheckerRunner: the repeated check-and-fix
 * loop, how a fixer is chosen for a result, fixer priorities from a StructureFixerFactory, and
 * what the report is told about fixes. aliased builds the common test molecule. fixing puts a
 * checker's descriptor into FIX with an optional fixer class. program wires an action string into
 * a runner with a ${checker}|${fixed} report, as the command line does. Listeners are anonymous
 * CheckerLoggerGroup subclasses that override one callback to record results or fixer runs, and
 * checkers are wrapped by behindLicence before use.
 */
package beldetia.checkers.runner;

import static beldetia.checkers.CheckerTestSupport.behindLicence;
import static beldetia.checkers.CheckerTestSupport.checker;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.reader;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.AliasChecker;
import beldetia.checkers.FixMode;
import beldetia.checkers.IsotopeChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.ValenceErrorChecker;
import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.checkers.logger.TemplateBasedLogger;
import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.ConvertToAtomFixer;
import beldetia.fixers.RemoveAliasFixer;
import beldetia.fixers.RemoveAtomFixer;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.fixers.ValenceFixer;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Fix mode of the runners behind the licence: the fix loop, the choice of the fixer and the
 * fixers' priorities.
 */
public class FixModeTest {

    /** C-C-O whose oxygen has the alias of an element (an AliasChecker's ALIAS_ATOM). */
    private static Molecule aliased() throws Exception {
        Molecule m = smiles("CCO");
        m.getAtom(2).setAliasstr("N");
        return m;
    }

    /**
     * Changes and returns the same checker. A null class name leaves the descriptor without a
     * fixer of its own, so the runner falls back to the configured defaults.
     */
    private static StructureChecker fixing(StructureChecker checker, String fixerClass) {
        checker.getDescriptor().setFixMode(FixMode.FIX);
        checker.getDescriptor().setFixerClassName(fixerClass);
        return checker;
    }

    @Test
    public void theFixLoopChecksAgainUntilClean() throws Exception {
        ActionStringBasedConfigurationReader config =
            new ActionStringBasedConfigurationReader("isotope->converttoelementalform..valence->fixvalence");
        // Called for its effect before the default-fixer map is read; the list itself is not used
        // here.
        config.getCheckerList();
        // Copied into a mutable map so the VALENCE default can be swapped for a ValenceFixer that
        // counts its calls.
        Map defaults = new java.util.HashMap(config.getErrorTypeDefaultFixerMap());
        // A one-element array, so the anonymous fixer can increment it.
        int[] valenceFixes = {0};
        defaults.put(StructureCheckerErrorType.VALENCE, new ValenceFixer() {
            public boolean fix(StructureCheckerResult result) {
                valenceFixes[0]++;
                return super.fix(result);
            }
        });
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(defaults,
            behindLicence((IsotopeChecker) fixing(new IsotopeChecker(), null)),
            behindLicence((ValenceErrorChecker) fixing(new ValenceErrorChecker(), null))));
        List<List> logged = new ArrayList<>();
        runner.setLogger(new CheckerLoggerGroup() {
            public void onFirstCheck(Molecule molecule, List results) {
                logged.add(results);
            }
            public void onLastCheck(Molecule molecule, List results) {
                logged.add(results);
            }
        });
        // The 13C label triggers the isotope check and the four-bonded neutral N triggers the
        // valence check. Both fixes give C[N+](C)(C)C.
        Molecule m = smiles("[13CH3][N](C)(C)C");
        runner.setMolecule(m);
        assertTrue(runner.fix());
        assertEquals("C[N+](C)(C)C", m.toFormat("smiles"));
        // The first check sees both errors and the last sees none, with valence fixed exactly
        // once.
        assertEquals(2, logged.get(0).size());
        assertEquals(List.of(), logged.get(1));
        assertEquals(1, valenceFixes[0]);

        // what can't be fixed is tried once a pass, one pass more than there are checkers
        m = smiles("[13CH3]C(C)(C)(C)C");
        runner.setMolecule(m);
        assertFalse(runner.fix());
        assertEquals("CC(C)(C)(C)C", m.toFormat("smiles"));
        // Two checkers mean three passes, so the counter rises from 1 to 4. The isotope is still
        // removed while the pentavalent carbon stays.
        assertEquals(4, valenceFixes[0]);
    }

    @Test
    public void theConfiguredFixerIsChosen() throws Exception {
        ActionStringBasedConfigurationReader config = new ActionStringBasedConfigurationReader("alias->removeatom");
        AliasChecker checker = (AliasChecker) checker(config.getCheckerList(), "alias->removeatom");
        // Built from the same configuration, so removeatom from the action string is the alias fix
        // the runner knows.
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(config);
        List<String> fixes = new ArrayList<>();
        runner.setLogger(new CheckerLoggerGroup() {
            public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer, boolean success) {
                fixes.add(fixer.getClass().getSimpleName() + " " + success + " " + original.toFormat("smiles") + ">" + fixed.toFormat("smiles"));
            }
        });

        // the descriptor's fixer, over the "->" one
        fixing(checker, ConvertToAtomFixer.class.getName());
        Molecule m = aliased();
        // fix with one result fixes just that result, and the listener hears one successful
        // ConvertToAtomFixer run turning the aliased O into N.
        assertTrue(runner.fix(behindLicence(checker).check(m)));
        assertEquals("CCN", m.toFormat("smiles"));
        assertEquals(List.of("ConvertToAtomFixer true CCO>CCN"), fixes);

        // a descriptor's fixer that fails leaves the others out
        fixing(checker, RemoveAliasFixer.class.getName());
        m = aliased();
        m.getAtom(2).setCharge(-2);
        assertFalse(runner.fix(behindLicence(checker).check(m)));
        // The oxygen is still there, so the removeatom fixer from the action string never ran
        // after RemoveAliasFixer failed.
        assertEquals("CC[O-2]", m.toFormat("smiles"));

        // without a fixer of its own, the "->" one
        fixing(checker, null);
        m = aliased();
        assertTrue(runner.fix(behindLicence(checker).check(m)));
        // With no descriptor fixer, removeatom from the action string deletes the aliased atom,
        // leaving CC.
        assertEquals("CC", m.toFormat("smiles"));
        // a result without its checker: the basic choice, the registered fixer of its type
        m = aliased();
        StructureCheckerResult r = behindLicence(checker).check(m);
        // The copy keeps the atoms, bonds and error type but has no checker. The outcome is CCN
        // rather than CC, so the action string's fixer is not used.
        assertTrue(runner.fix(new DefaultStructureCheckerResult(null, r.getAtoms(), r.getBonds(), r.getErrorType(), m, "", "", "", "", null)));
        assertEquals("CCN", m.toFormat("smiles"));

        // a checker not in fix mode is not fixed
        checker.getDescriptor().setFixMode(FixMode.ASK);
        m = aliased();
        assertFalse(runner.fix(behindLicence(checker).check(m)));
        // The alias is still N, so no fixer touched the molecule.
        assertEquals("N", m.getAtom(2).getAliasstr());
    }

    @Test
    public void registeredFixersByPriority() throws Exception {
        // The built-in registry: t1 at lowest, t2 at the default priority, t3 at 40.
        String fixers = "<fixers><fixer id=\"t1\" class=\"" + RemoveAtomFixer.class.getName() + "\" priority=\"lowest\"/>"
            + "<fixer id=\"t2\" class=\"" + RemoveAliasFixer.class.getName() + "\"/>"
            + "<fixer id=\"t3\" class=\"" + RemoveAtomFixer.class.getName() + "\" priority=\"40\"/></fixers>";
        // the user's configuration replaces a fixer and sets priorities
        String user = "<fixers><fixer id=\"t3\" class=\"" + ConvertToAtomFixer.class.getName() + "\" priority=\"highest\"/></fixers>";
        // The second stream is the user configuration, which replaces entries by id.
        StructureFixerFactory factory = new StructureFixerFactory(new ByteArrayInputStream(fixers.getBytes(StandardCharsets.UTF_8)),
            new ByteArrayInputStream(user.getBytes(StandardCharsets.UTF_8)));
        StructureChecker checker = behindLicence(new AliasChecker());
        BasicCheckerRunner runner = new BasicCheckerRunner(reader(Map.of(), checker), factory);
        Molecule m = aliased();
        runner.setMolecule(m);
        List<String> order = new ArrayList<>();
        // getFixers lists the candidates by priority: the user's t3 at highest first, t2 next, t1
        // at lowest last.
        for (Object f : runner.getFixers(checker.check(m))) {
            order.add(f.getClass().getSimpleName());
        }
        assertEquals(List.of("ConvertToAtomFixer", "RemoveAliasFixer", "RemoveAtomFixer"), order);
        // The first candidate, ConvertToAtomFixer, succeeds and the alias becomes N.
        assertTrue(runner.fix());
        assertEquals("CCN", m.toFormat("smiles"));
        // reloaded, the factory holds each fixer once
        factory.reload();
        // Three ids give three fixers; reloading adds no duplicates.
        assertEquals(3, factory.getFixers().size());
        // a malformed user configuration leaves the others in place
        factory = new StructureFixerFactory(new ByteArrayInputStream(fixers.getBytes(StandardCharsets.UTF_8)),
            new ByteArrayInputStream("<fixers><fixer".getBytes(StandardCharsets.UTF_8)));
        // The truncated user XML is dropped and the three built-in entries remain.
        assertEquals(3, factory.getFixers().size());
    }

    @Test
    public void theBasicRunnerStopsAtWhatItCantFix() throws Exception {
        // Built from a plain list of checkers with no default-fixer map; valence is checked before
        // isotope.
        BasicCheckerRunner runner = new BasicCheckerRunner(List.of(behindLicence(new ValenceErrorChecker()),
            behindLicence(new IsotopeChecker())));
        Molecule m = smiles("[13CH3]C(C)(C)(C)C");
        runner.setMolecule(m);
        assertFalse(runner.fix());
        // Valence cannot be fixed, so fix returns false and the isotope label stays as well,
        // unlike the advanced runner's loop above.
        assertEquals("[13CH3]C(C)(C)(C)C", m.toFormat("smiles"));
        m = smiles("[13CH3][N](C)(C)C");
        runner.setMolecule(m);
        assertTrue(runner.fix());
        // When the valence fix succeeds, the isotope is fixed too.
        assertEquals("C[N+](C)(C)C", m.toFormat("smiles"));
    }

    /**
     * Fixes the molecule as the program does in fix mode with the action string, its checkers
     * behind the licence, and returns the report "${checker}|${fixed}".
     */
    private static String program(String action, Molecule m, boolean fixed, StructureCheckerLogger... more) {
        ActionStringBasedConfigurationReader config = new ActionStringBasedConfigurationReader(action);
        List<StructureChecker> checkers = new ArrayList<>();
        for (Object c : config.getCheckerList()) {
            // Each checker goes into fix mode without a fixer of its own, so the action string's
            // fixers and the registered ones decide.
            checkers.add(behindLicence((AbstractStructureChecker) fixing((StructureChecker) c, null)));
        }
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(config.getErrorTypeDefaultFixerMap(),
            checkers.toArray(new StructureChecker[0])));
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        CheckerLoggerGroup logger = new CheckerLoggerGroup();
        logger.add(new TemplateBasedLogger(CheckerLogPattern.parse("${checker}|${fixed}"), new PrintStream(report, true)));
        for (StructureCheckerLogger l : more) {
            logger.add(l);
        }
        runner.setLogger(logger);
        runner.setMolecule(m);
        // The action string is the assertion message, so a failure names the configuration.
        assertEquals(fixed, runner.fix(), action);
        // trim drops the closing newline, so a one-entry report compares as a plain string.
        return report.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    public void theFixerOfThePropertyBeforeDeletingTheAtom() throws Exception {
        // A C-C-O whose oxygen carries a data Sgroup named pKa with value 15.9.
        Molecule ethanol = mol("C 0 0;C 1.5 0;O 3 0", "1 2 1;2 3 1", "M  STY  1   1 DAT", "M  SAL   1  1   3",
            "M  SDT   1 pKa", "M  SED   1 15.9");
        program("attacheddata..atomvalue", ethanol, true);
        // Both checks flag the oxygen, yet the atom survives and only the data group goes, so the
        // property's fixer runs before any atom is deleted.
        assertEquals("CCO", ethanol.toFormat("smiles"));
        assertEquals(0, ethanol.getSgroupCount());
        // An atom value on the middle carbon; fixing removes the value and keeps the atom.
        Molecule propane = mol("C 0 0;C 1.5 0;C 3 0", "1 2 1;2 3 1", "V    2 value");
        program("attacheddata..atomvalue", propane, true);
        assertEquals("CCC", propane.toFormat("smiles"));
        assertFalse(propane.toFormat("mol").contains("value"));
    }

    @Test
    public void theReportHearsOfEveryFixerRun() throws Exception {
        List<String> fixes = new ArrayList<>();
        CheckerLoggerGroup heard = new CheckerLoggerGroup() {
            public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer, boolean success) {
                fixes.add(fixer.getClass().getSimpleName() + " " + success);
            }
        };
        // the registry's fixer and the "->" one, each told once a pass
        assertEquals("Valence Error Checker|false", program("valence", smiles("CC(C)(C)(C)C"), false, heard));
        assertEquals("Valence Error Checker|false", program("valence->fixvalence", smiles("CC(C)(C)(C)C"), false, heard));
        // The pentavalent carbon cannot be fixed. One checker gives two passes, so each of the two
        // program calls logs two failed ValenceFixer runs, four in all.
        assertEquals(List.of("ValenceFixer false", "ValenceFixer false", "ValenceFixer false", "ValenceFixer false"), fixes);
        // a fixer that succeeds and leaves the error
        Molecule m = smiles("CCC");
        m.getAtom(2).setAliasstr("Cl");
        // aliastogroup reports success, so fixed is true, yet fix returns false because the alias
        // error is still found afterwards.
        assertEquals("Alias Checker|true", program("alias->aliastogroup", m, false));
    }

    @Test
    public void plainAliasFixesAnAtomAliasByItsRegisteredFixer() throws Exception {
        Molecule m = smiles("CCC");
        m.getAtom(2).setAliasstr("Cl");
        program("alias", m, true);
        // The element alias Cl becomes a chlorine atom through the registered fixer.
        assertEquals("CCCl", m.toFormat("smiles"));
        // a group alias keeps the group default; a "->" fixer comes before it
        m = smiles("CCC");
        m.getAtom(2).setAliasstr("OMe");
        program("alias", m, true);
        // OMe is a group alias, so the registered fixer turns the atom into an OMe group and not
        // an element.
        assertEquals("OMe", m.getAtom(2).getSymbol());
        m = smiles("CCC");
        m.getAtom(2).setAliasstr("OMe");
        program("alias->removealias", m, true);
        // removealias from the action string is used instead, and the atom returns to plain
        // carbon.
        assertEquals("CCC", m.toFormat("smiles"));
    }
}
