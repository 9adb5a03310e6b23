/*
 * Adapts the CheckerRunner interface by forwarding each call unchanged to a BasicCheckerRunner
 * built from the given configuration; it keeps no state of its own, so check, fix and progress
 * behaviour are those of that runner.
 */
package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * This implementation provides only check functionality.
 * @deprecated use one of the {@link BasicCheckerRunner} subclasses
 */
@Deprecated
public class CheckerRunnerImpl implements CheckerRunner {
    private final CheckerRunner runner;

    /**
     * The wrapped runner uses the default registry, as no fixer factory is passed.
     */
    public CheckerRunnerImpl(final ConfigurationReader configurationReader) {
        runner = new BasicCheckerRunner(configurationReader);
    }

    /**
     * Replaces the wrapped runner's checker list and default fixer map; its registry stays as
     * built.
     */
    public void setConfigurationReader(final ConfigurationReader configurationReader) {
        runner.setConfigurationReader(configurationReader);
    }

    public void check() {
        // Returns at once; the wrapped runner checks on a background thread.
        runner.check();
    }

    public List checkAndWait() {
        return runner.checkAndWait();
    }

    public void cancel() {
        runner.cancel();
    }

    public boolean isChecking() {
        return runner.isChecking();
    }

    public int getCurrent() {
        return runner.getCurrent();
    }

    public String getCurrentCheckerName() {
        return runner.getCurrentCheckerName();
    }

    public int getProgessLength() {
        return runner.getProgessLength();
    }

    public List getResultList() {
        return runner.getResultList();
    }

    public List getFixers(final StructureCheckerResult result) {
        return runner.getFixers(result);
    }

    public boolean fix() {
        // Checks and fixes in the calling thread and stops at the first result that cannot be
        // fixed.
        return runner.fix();
    }

    public boolean fix(final StructureCheckerResult result) {
        return runner.fix(result);
    }

    public void setMolecule(final Molecule rootMolecule) {
        runner.setMolecule(rootMolecule);
    }

    /**
     * Listeners go onto the wrapped runner, so the events they get name that BasicCheckerRunner,
     * not this object, as source.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        runner.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        runner.addPropertyChangeListener(name, listener);
    }

    public List getCheckerConfiguration() {
        return runner.getCheckerConfiguration();
    }

    public void setIgnoreConfigurationErrors(final boolean ignore) {
        runner.setIgnoreConfigurationErrors(ignore);
    }
}
