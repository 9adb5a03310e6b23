/*
 * A StructureChecker that carries only an error message: it reports itself invalid and
 * unavailable, its check finds nothing, and its descriptor shows the message as the description
 * under the fixed name Invalid Checker. Most metadata calls delegate to the descriptor, and
 * listeners are kept in a private PropertyChangeSupport.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * Invalid checker.
 *
 */
public final class InvalidChecker implements StructureChecker {

    /**
     * Descriptor built from this class; the constructor then overwrites its name, menu name and
     * description.
     */
    private StructureCheckerDescriptor descriptor = new StructureCheckerDescriptor(getClass());
    private String errorMessage;
    /**
     * Listener registry; no method of this class fires events through it.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Constructor.
     *
     * @param errorMessage error message
     */
    public InvalidChecker(final String errorMessage) {
        this.errorMessage = errorMessage;
        // The message is copied into the description; later setDescription calls change that copy
        // but not errorMessage.
        getDescriptor().setDescription(errorMessage);
        getDescriptor().setName("Invalid Checker");
        getDescriptor().setLocalMenuName("Invalid Checker");
    }

    /**
     * Returns null for invalid checker.
     *
     * @param mol input molecule
     * @return Always null.
     */
    @Override
    public StructureCheckerResult check(final Molecule mol) throws NullPointerException {
        // Always null, so running this checker never yields a result.
        return null;
    }

    @Override
    public String getName() {
        return descriptor.getName();
    }

    @Override
    public void setName(final String name) {
        descriptor.setName(name);
    }

    @Override
    public String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }

    @Override
    public void setLocalMenuName(final String localMenuName) {
        descriptor.setLocalMenuName(localMenuName);
    }

    @Override
    public String getHelpText() {
        return descriptor.getHelpText();
    }

    @Override
    public void setHelpText(final String helpText) {
        descriptor.setHelpText(helpText);
    }

    @Override
    public void setNoErrorMessage(final String noErrorMessage) {
        descriptor.setNoErrorMessage(noErrorMessage);
    }

    @Override
    public void setOneErrorMessage(final String oneErrorMessage) {
        descriptor.setOneErrorMessage(oneErrorMessage);
    }

    @Override
    public void setMoreErrorMessage(final String moreErrorMessage) {
        descriptor.setMoreErrorMessage(moreErrorMessage);
    }

    @Override
    public Icon getIcon() {
        return descriptor.getIcon();
    }

    @Override
    public void setIcon(final Icon icon) {
        descriptor.getIcon();
    }

    /**
     * No error type is reported.
     */
    @Override
    public StructureCheckerErrorType getErrorType() {
        return null;
    }

    /**
     * No error code is reported.
     */
    @Override
    public String getErrorCode() {
        return null;
    }

    @Override
    public String getEditorClassName() {
        return getDescriptor().getEditorClassName();
    }

    @Override
    public void setDescription(final String description) {
        getDescriptor().setDescription(description);
    }

    @Override
    public String getDescription() {
        return getDescriptor().getDescription();
    }

    @Override
    public StructureChecker cloneItem() {
        // Copies only the message; any name or text changed through setters goes back to the
        // constructor values in the copy.
        return new InvalidChecker(errorMessage);
    }

    /**
     * Always false, whatever the configuration.
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Always false, whatever the configuration.
     */
    @Override
    public boolean isAvailable() {
        return false; 
    }

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void removePropertyChangeListener(final String key, final PropertyChangeListener listener) {
        support.removePropertyChangeListener(key, listener);
    }

    @Override
    public void addPropertyChangeListener(final String key, final PropertyChangeListener listener) {
        support.addPropertyChangeListener(key, listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * The message given to the constructor, unaffected by setDescription.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
