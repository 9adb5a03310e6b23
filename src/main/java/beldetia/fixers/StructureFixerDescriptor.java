package beldetia.fixers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This bean contains the properties of a structure fixer.
 */
public class StructureFixerDescriptor implements Cloneable {

    /**
     * Name property name.
     */
    public static final String NAME = "name";

    /**
     * Description property name.
     */
    public static final String DESCRIPTION = "description";

    /**
     * Priority property name.
     */
    public static final String PRIORITY = "priority";

    /**
     * The lowest priority for a structure fixer.
     */
    public static final int LOWEST_PRIORITY = -Integer.MAX_VALUE;

    /**
     * Low priority for a structure fixer.
     */
    public static final int LOW_PRIORITY = 25;

    /**
     * Default priority for a structure fixer.
     */
    public static final int DEFAULT_PRIORITY = 50;

    /**
     * High priority for a structure fixer.
     */
    public static final int HIGH_PRIORITY = 75;

    /**
     * The highest priority for a structure fixer.
     */
    public static final int HIGHEST_PRIORITY = Integer.MAX_VALUE;

    /**
     * ActionStringToken property name.
     */
    public static final String ACTIONSTRING_TOKEN = "actionStringToken";

    /**
     * This object supports bound properties.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The name of the fixer. This value should be used to represent the fixer in
     * UI components. Default value is "Unnamed".
     */
    private String name = "Unnamed";

    /**
     * The description of the fixer.
     * Default value is "No description".
     */
    private String description = "No description";

    /**
     * The tokens of the actionstring of the fixer.
     * Default value is 0-length String array.
     */
    private String[] actionStringTokens = new String[0];

    /**
     * The priority of the fixer.
     */
    private int priority = DEFAULT_PRIORITY;

    /**
     * Without a FixerInfo annotation the defaults "Unnamed", "No description", no tokens and
     * DEFAULT_PRIORITY stay.
     */
    public StructureFixerDescriptor(final Class fixerClass) throws IllegalArgumentException {
        if (fixerClass == null) {
            throw new IllegalArgumentException("Fixer class must not be null");
        }
        if (fixerClass.isAnnotationPresent(FixerInfo.class)) {
            final FixerInfo fi = (FixerInfo) fixerClass.getAnnotation(FixerInfo.class);
            name = fi.name();
            description = fi.description();
            // A comma-separated annotation value yields several tokens; no trimming is done, so
            // spaces around commas stay part of a token.
            actionStringTokens = fi.actionStringToken().split(",");
            priority = fi.priority();

        }
    }

    /**
     * @return the name of the fixer
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the fixer.
     *
     * @param newname the name
     */
    public void setName(final String newname) {
        String oldname = getName();
        this.name = newname;
        // Listeners get the event only when old and new values differ, as PropertyChangeSupport
        // skips equal non-null values.
        changeSupport.firePropertyChange(NAME, oldname, newname);
    }

    /**
     * @return the description of the fixer. It can be used as tooltip or status bar text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the fixer.
     *
     * @param newdescription the new description
     */
    public void setDescription(final String newdescription) {
        String oldDesc = getDescription();
        this.description = newdescription;
        changeSupport.firePropertyChange(DESCRIPTION, oldDesc, newdescription);
    }

    /**
     * @return the priority of the fixer.
     */
    public int getPriority() {
        return priority;
    }


    public void setPriority(final int priority) {
        int oldprio = getPriority();
        this.priority = priority;
        // Priority is boxed because PropertyChangeSupport reports old and new values as objects.
        changeSupport.firePropertyChange(PRIORITY, Integer.valueOf(oldprio), Integer.valueOf(priority));
    }

    /**
     * @return string tokens of the fixer for processing when a CleanTool is called with actionstring.
     */
    public String[] getActionStringTokens() {
        return actionStringTokens;
    }

    /**
     * Sets tokens that specify this fixer in an action string.
     *
     * @param tokens the tokens
     */
    public void setActionStringTokens(final String[] tokens) {
        String[] old = getActionStringTokens();
        this.actionStringTokens = tokens;
        // Arrays are compared by identity, so passing the same array instance after editing it
        // fires no event.
        changeSupport.firePropertyChange(ACTIONSTRING_TOKEN, old, tokens);

    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String propertyName,
                                          final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final String propertyName,
                                             final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }


    @Override
    public int hashCode() {
        // Priority is left out of the hash, matching equals, which also ignores it.
        int result = 1;
        result = 31 * result + (description == null ? 0 : description.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        if (actionStringTokens != null) {
            for (String tok : actionStringTokens) {
                // A null token inside the array would throw here.
                result = 31 * result + tok.hashCode();
            }
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StructureFixerDescriptor other = (StructureFixerDescriptor) obj;
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (actionStringTokens == null) {
            if (other.actionStringTokens != null) {
                return false;
            }
        } else {
            // A null token array on the other side throws here when this side is non-null.
            if (actionStringTokens.length != other.actionStringTokens.length) {
                return false;
            }
            for (int i = 0; i < actionStringTokens.length; i++) {
                if (!actionStringTokens[i].equals(other.actionStringTokens[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "StructureFixerDescriptor [getName()=" + getName()
            + ", getActionStringTokens()=" + getActionStringTokens()
            + ", getDescription()=" + getDescription()
            + ", hashCode()="
            + hashCode() + "]";
    }

    @Override
    public StructureFixerDescriptor clone() throws CloneNotSupportedException {
        StructureFixerDescriptor cloned = (StructureFixerDescriptor) super.clone();
        // super.clone shares the support object, which points back at the original and holds its
        // listeners; a fresh one keeps listeners and event source per instance. The token array is
        // still shared.
        cloned.changeSupport = new PropertyChangeSupport(cloned);
        return cloned;
    }
}
