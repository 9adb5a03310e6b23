package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * A structure checker looks for one kind of problem in a molecule and reports what it found as a
 * {@link StructureCheckerResult}. The texts describing the checker are kept in its
 * {@link StructureCheckerDescriptor}.
 */
public interface StructureChecker {

    /**
     * Checks the molecule.
     *
     * @param molecule the molecule to check
     * @return the result of the check, or null if no problem was found
     * @throws NullPointerException if molecule is null
     * @throws LicenseException if the checker is not licensed
     */
    StructureCheckerResult check(Molecule molecule) throws NullPointerException, LicenseException;

    /**
     * @return the name of the checker
     */
    String getName();

    /**
     * Sets the name of the checker.
     * @param name the new name
     */
    void setName(String name);

    /**
     * @return the name of the checker in menus
     */
    String getLocalMenuName();

    /**
     * Sets the name of the checker in menus.
     * @param localMenuName the new menu name
     */
    void setLocalMenuName(String localMenuName);

    /**
     * @return the help text of the checker
     */
    String getHelpText();

    /**
     * Sets the help text of the checker.
     * @param helpText the new help text
     */
    void setHelpText(String helpText);

    /**
     * @return the description of the checker
     */
    String getDescription();

    /**
     * Sets the description of the checker.
     * @param description the new description
     */
    void setDescription(String description);

    /**
     * Sets the message of a check that found no problem.
     * @param message the message
     */
    void setNoErrorMessage(String message);

    /**
     * Sets the message following the count when one problem was found.
     * @param message the message
     */
    void setOneErrorMessage(String message);

    /**
     * Sets the message following the count when more problems were found.
     * @param message the message
     */
    void setMoreErrorMessage(String message);

    /**
     * @return the icon of the checker, or null
     */
    Icon getIcon();

    /**
     * Sets the icon of the checker.
     * @param icon the icon
     */
    void setIcon(Icon icon);

    /**
     * @return the type of the errors this checker reports
     */
    StructureCheckerErrorType getErrorType();

    /**
     * @return the code of the errors this checker reports
     */
    String getErrorCode();

    /**
     * @return the class name of the editor of the checker's settings, or null if it has none
     */
    String getEditorClassName();

    /**
     * @return true if the checker is properly configured and can be run
     */
    boolean isValid();

    /**
     * @return true if everything the checker needs is available
     */
    boolean isAvailable();

    /**
     * @return a copy of this checker
     */
    StructureChecker cloneItem();

    /**
     * @return the descriptor holding the properties of the checker
     */
    StructureCheckerDescriptor getDescriptor();

    /**
     * Adds a listener notified of every property change of the checker.
     * @param listener the listener
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a listener added by {@link #addPropertyChangeListener(PropertyChangeListener)}.
     * @param listener the listener
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Adds a listener notified of the changes of the named property.
     * @param name the property name
     * @param listener the listener
     */
    void addPropertyChangeListener(String name, PropertyChangeListener listener);

    /**
     * Removes a listener added for the named property.
     * @param name the property name
     * @param listener the listener
     */
    void removePropertyChangeListener(String name, PropertyChangeListener listener);
}
