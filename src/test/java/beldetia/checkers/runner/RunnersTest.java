/*
 * Runs four runner kinds over small chain molecules from the test support and checks how each
 * reports, stops or refuses. The advanced runner checks on a background thread, so its test has to
 * wait on latches before it reads any state. A checker can cancel the run it is part of. The
 * implementation runner throws for invalid checkers until configuration errors are ignored. The
 * sketch runner returns results that refer to the molecule it was given, and it gives fixers for
 * wrapped results.
 */
package beldetia.checkers.runner;

import static beldetia.checkers.CheckerTestSupport.behindLicence;
import static beldetia.checkers.CheckerTestSupport.chain;
import static beldetia.checkers.CheckerTestSupport.reader;
import static beldetia.checkers.CheckerTestSupport.withCheck;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.OverlappingAtomsChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.CleanFixer;
import beldetia.fixers.PartialCleanFixer;
import beldetia.license.LicenseThread;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.struc.Molecule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The runners, handed checkers that run behind the licence: each answers check with what the
 * real checker's check1 gives.
 */
public class RunnersTest {

    /**
     * Checking happens off the calling thread, and the runner's progress, results and logger
     * output are read only after the run has ended.
     */
    @Test
    public void checksInTheBackground() throws Exception {
        // The reader gets an empty map and two checkers, in this order, and both are expected to
        // report on the molecule.
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(Map.of(),
            behindLicence(new BondLengthChecker()), behindLicence(new OverlappingAtomsChecker())));
        // One latch is for the end of the "checking" property change and one is for the logger.
        // The test waits on both because either may come last.
        CountDownLatch checked = new CountDownLatch(1);
        CountDownLatch logged = new CountDownLatch(1);
        List<List> logs = new ArrayList<>();
        runner.addPropertyChangeListener("checking", e -> checked.countDown());
        runner.setLogger(new CheckerLoggerGroup() {
            // Each call records the result list it was given, so the assertion at the end can tell
            // that exactly one call came and what it carried.
            public void onLastCheck(Molecule molecule, List results) {
                logs.add(results);
                logged.countDown();
            }
        });
        // a long bond, then a short one between overlapping atoms
        runner.setMolecule(chain(0, 3, 3.1));
        // check() returns before the run ends. await gives false after 10 seconds, so a stalled
        // run fails the test instead of hanging it.
        runner.check();
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        assertTrue(logged.await(10, TimeUnit.SECONDS));
        assertTrue(runner.backgroundThread instanceof LicenseThread);
        assertFalse(runner.isChecking());
        // Current and progress length both reach 2, one step for each checker.
        assertEquals(2, runner.getCurrent());
        assertEquals(2, runner.getProgessLength());
        assertEquals(2, runner.getResultList().size());
        assertEquals(List.of(runner.getResultList()), logs);
    }

    @Test
    public void cancelStopsTheCheck() throws Exception {
        // A one-element array lets the lambda reach the runner, which is built after the checker
        // that needs it.
        BasicCheckerRunner[] cancelled = new BasicCheckerRunner[1];
        // The replaced check cancels the run from inside the first checker and returns null.
        StructureChecker canceller = withCheck(new OverlappingAtomsChecker(), m -> {
            cancelled[0].cancel();
            return null;
        });
        BasicCheckerRunner runner = new BasicCheckerRunner(List.of(canceller, behindLicence(new BondLengthChecker())));
        cancelled[0] = runner;
        runner.setMolecule(chain(0, 3));
        // No results come back. The current count of 1 shows that only the cancelling checker was
        // reached, and the bond length checker after it never ran.
        assertEquals(List.of(), runner.checkAndWait());
        assertEquals(1, runner.getCurrent());
    }

    @Test
    public void invalidCheckersStopTheRunUnlessIgnored() throws Exception {
        CheckerRunnerImpl runner = new CheckerRunnerImpl(reader(Map.of(),
            new InvalidChecker("no such checker"), behindLicence(new BondLengthChecker())));
        runner.setMolecule(chain(0, 3));
        List<Object> ended = new ArrayList<>();
        // Records the new value of each "checking" change, so the test can see how a failed run
        // ends.
        runner.addPropertyChangeListener("checking", e -> ended.add(e.getNewValue()));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, runner::checkAndWait);
        assertTrue(e.getMessage().endsWith("The indexes of invalid checkers: 1-InvalidChecker ."), e.getMessage());
        // The failed run gives a single "checking" change, to false.
        assertEquals(List.of(false), ended);
        // While configuration errors are not ignored, fix throws as check does.
        assertThrows(IllegalArgumentException.class, runner::fix);
        // With errors ignored, the invalid checker is passed over and the bond length checker
        // alone gives one result.
        runner.setIgnoreConfigurationErrors(true);
        assertEquals(1, runner.checkAndWait().size());
        assertTrue(runner.fix());
    }

    @Test
    public void sketchResultsPointAtTheSketch() throws Exception {
        // The bonds are 1.5 and 3.0 long. Only bond 1, the 3.0 one, is expected in the result.
        Molecule sketch = chain(0, 1.5, 4.5);
        SketchCheckerRunner runner = new SketchCheckerRunner(reader(Map.of(),
            new InvalidChecker("skipped in the sketcher"), behindLicence(new BondLengthChecker())));
        runner.setMolecule(sketch);
        // The invalid checker does not make the sketch runner throw, and the first result comes
        // from the bond length checker.
        StructureCheckerResult r = (StructureCheckerResult) runner.checkAndWait().get(0);
        assertSame(sketch, r.getMolecule());
        assertSame(sketch.getBond(1), r.getBonds().get(0));

        // a wrapped result is given the fixers of the result it wraps
        CheckerResultWrapper wrapper = (CheckerResultWrapper) Proxy.newProxyInstance(
            CheckerResultWrapper.class.getClassLoader(), new Class<?>[] {CheckerResultWrapper.class},
            (proxy, method, args) -> method.getName().equals("getResult") ? r : null);
        // Fixers come back in this order: CleanFixer, then PartialCleanFixer.
        assertEquals(List.of(CleanFixer.class, PartialCleanFixer.class),
            runner.getFixers(wrapper).stream().map(Object::getClass).toList());
    }
}
