package beldetia.checkers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This bean contains the properties of a structure checker. It is built from the
 * {@link CheckerInfo} annotation of the checker class; a class without the annotation gets the
 * defaults. The fields marked {@link Persistent} are saved into the checker configuration.
 */
public class StructureCheckerDescriptor implements Cloneable {

    /**
     * Name property name.
     */
    public static final String NAME = "name";

    /**
     * Local menu name property name.
     */
    public static final String LOCAL_MENU_NAME = "localMenuName";

    /**
     * Description property name.
     */
    public static final String DESCRIPTION = "description";

    /**
     * Help text property name.
     */
    public static final String HELP_TEXT = "helpText";

    /**
     * No error message property name.
     */
    public static final String NO_ERROR_MESSAGE = "noErrorMessage";

    /**
     * One error message property name.
     */
    public static final String ONE_ERROR_MESSAGE = "oneErrorMessage";

    /**
     * More error message property name.
     */
    public static final String MORE_ERROR_MESSAGE = "moreErrorMessage";

    /**
     * Icon path property name.
     */
    public static final String ICON_PATH = "iconPath";

    /**
     * Icon property name; fired together with ICON_PATH, as the icon follows the path.
     */
    public static final String ICON = "icon";

    /**
     * Custom name property name.
     */
    public static final String CUSTOM_NAME = "customName";

    /**
     * Fix mode property name.
     */
    public static final String FIX_MODE = "fixMode";

    /**
     * Fixer class name property name.
     */
    public static final String FIXER_CLASS_NAME = "fixerClassName";

    /**
     * Defaults of a checker class without a CheckerInfo annotation, and of the annotation's
     * elements (severity: WARNING in both).
     */
    public static final String DEFAULT_NAME = "Unnamed";
    public static final String DEFAULT_DESCRIPTION = "No description";
    public static final String DEFAULT_NO_ERROR_MESSAGE = "No error found";
    public static final String DEFAULT_ONE_ERROR_MESSAGE = "error found";
    public static final String DEFAULT_MORE_ERROR_MESSAGE = "errors found";

    /**
     * This object supports bound properties.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The class whose loader resolves the icon path: the checker class itself, so that a checker
     * loaded from its own jar finds its own icon.
     */
    private Class resourceClass;

    /**
     * The name of the checker. Default value is "Unnamed".
     */
    private String name = DEFAULT_NAME;

    /**
     * The name of the checker in menus. Default value is "Unnamed".
     */
    private String localMenuName = DEFAULT_NAME;

    /**
     * The description of the checker. Default value is "No description".
     */
    private String description = DEFAULT_DESCRIPTION;

    /**
     * The help text of the checker. Default value is the empty string.
     */
    private String helpText = "";

    /**
     * Message of a check that found nothing.
     */
    private String noErrorMessage = DEFAULT_NO_ERROR_MESSAGE;

    /**
     * Message after the count of one problem.
     */
    private String oneErrorMessage = DEFAULT_ONE_ERROR_MESSAGE;

    /**
     * Message after the count of more problems.
     */
    private String moreErrorMessage = DEFAULT_MORE_ERROR_MESSAGE;

    /**
     * Class name of the settings editor; null if the checker has none.
     */
    private String editorClassName = null;

    /**
     * Class path resource of the icon; null if the checker has none.
     */
    private String iconPath = null;

    /**
     * The icon loaded from iconPath; null if there is no path or no such resource.
     */
    private Icon icon = null;

    /**
     * Name given by the user to this configured checker; null if none was given.
     */
    @Persistent
    private String customName = null;

    /**
     * Severity of the problems found by the checker.
     */
    private CheckerSeverity severity = CheckerSeverity.WARNING;

    /**
     * Tells whether the results of the checker are fixed.
     */
    @Persistent(alias = "FixMode")
    private FixMode fixMode = FixMode.ASK;

    /**
     * Class name of the fixer to use for the results of the checker; null lets the runner choose.
     */
    @Persistent(alias = "FixerClassName")
    private String fixerClassName = null;

    /**
     * The tokens of the actionstring of the checker. Default value is 0-length String array.
     */
    private String[] actionStringTokens = new String[0];

    /**
     * Without a CheckerInfo annotation the defaults stay. An empty editor class name or icon path
     * in the annotation means none, and is stored as null.
     *
     * @param checkerClass the checker class
     * @throws IllegalArgumentException if checkerClass is null
     */
    public StructureCheckerDescriptor(final Class checkerClass) throws IllegalArgumentException {
        // A null class has no annotation to read and no class loader for the icon, so it is
        // refused at once.
        if (checkerClass == null) {
            throw new IllegalArgumentException("Checker class must not be null");
        }
        // Set before the annotation is read, because loadIcon below resolves the icon path through
        // resourceClass.
        resourceClass = checkerClass;
        if (checkerClass.isAnnotationPresent(CheckerInfo.class)) {
            final CheckerInfo ci = (CheckerInfo) checkerClass.getAnnotation(CheckerInfo.class);
            name = ci.name();
            localMenuName = ci.localMenuName();
            description = ci.description();
            helpText = ci.helpText();
            noErrorMessage = ci.noErrorMessage();
            oneErrorMessage = ci.oneErrorMessage();
            moreErrorMessage = ci.moreErrorMessage();
            // An empty annotation value means no editor, stored as null, which is what
            // getEditorClassName returns for none.
            editorClassName = "".equals(ci.editorClassName()) ? null : ci.editorClassName();
            // Severity comes straight from the annotation and is WARNING unless given. In the
            // token split below, "a, b" gives "a" and " b", and a trailing comma adds no empty
            // token.
            severity = ci.severity();
            // Split like the fixer tokens: no trimming, so spaces around commas stay.
            actionStringTokens = "".equals(ci.actionStringToken()) ? new String[0]
                                                                     : ci.actionStringToken().split(",");
            // Only a non-empty path is stored and loaded; without one, iconPath and icon stay
            // null. A path naming no resource keeps the path but leaves icon null.
            if (!"".equals(ci.iconPath())) {
                iconPath = ci.iconPath();
                icon = loadIcon(iconPath);
            }
        }
    }

    /**
     * Loads the icon as a class path resource.
     *
     * @param path resource path
     * @return the icon, or null if the path is null or names no resource
     */
    private Icon loadIcon(final String path) {
        if (path == null) {
            return null;
        }
        // Class.getResource resolves a relative path against the package of the checker class, and
        // a path starting with "/" from the class path root.
        final URL url = resourceClass.getResource(path);
        // A missing resource gives a null icon rather than an exception.
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * @return the name of the checker
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the checker.
     *
     * @param newname the name
     */
    public void setName(final String newname) {
        String old = getName();
        this.name = newname;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        // Setting the same name again notifies no listener.
        changeSupport.firePropertyChange(NAME, old, newname);
    }

    /**
     * @return the name of the checker in menus
     */
    public String getLocalMenuName() {
        return localMenuName;
    }

    /**
     * Sets the name of the checker in menus.
     *
     * @param newname the menu name
     */
    public void setLocalMenuName(final String newname) {
        String old = getLocalMenuName();
        this.localMenuName = newname;
        changeSupport.firePropertyChange(LOCAL_MENU_NAME, old, newname);
    }

    /**
     * @return the description of the checker. It can be used as tooltip or status bar text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the checker.
     *
     * @param newdescription the new description
     */
    public void setDescription(final String newdescription) {
        String old = getDescription();
        this.description = newdescription;
        changeSupport.firePropertyChange(DESCRIPTION, old, newdescription);
    }

    /**
     * @return the help text of the checker
     */
    public String getHelpText() {
        return helpText;
    }

    /**
     * Sets the help text of the checker.
     *
     * @param newhelp the new help text
     */
    public void setHelpText(final String newhelp) {
        String old = getHelpText();
        this.helpText = newhelp;
        changeSupport.firePropertyChange(HELP_TEXT, old, newhelp);
    }

    /**
     * @return the message of a check that found no problem
     */
    public String getNoErrorMessage() {
        return noErrorMessage;
    }

    /**
     * Sets the message of a check that found no problem.
     *
     * @param message the message
     */
    public void setNoErrorMessage(final String message) {
        String old = getNoErrorMessage();
        this.noErrorMessage = message;
        changeSupport.firePropertyChange(NO_ERROR_MESSAGE, old, message);
    }

    /**
     * @return the message following the count when one problem was found
     */
    public String getOneErrorMessage() {
        return oneErrorMessage;
    }

    /**
     * Sets the message following the count when one problem was found.
     *
     * @param message the message
     */
    public void setOneErrorMessage(final String message) {
        String old = getOneErrorMessage();
        this.oneErrorMessage = message;
        changeSupport.firePropertyChange(ONE_ERROR_MESSAGE, old, message);
    }

    /**
     * @return the message following the count when more problems were found
     */
    public String getMoreErrorMessage() {
        return moreErrorMessage;
    }

    /**
     * Sets the message following the count when more problems were found.
     *
     * @param message the message
     */
    public void setMoreErrorMessage(final String message) {
        String old = getMoreErrorMessage();
        this.moreErrorMessage = message;
        changeSupport.firePropertyChange(MORE_ERROR_MESSAGE, old, message);
    }

    /**
     * @return the class name of the settings editor, or null if the checker has none
     */
    public String getEditorClassName() {
        return editorClassName;
    }

    /**
     * @return the class path resource of the icon, or null
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Sets the class path resource of the icon and loads the icon from it. A path naming no
     * resource leaves the checker without icon.
     *
     * @param path the resource path
     */
    public void setIconPath(final String path) {
        String oldPath = getIconPath();
        Icon oldIcon = getIcon();
        // The path and the icon are both set before any event is fired, so a listener of either
        // property sees the new state of both.
        this.iconPath = path;
        this.icon = loadIcon(path);
        changeSupport.firePropertyChange(ICON_PATH, oldPath, path);
        // Icons are compared by identity. loadIcon makes a new ImageIcon on every call, so setting
        // the same existing path fires ICON again; only two nulls fire nothing.
        if (oldIcon != icon) {
            changeSupport.firePropertyChange(ICON, oldIcon, icon);
        }
    }

    /**
     * @return the icon of the checker, or null
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * @return the name given by the user, or null
     */
    public String getCustomName() {
        return customName;
    }

    /**
     * Sets the name given by the user to this configured checker.
     *
     * @param newname the name, or null for none
     */
    public void setCustomName(final String newname) {
        String old = getCustomName();
        this.customName = newname;
        // Setting null while the name is already null still fires an event, since
        // PropertyChangeSupport skips only equal non-null values.
        changeSupport.firePropertyChange(CUSTOM_NAME, old, newname);
    }

    /**
     * @return the severity of the problems found by the checker
     */
    public CheckerSeverity getSeverity() {
        return severity;
    }

    /**
     * @return whether the results of the checker are fixed
     */
    public FixMode getFixMode() {
        return fixMode;
    }

    /**
     * Sets whether the results of the checker are fixed.
     *
     * @param mode the fix mode
     */
    public void setFixMode(final FixMode mode) {
        FixMode old = getFixMode();
        this.fixMode = mode;
        // Enum constants compare equal only to themselves, so setting the current mode again fires
        // nothing.
        changeSupport.firePropertyChange(FIX_MODE, old, mode);
    }

    /**
     * @return the class name of the fixer of the checker's results, or null
     */
    public String getFixerClassName() {
        return fixerClassName;
    }

    /**
     * Sets the class name of the fixer of the checker's results.
     *
     * @param className the fully qualified class name, or null to let the runner choose
     */
    public void setFixerClassName(final String className) {
        String old = getFixerClassName();
        this.fixerClassName = className;
        changeSupport.firePropertyChange(FIXER_CLASS_NAME, old, className);
    }

    /**
     * @return string tokens of the checker for processing when it is named in an action string.
     */
    public String[] getActionStringTokens() {
        // The array itself is returned, not a copy, so changing its elements changes this
        // descriptor's tokens.
        return actionStringTokens;
    }

    /**
     * Listeners are held by changeSupport, which clone replaces, so a clone starts with no
     * listeners.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * A named listener gets only events of that property name. A listener on ICON_PATH does not
     * get ICON, which is fired as a separate event.
     */
    public void addPropertyChangeListener(final String propertyName,
                                          final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final String propertyName,
                                             final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Must use the same fields as equals. Arrays.hashCode hashes the tokens by content, matching
     * Arrays.equals there.
     */
    @Override
    public int hashCode() {
        // The icon is left out: it follows iconPath, and icons have no value equality.
        return Objects.hash(name, localMenuName, description, helpText, noErrorMessage, oneErrorMessage,
            moreErrorMessage, editorClassName, iconPath, customName, severity, fixMode, fixerClassName,
            Arrays.hashCode(actionStringTokens));
    }

    /**
     * resourceClass, icon and listeners are left out, so the descriptors of two checker classes
     * with identical annotations are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof keeps equals symmetric when a subclass is compared with
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StructureCheckerDescriptor other = (StructureCheckerDescriptor) obj;
        return Objects.equals(name, other.name)
            && Objects.equals(localMenuName, other.localMenuName)
            && Objects.equals(description, other.description)
            && Objects.equals(helpText, other.helpText)
            && Objects.equals(noErrorMessage, other.noErrorMessage)
            && Objects.equals(oneErrorMessage, other.oneErrorMessage)
            && Objects.equals(moreErrorMessage, other.moreErrorMessage)
            && Objects.equals(editorClassName, other.editorClassName)
            && Objects.equals(iconPath, other.iconPath)
            && Objects.equals(customName, other.customName)
            && severity == other.severity
            && fixMode == other.fixMode
            && Objects.equals(fixerClassName, other.fixerClassName)
            && Arrays.equals(actionStringTokens, other.actionStringTokens);
    }

    @Override
    public String toString() {
        // hashCode is printed so that two descriptors alike in the printed fields can still be
        // told apart when they differ in the others.
        return "StructureCheckerDescriptor [getName()=" + getName()
            + ", getLocalMenuName()=" + getLocalMenuName()
            + ", getActionStringTokens()=" + Arrays.toString(getActionStringTokens())
            + ", getDescription()=" + getDescription()
            + ", getSeverity()=" + getSeverity()
            + ", getCustomName()=" + getCustomName()
            + ", getFixMode()=" + getFixMode()
            + ", getFixerClassName()=" + getFixerClassName()
            + ", getIconPath()=" + getIconPath()
            + ", hashCode()="
            + hashCode() + "]";
    }

    @Override
    public StructureCheckerDescriptor clone() throws CloneNotSupportedException {
        // super.clone is shallow: strings, enums, resourceClass and the icon object are shared
        // with the original.
        StructureCheckerDescriptor cloned = (StructureCheckerDescriptor) super.clone();
        // A fresh support object keeps listeners and event source per instance; the token array
        // is copied so editing one descriptor's tokens does not change the other's.
        cloned.changeSupport = new PropertyChangeSupport(cloned);
        if (actionStringTokens != null) {
            cloned.actionStringTokens = actionStringTokens.clone();
        }
        return cloned;
    }
}
