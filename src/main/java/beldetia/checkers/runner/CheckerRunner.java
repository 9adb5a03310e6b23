package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Main facade to make tasks easier with checkers.
 */
public interface CheckerRunner {
    /**
     * Set the configuration for this {@link CheckerRunner}.
     * @param configurationReader the configuration
     */
    void setConfigurationReader(final ConfigurationReader configurationReader);
    /**
     * Starts a checker thread using the mol param and using the predefined set
     * of checkers.
     */
    void check();

    /**
     * Checks the molecule, and wait till all checkers run on the molecule
     * @return the List of {@link StructureCheckerResult}
     */
    List checkAndWait();

    /**
     * Cancels the checker thread
     */
    void cancel();

    /**
     * Returns true if the Checker object is in processing state.
     */
    boolean isChecking();

    /**
     * Gets the current checker index in the protokol.
     */
    int getCurrent();

    /**
     * Gets the name of the checker which is currently running.
     *
     * @return the name of the checker.
     */
    String getCurrentCheckerName();

    /**
     * Returns the checker protokol length.
     */
    int getProgessLength();

    /**
     * Returns the current listResult.
     *
     * @return listResult the result of th checker.
     */
    List getResultList();

    /**
     * Returns the Fixers which can fix the given result.
     *
     * @return the list of found fixers.
     */
    List getFixers(final StructureCheckerResult result);

    /**
     * Fix all the corrected warnings or none lathal errors.
     *
     * @return true if success
     */
    boolean fix();

    /**
     * Fix the given result with the first fixer which can fix it
     *
     * @param result to fix
     * @return true if success
     */
    boolean fix(final StructureCheckerResult result);

    /**
     * Sets a rootMolecule as current for processing.
     */
    void setMolecule(Molecule rootMolecule);

    /**
     * Registers a {@link PropertyChangeListener}.
     */
    void addPropertyChangeListener(final PropertyChangeListener listener);

    /**
     * Registers a PropertyChangeListener for the named property only; the runner fires "checking"
     * when a check ends.
     */
    void addPropertyChangeListener(final String name, final PropertyChangeListener listener);

    /**
     * Returns with the checker list used by this {@link CheckerRunner}
     */
    List<StructureChecker> getCheckerConfiguration();

    /**
     * This switch forces to disabel the configuration error chek.
     */
    void setIgnoreConfigurationErrors(final boolean ignore);
}
