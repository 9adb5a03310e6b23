package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Detects valence properties.
<table>
<tr><td>&loz; Default valence properties</td></tr>
<tr><td>&loz; Non-default valence properties</td></tr>
<tr><td>&loz; All non-default valence properties</td></tr>
</table>
 * @see CheckerInfo
 */

@CheckerInfo(
        name = "Valence Property Checker"
        ,localMenuName = "Valence Property"
                ,description = "Detects valence properties"
                ,noErrorMessage = "No valence property found"
                ,oneErrorMessage = "valence property found"
                ,moreErrorMessage = "valence properties found"
    ,helpText = 
        "Checker detects atoms with marked default and non-default "
        + "valence properties <table>"
        + "<tr><td>&loz; Default valence properties</td></tr>"
        + "<tr><td>&loz; Non-default valence properties</td></tr>"
        + "<tr><td>&loz; All non-default valence properties</td></tr>"
        + "</table>" 
    ,actionStringToken = "valenceproperty"
                ,editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValencePropertyCheckerEditor"
                )
public class ValencePropertyChecker extends AtomChecker {

    /** property keys */
    public static final String PROPERTY_KEY_DEFAULT_VALENCE = "defaultValence";
    public static final String PROPERTY_KEY_NON_DEFAULT_VALENCE = "nonDefaultValence";
    /**
     * These two keys are used only as event names. Persistence uses the defaultValence and
     * nonDefaultValence aliases.
     */
    public static final String PROPERTY_KEY_SEARCH_DEFAULT_VALENCE = "searchDefaultValence";
    public static final String PROPERTY_KEY_SEARCH_NON_DEFAULT_VALENCE = "searchNonDefaultValence";

    /**
     * Default valence properties property.
     */
    @Persistent(alias = PROPERTY_KEY_DEFAULT_VALENCE)
    private boolean searchDefaultValence = true;

    /**
     * Non-default valence properties including all non-default values property.
     */
    @Persistent(alias = PROPERTY_KEY_NON_DEFAULT_VALENCE)
    private boolean searchNonDefaultValence = true;

    /**
     * Default constructor, do nothing.
     */
    public ValencePropertyChecker() {
        super(StructureCheckerErrorType.VALENCE_PROPERTY);
    }
    
    /**
     * Constructor to use by the persistence mechanism.
     * @param properties properties to use
     */
    public ValencePropertyChecker(Map properties) {
        super(StructureCheckerErrorType.VALENCE_PROPERTY);
        // parseBoolean(null) is false, so a missing key turns that search off. The default
        // constructor turns both on.
        this.searchDefaultValence = Boolean.parseBoolean((String)properties.get(PROPERTY_KEY_DEFAULT_VALENCE));
        this.searchNonDefaultValence = Boolean.parseBoolean((String)properties.get(PROPERTY_KEY_NON_DEFAULT_VALENCE));
        // The help writes the keys in lower case: defaultvalence, nondefaultvalence.
        this.searchDefaultValence |= Boolean.parseBoolean((String)properties.get(PROPERTY_KEY_DEFAULT_VALENCE.toLowerCase()));
        this.searchNonDefaultValence |= Boolean.parseBoolean((String)properties.get(PROPERTY_KEY_NON_DEFAULT_VALENCE.toLowerCase()));
    }

    @Override
    protected boolean check(Molecule m, MolAtom atom) {
        boolean hit = false;
        final int valProp = atom.getValenceProp();
        // -1 means the atom carries no valence property, and such an atom is never a hit.
        if (valProp != -1) {
            // atom default valence value
            final int oxState = Math.abs(MolAtom.oxstateOf(atom.getAtno(), 0));
            // With both flags on, every atom with a valence property is a hit. With both off, none
            // is.
            if(searchDefaultValence && valProp == oxState) {
                hit = true;
            }

            if (searchNonDefaultValence && valProp != oxState) {
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        ValencePropertyChecker other = (ValencePropertyChecker) o;
        return this.searchDefaultValence == other.searchDefaultValence && this.searchNonDefaultValence == other.searchNonDefaultValence;
    }

    @Override
    public int hashCode() {
        // The flags are weighted 31 and 62, so the four combinations add 0, 31, 62 or 93 and stay
        // distinct.
        return super.hashCode() + 31 * (this.searchDefaultValence ? 1 : 0) + 31 * (this.searchNonDefaultValence ? 2 : 0);
    }
    
    /**
     * Check whether atoms having default valence values are treated as errors.
     * @return <code>true</code> if default values are also treated as error, 
     *  <code>false</code> otherwise
     */
    public boolean isSearchDefaultValence() {
        return this.searchDefaultValence;
    }

    /**
     * Check whether atoms having non default valence values are treated as errors.
     * @return <code>true</code> if non default values are also treated as error, 
     *  <code>false</code> otherwise
     */
    public boolean isSearchNonDefaultValence() {
        return this.searchNonDefaultValence;
    }

    /**
     * Change search setting for default valence properties.
     *
     * @param value search setting for default valence properties
     */
    public void setSearchDefaultValence(boolean value) {
        final boolean oldValue = this.searchDefaultValence;
        this.searchDefaultValence = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_DEFAULT_VALENCE, oldValue, value);
    }

    /**
     * Change search setting for non-default valence properties.
     *
     * @param value search setting for non-default valence properties
     */
    public void setSearchNonDefaultValence(boolean value) {
        final boolean oldValue = this.searchNonDefaultValence;
        this.searchNonDefaultValence = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_NON_DEFAULT_VALENCE, oldValue, value);
    }
}
