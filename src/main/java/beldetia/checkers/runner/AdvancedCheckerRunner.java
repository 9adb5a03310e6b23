package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.List;

/**
 * This class provides correction functionality.
 */
public class AdvancedCheckerRunner extends BasicCheckerRunner {
    /**
     * This {@link StructureCheckerLogger} is used to obtain the result of check and fix actions.
     */
    protected StructureCheckerLogger logger = null;
    private StructureChecker currentChecker = null;

    /**
     * Constructs an instace with the given {@link ConfigurationReader}.
     * @param configurationReader the reader.
     */
    public AdvancedCheckerRunner(final ConfigurationReader configurationReader) {
        super(configurationReader);
    }

    /**
     * Tries to correct the structure based on the given parameter.
     * @param result the {@link StructureCheckerResult}.
     * @return true if the correction is succesful.
     */
    public boolean fix(final StructureCheckerResult result) {
        return fix(result.getSource(), result);
    }

    /**
     * functionalaty identical to {@link AdvancedCheckerRunner#fix(StructureCheckerResult)}
     * but the fixer selection is ordered in the first place by the checker
     * configuration.
     * @param checker checker.getDesctiptor().getFixerClassName() is used for seraching fixer to fix the result.
     * @param result the result to fix
     * @return true if the correction is succesful
     */
    protected boolean fix(final StructureChecker checker, final StructureCheckerResult result) {
        // Remembered so isFallBackToBasic can decide whether the basic fixer selection may run
        // after the configured fixer failed or was not found.
        currentChecker = checker;
        if(checker != null && checker.getDescriptor() != null) {
            // A checker whose descriptor does not request FIX is never fixed, not even by the
            // basic fallback.
            if(!FixMode.FIX.equals(checker.getDescriptor().getFixMode())) {
                return false;
            }
            for(final Iterator iter = getFixers(result).iterator(); iter.hasNext();) {
                final StructureFixer fixer = (StructureFixer) iter.next();
                // Only the fixer named in the descriptor is tried; when several registered fixers
                // share that class name, each is tried until one succeeds.
                if(fixer.getClass().getName().equals(checker.getDescriptor().getFixerClassName())) {
                    if(fix(fixer, result)) {
                        return true;
                    }
                }
            }
        }
        // The fallback runs only when there is no checker, no descriptor or no configured fixer
        // class name; a named fixer that failed therefore yields false.
        if(isFallBackToBasic()) {

            return super.fix(result);
        }
        return false;
    }

    /**
     * Runs the fixer and tells the logger of it, whichever way the fixer was chosen.
     */
    protected boolean fix(final StructureFixer fixer, final StructureCheckerResult result) {
        // The clone is taken before the fixer runs, so the logger receives the molecule as it was
        // before the fix.
        final Molecule original = result.getMolecule().cloneMolecule();
        final boolean success = fixer.fix(result);
        if(getLogger() != null) {
            getLogger().onFix(original, result.getMolecule(), result, fixer,  success);
        }
        return success;
    }

    protected boolean isFallBackToBasic() {
        return currentChecker == null || currentChecker.getDescriptor() == null || currentChecker.getDescriptor().getFixerClassName() == null;
    }

    /**
     * Batch fix. The fix method will be started till "checkAndWait" method. The runner will fix the structure
     * and try to chek the result, fix it and so on.
     * @return true if the fix is succes. If false there is an internal error or one or more {@link StructureCheckerResult}
     * could not solved automaticly.
     */
    public boolean fix() {
        // Bounds the loop at one pass more than the number of checkers, so fixes that keep
        // producing new errors cannot loop forever. For example, with 3 checkers there are at most
        // 4 passes.
        int count = 0;
        List results = super.checkAndWait();
        if(getLogger() != null) {
            getLogger().onFirstCheck(getMolecule(), results);
        }
        while(!results.isEmpty() && count < getCheckerList().size() + 1) {
            count++;
            for(final Iterator iterator = getCheckerList().iterator(); iterator.hasNext();) {
                final StructureChecker checker = (StructureChecker) iterator.next();
                // Each checker checks afresh here, because earlier fixes in the same pass may have
                // changed the molecule.
                final StructureCheckerResult result = checker.check(getMolecule());
                if(result == null) {
                    continue;
                }
                convertResult(result);
                fix(checker, result);
            }
            // The full check runs again to decide whether another pass is needed; its results are
            // what this method finally reports.
            results = super.checkAndWait();
        }
        if(getLogger() != null) {
            getLogger().onLastCheck(getMolecule(), results);
        }
        return results.isEmpty();
    }

    /**
     * With no separate fix phase, the same result list is reported as both the first and the last
     * check.
     */
    public List checkAndWait() {
        final List results = super.checkAndWait();
        if(getLogger() != null) {
            getLogger().onFirstCheck(getMolecule(), results);
            getLogger().onLastCheck(getMolecule(), results);
        }
        return results;
    }

    public void check() {
        if(getLogger() != null) {
            // A helper thread waits for the background check so the logger is called only after
            // the check is done; check itself still returns at once.
            new Thread(new Runnable() {
                public void run() {
                    AdvancedCheckerRunner.super.check();
                    if(backgroundThread != null) {
                        try {
                            backgroundThread.join();
                        } catch(InterruptedException e) {
                        }
                    }
                    getLogger().onFirstCheck(getMolecule(), getResultList());
                    getLogger().onLastCheck(getMolecule(), getResultList());
                }
            }).start();
        } else {
            super.check();
        }
    }

    public void setMolecule(Molecule rootMolecule) {
        super.setMolecule(rootMolecule);
    }

    /**
     * Return with the actual {@link StructureCheckerLogger}
     * @return the actaul {@link StructureCheckerLogger}
     */
    public StructureCheckerLogger getLogger() {
        return logger;
    }

    /**
     * Sets the logger for this {@link CheckerRunner}
     * @param logger {@link StructureCheckerLogger}
     */
    public void setLogger(final StructureCheckerLogger logger) {
        this.logger = logger;
    }
}
