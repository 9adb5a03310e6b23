/*
 * Runs an ordered list of structure checkers over one molecule and fixes what they report. One
 * shared check strategy walks the list through the index, canceled and doodle flags, fills a fresh
 * result list, and ends by firing a "checking" change from true to false; check() runs it on a
 * background thread, checkAndWait() on the caller's. Fix paths take a fixer first from the error
 * type default map, then from the registry. A molecule must be set before checking, since each
 * checker is given getMolecule().
 */
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.license.LicenseThread;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasicCheckerRunner implements CheckerRunner {
    protected Molecule molecule;
    private List resultList;
    private List checkerList;
    private CheckerFixerRegistry registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
    /**
     * Starts true, as does isDoodle, so isChecking() is false until the strategy resets both flags
     * at the start of a run.
     */
    private volatile boolean canceled = true;
    private boolean isDoodle = true;
    /**
     * Volatile because the background thread advances it while other threads read progress through
     * getCurrent() and isChecking().
     */
    private volatile int index = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Kept so that a new check() can join the previous run; AdvancedCheckerRunner also joins it
     * before logging.
     */
    protected Thread backgroundThread = null;
    /**
     * Maps error types to default fixers; it is empty when the runner is built from a plain
     * checker list, so lookups in fix(result) then find nothing.
     */
    private Map errorTypeDefaultFixerMap;
    private boolean ignoreConfigurationErrors = false;
    /**
     * The {@link Runnable} used to check the structure
     */
    private final Runnable checkStrategy = new Runnable() {
        public void run() {
            setCanceled(false);
            setDoodle(false);
            // Each run starts from the first checker with a fresh list, so results of an earlier
            // run are not mixed in.
            setIndex(0);
            setResultList(new ArrayList());

            // Stops at the end of the list, on cancel, or after a DOODLE result: with three
            // checkers where the second reports DOODLE, the index moves to 2, isChecking() turns
            // false and the third never runs.
            while(isChecking()) {
                final StructureChecker checker = (StructureChecker) getCheckerList().get(getIndex());
                if(!checker.isValid()) {
                    // An ignored invalid checker produces no result, but the index still moves
                    // past it.
                    if(ignoreConfigurationErrors) {
                        // ignore configuration errors
                    } else {
                        // Aborts the whole check at the first invalid checker; the message lists
                        // every invalid checker, numbering them from 1. Listeners still learn
                        // that checking has ended.
                        getChangeSupport().firePropertyChange("checking", true, false);
                        throw new IllegalArgumentException(buildInvalidCheckerMessage(checkerList));
                    }
                } else {
                    final StructureCheckerResult result = checker.check(getMolecule());
                    if(result != null) {
                        // Conversion happens before the result is stored, so subclasses can point
                        // its atoms and bonds at another molecule first.
                        convertResult(result);
                        getResultList().add(result);
                        if(result.getErrorType().equals(StructureCheckerErrorType.DOODLE)) {
                            setDoodle(true);
                        }
                    }
                }
                setIndex(getIndex() + 1);
            }

            // Old and new values differ, so PropertyChangeSupport delivers this event once per
            // completed run.
            getChangeSupport().firePropertyChange("checking", true, false);
        }
    };

    /**
     * Constructs an instance with the given {@link ConfigurationReader}.
     * @param reader the {@link ConfigurationReader}.
     */
    public BasicCheckerRunner(final ConfigurationReader reader) {
        setConfigurationReader(reader);
    }

    /**
     * Constructs an instance with the given {@link ConfigurationReader} and {@link StructureFixerFactory}.
     * @param reader the {@link ConfigurationReader}.
     * @param factory the {@link StructureFixerFactory}.
     */
    public BasicCheckerRunner(final ConfigurationReader reader, final StructureFixerFactory factory) {
        setConfigurationReader(reader);
        // Replaces the registry made in the field initializer, so registry fixers come from the
        // given factory.
        registry = new CheckerFixerRegistry(new DefaultConfigurationReader(factory));
    }

    /**
     * Constructs an instance with the given {@link StructureChecker}s
     * @param checkerList the list of {@link StructureChecker}s.
     */
    public BasicCheckerRunner(final List checkerList) {
        setCheckerList(checkerList);
        errorTypeDefaultFixerMap = Collections.emptyMap();
    }


    /**
     * Sets the configuration to use in this {@link CheckerRunner}
     * @param configurationReader the {@link ConfigurationReader}
     */
    public void setConfigurationReader(final ConfigurationReader configurationReader) {
        setCheckerList(configurationReader.getCheckerList());
        errorTypeDefaultFixerMap = configurationReader.getErrorTypeDefaultFixerMap();
    }

    /**
     * Checks and fixes in the calling thread, in list order, and returns false at the first result
     * that fix(result) cannot handle, leaving later checkers unrun; an empty list or only null
     * results give true. Unlike the strategy, an invalid checker throws here without firing any
     * change event.
     */
    public boolean fix() {

        for(final Iterator iterator = getCheckerList().iterator(); iterator.hasNext();) {
            final StructureChecker checker = (StructureChecker) iterator.next();
            if(!checker.isValid()) {
                if(ignoreConfigurationErrors) {
                    // ignore configuration errors
                } else {
                    throw new IllegalArgumentException(buildInvalidCheckerMessage(checkerList));
                }
            } else {
                final StructureCheckerResult result = checker.check(getMolecule());
                if(result == null) {
                    continue;
                }
                convertResult(result);
                if(!fix(result)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean fix(final StructureCheckerResult result) {
        // The "->" fixers are keyed by the checker's error type, which a result may narrow (an
        // AliasChecker's ALIAS_ATOM); they come before a default of the narrowed type.
        if(result.getSource() != null && errorTypeDefaultFixerMap.containsKey(result.getSource().getErrorType())) {
            return fix((StructureFixer) errorTypeDefaultFixerMap.get(result.getSource().getErrorType()), result);
        }
        if(errorTypeDefaultFixerMap.containsKey(result.getErrorType())) {
            return fix((StructureFixer) errorTypeDefaultFixerMap.get(result.getErrorType()), result);
        }
        // Without a default fixer, the first registry fixer for the result is used; an empty list
        // means the result cannot be fixed.
        if(getFixers(result).size() > 0) {
            return fix((StructureFixer) getFixers(result).get(0), result);
        }
        return false;
    }

    /**
     * Runs the fixer on the result; every fixer that this runner runs is run here.
     */
    protected boolean fix(final StructureFixer fixer, final StructureCheckerResult result) {
        return fixer.fix(result);
    }

    public List getFixers(final StructureCheckerResult result) {
        // An EXTERNAL result is looked up by its error code only when it is an
        // ExternalStructureCheckerResult; any other result, EXTERNAL or not, is looked up by error
        // type.
        if(result.getErrorType() == StructureCheckerErrorType.EXTERNAL && result instanceof ExternalStructureCheckerResult) {
            return registry.getExternalFixer(((ExternalStructureCheckerResult) result).getErrorCode());
        }
        return registry.getFixer(result.getErrorType());
    }

    /**
     *  {@inheritDoc}
     */
    public void setMolecule(final Molecule rootMolecule) {
        this.molecule = rootMolecule;
    }

    /**
     * {@inheritDoc}
     */
    public void check() {
        // Waits for any earlier run to end so two runs never share the index and result list; if
        // interrupted while waiting, the interrupt flag is restored and no new run starts.
        if(backgroundThread != null) {
            try {
                backgroundThread.join();
            } catch(final InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Starts the same strategy that checkAndWait() runs and returns at once; progress is read
        // through getCurrent(), isChecking() and the "checking" event.
        backgroundThread = new LicenseThread(getStrategy());
        backgroundThread.start();

    }

    /**
     * {@inheritDoc}
     */
    public void cancel() {
        // Only sets the flag; the strategy sees it before the next checker, so the checker running
        // now still finishes and its result is kept.
        setCanceled(true);
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrent() {
        return getIndex();
    }

    /**
     * {@inheritDoc}
     */
    public String getCurrentCheckerName() {
        // Meant for use while checking; once the index reaches the list size at the end of a run,
        // get() throws IndexOutOfBoundsException.
        return ((StructureChecker) getCheckerList().get(getIndex())).getName();
    }

    /**
     * {@inheritDoc}
     */
    public int getProgessLength() {
        return getCheckerList().size();
    }

    /**
     * {@inheritDoc}
     */
    public List getResultList() {
        return resultList;
    }

    public boolean isChecking() {
        return !isDoodle() && !isCanceled() && getIndex() < getCheckerList().size();
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(name, listener);
    }

    /**
     *{@inheritDoc}
     */
    public List checkAndWait() {
        // Runs in the caller's thread, so an IllegalArgumentException for an invalid checker
        // reaches the caller directly.
        getStrategy().run();
        return getResultList();
    }

    /**
     * Returns the {@link Runnable} used to check the structure
     * @return the {@link Runnable}
     */
    protected Runnable getStrategy() {
        return checkStrategy;
    }

    /**
     * Hook called on each non-null result before it is stored or fixed; subclasses override it to
     * remap the result.
     */
    protected void convertResult(final StructureCheckerResult result) {
        // default no converting
    }

    protected void setCanceled(final boolean canceled) {
        this.canceled = canceled;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void setDoodle(final boolean isDoodle) {
        this.isDoodle = isDoodle;
    }

    protected boolean isDoodle() {
        return isDoodle;
    }

    protected void setIndex(final int index) {
        this.index = index;
    }

    protected int getIndex() {
        return index;
    }

    protected void setResultList(final List resultList) {
        this.resultList = resultList;
    }

    protected void setCheckerList(final List checkerList) {
        this.checkerList = checkerList;
    }

    protected List getCheckerList() {
        return checkerList;
    }

    protected Molecule getMolecule() {
        return molecule;
    }

    protected void setChangeSupport(final PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    protected PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * {@inheritDoc}
     */
    public List getCheckerConfiguration() {
        // Copies the list, so callers can reorder or remove entries without changing what this
        // runner checks; the checker objects themselves are shared.
        return new ArrayList(checkerList);
    }

    /**
     * {@inheritDoc}
     */
    public void setIgnoreConfigurationErrors(final boolean ignore) {
        this.ignoreConfigurationErrors = ignore;
    }

    private static String buildInvalidCheckerMessage(final List checkerList) {
        final StringBuilder builder = new StringBuilder("The provided checker configuration contains errors. The indexes of invalid checkers: ");
        for(int i = 0; i < checkerList.size(); i++) {
            final StructureChecker checker = (StructureChecker) checkerList.get(i);
            if(!checker.isValid()) {
                // Numbers are 1-based positions in the full list: with invalid checkers at
                // positions 0 and 2, the message ends with "1-" and the first simple class name, a
                // space, "3-" and the second name, a space, then the final period.
                builder.append(i + 1).append("-").append(checker.getClass().getSimpleName()).append(" ");
            }
        }
        builder.append(".");
        return builder.toString();
    }
}
