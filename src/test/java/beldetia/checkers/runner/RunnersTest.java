package beldetia.checkers.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.OverlappingAtomsChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.CleanFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.Fixes;
import beldetia.fixers.PartialCleanFixer;
import beldetia.license.LicenseThread;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The runners, handed checkers that run behind the licence: each answers check with what the
 * real checker's check1 gives.
 */
public class RunnersTest {

    /** The checker, answering check with its check1, as a licensed checker would. */
    public static StructureChecker behindLicence(AbstractStructureChecker checker) throws Exception {
        Method check1 = AbstractStructureChecker.class.getDeclaredMethod("check1", Molecule.class);
        check1.setAccessible(true);
        return withCheck(checker, m -> {
            try {
                return (StructureCheckerResult) check1.invoke(checker, m);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The checker, answering check with the given function. */
    static StructureChecker withCheck(StructureChecker checker, Function<Molecule, StructureCheckerResult> check) {
        return (StructureChecker) Proxy.newProxyInstance(StructureChecker.class.getClassLoader(),
            new Class<?>[] {StructureChecker.class}, (proxy, method, args) ->
                method.getName().equals("check") ? check.apply((Molecule) args[0]) : method.invoke(checker, args));
    }

    /** A configuration of the given checkers and default fixers. */
    public static ConfigurationReader reader(Map defaultFixers, StructureChecker... checkers) {
        return new ConfigurationReader() {
            public List<StructureChecker> getCheckerList() { return List.of(checkers); }
            public Map getErrorTypeDefaultFixerMap() { return defaultFixers; }
        };
    }

    /** A fixer that removes the bonds of the result. */
    @FixerInfo(name = "Bond Remover", description = "Removes bonds", actionStringToken = "removebonds")
    @Fixes(StructureCheckerErrorType.BOND_LENGTH)
    public static class BondRemover extends AbstractStructureFixer {
        public boolean fix(StructureCheckerResult result) {
            result.getBonds().forEach(b -> result.getMolecule().removeBond((MolBond) b));
            return true;
        }
    }

    /** Carbons drawn at the given x positions on one line, bonded in a chain. */
    public static Molecule chain(double... xs) {
        Molecule m = new Molecule();
        for (int i = 0; i < xs.length; i++) {
            m.add(new MolAtom(6, xs[i], 0, 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i)));
            }
        }
        m.setDim(2);
        return m;
    }

    @Test
    public void checksInTheBackground() throws Exception {
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(Map.of(),
            behindLicence(new BondLengthChecker()), behindLicence(new OverlappingAtomsChecker())));
        CountDownLatch checked = new CountDownLatch(1);
        CountDownLatch logged = new CountDownLatch(1);
        List<List> logs = new ArrayList<>();
        runner.addPropertyChangeListener("checking", e -> checked.countDown());
        runner.setLogger(new CheckerLoggerGroup() {
            public void onLastCheck(Molecule molecule, List results) {
                logs.add(results);
                logged.countDown();
            }
        });
        // a long bond, then a short one between overlapping atoms
        runner.setMolecule(chain(0, 3, 3.1));
        runner.check();
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        assertTrue(logged.await(10, TimeUnit.SECONDS));
        assertTrue(runner.backgroundThread instanceof LicenseThread);
        assertFalse(runner.isChecking());
        assertEquals(2, runner.getCurrent());
        assertEquals(2, runner.getProgessLength());
        assertEquals(2, runner.getResultList().size());
        assertEquals(List.of(runner.getResultList()), logs);
    }

    @Test
    public void cancelStopsTheCheck() throws Exception {
        BasicCheckerRunner[] cancelled = new BasicCheckerRunner[1];
        StructureChecker canceller = withCheck(new OverlappingAtomsChecker(), m -> {
            cancelled[0].cancel();
            return null;
        });
        BasicCheckerRunner runner = new BasicCheckerRunner(List.of(canceller, behindLicence(new BondLengthChecker())));
        cancelled[0] = runner;
        runner.setMolecule(chain(0, 3));
        assertEquals(List.of(), runner.checkAndWait());
        assertEquals(1, runner.getCurrent());
    }

    @Test
    public void invalidCheckersStopTheRunUnlessIgnored() throws Exception {
        CheckerRunnerImpl runner = new CheckerRunnerImpl(reader(Map.of(),
            new InvalidChecker("no such checker"), behindLicence(new BondLengthChecker())));
        runner.setMolecule(chain(0, 3));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, runner::checkAndWait);
        assertTrue(e.getMessage().endsWith("The indexes of invalid checkers: 1-InvalidChecker ."), e.getMessage());
        assertThrows(IllegalArgumentException.class, runner::fix);
        runner.setIgnoreConfigurationErrors(true);
        assertEquals(1, runner.checkAndWait().size());
        assertTrue(runner.fix());
    }

    @Test
    public void sketchResultsPointAtTheSketch() throws Exception {
        Molecule sketch = chain(0, 1.5, 4.5);
        SketchCheckerRunner runner = new SketchCheckerRunner(reader(Map.of(),
            new InvalidChecker("skipped in the sketcher"), behindLicence(new BondLengthChecker())));
        runner.setMolecule(sketch);
        StructureCheckerResult r = (StructureCheckerResult) runner.checkAndWait().get(0);
        assertSame(sketch, r.getMolecule());
        assertSame(sketch.getBond(1), r.getBonds().get(0));

        // a wrapped result is given the fixers of the result it wraps
        CheckerResultWrapper wrapper = (CheckerResultWrapper) Proxy.newProxyInstance(
            CheckerResultWrapper.class.getClassLoader(), new Class<?>[] {CheckerResultWrapper.class},
            (proxy, method, args) -> method.getName().equals("getResult") ? r : null);
        assertEquals(List.of(CleanFixer.class, PartialCleanFixer.class),
            runner.getFixers(wrapper).stream().map(Object::getClass).toList());
    }
}
