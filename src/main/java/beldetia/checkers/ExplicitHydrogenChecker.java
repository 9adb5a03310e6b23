/*
 * Reports explicit hydrogen atoms in a molecule, limited to the kinds the user has switched on.
 * Twelve boolean switches, one per kind, are folded into a single integer bitmask that is passed
 * to Hydrogenize.getImplicitizableHList, which marks the hydrogen atoms to report. The bitmask is
 * a cached copy of the switches, so each constructor that sets switches and each setter recomputes
 * it before a check runs or listeners are told. Switches can come from a settings map, from the
 * persisted aliases or from setters. Two checkers compare equal only if their bitmasks match as
 * well as their superclass state.
 */
package beldetia.checkers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Searches for various explicit hydrogen atoms.
 *
 *
 * @see beldetia.calculations.hydrogenize.Hydrogenize
 */
@CheckerInfo(
    name = "Explicit Hydrogen Checker",
    localMenuName = "Explicit Hydrogen",
    description = "Detects various explicit hydrogens",
    noErrorMessage = "No explicit hydrogen found",
    oneErrorMessage = "explicit hydrogen found",
    moreErrorMessage = "explicit hydrogens found",
    actionStringToken = "explicith",
    editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ExplicitHydrogenCheckerEditor",
    helpText = "Checker detects the following explicit hydrogens" + 
            "<table>" + 
            	"<tr>" + 
                	"<td>&loz; Lonely</td>" + 
                	"<td>&loz; Charged</td>" + 
                	"<td>&loz; Mapped</td>" + 
                "</tr>" + 
                "<tr>" + 
                	"<td>&loz; Isotopic</td>" + 
                	"<td>&loz; Radical</td>" + 
                	"<td>&loz; Wedged</td>" + 
                "</tr>" + 
                "<tr>" + 
                	"<td>&loz; Hydrogen connected</td>" + 
                	"<td>&loz; Polymer End Group</td>" + 
                	"<td>&loz; S-group</td>" + 
                "</tr>" + 
                "<tr>" + 
                	"<td>&loz; S-group End</td>" + 
                	"<td>&loz; Valence Error</td>" + 
                	"<td>&loz; Bridgehead</td>" + 
                "</tr>" + 
            	"</table>"
)
public class ExplicitHydrogenChecker extends AbstractStructureChecker {
    /**
     * Short keys, one per hydrogen kind; they serve both as the persistence aliases of the switch
     * fields below and as the keys read by the settings-map constructor.
     */
    public static final String PROPERTY_KEY_LONELY = "lonely";
    public static final String PROPERTY_KEY_CHARGED = "charged";
    public static final String PROPERTY_KEY_MAPPED = "mapped";
    public static final String PROPERTY_KEY_ISOTOPIC = "isotopic";
    public static final String PROPERTY_KEY_RADICAL = "radical";
    public static final String PROPERTY_KEY_WEDGED = "wedged";
    public static final String PROPERTY_KEY_H_CONNECTED = "hconnected";
    public static final String PROPERTY_KEY_POLYMER_END_GROUP = "polymerendgroup";
    public static final String PROPERTY_KEY_SGROUP_END = "sgroupend";
    public static final String PROPERTY_KEY_SGROUP = "sgroup";
    public static final String PROPERTY_KEY_VALENCE_ERROR = "valenceerror";
    public static final String PROPERTY_KEY_BRIDGEHEAD = "bridgehead";
    
    /**
     * Property names used in the change events fired by the setters; they differ from the short
     * keys above, so listeners must subscribe by these names, not by the persistence aliases.
     */
    public static final String PROPERTY_KEY_SEARCH_CHARGED = "searchCharged";
    public static final String PROPERTY_KEY_SEARCH_ISOTOPIC = "searchIsotopic";
    public static final String PROPERTY_KEY_SEARCH_LONELY = "searchLonely";
    public static final String PROPERTY_KEY_SEARCH_MAPPED = "searchMapped";
    public static final String PROPERTY_KEY_SEARCH_RADICAL = "searchRadical";
    public static final String PROPERTY_KEY_SEARCH_WEDGED = "searchWedged";
    public static final String PROPERTY_KEY_SEARCH_H_CONNECTED = "searchHconnected";
    public static final String PROPERTY_KEY_SEARCH_POLYMER_END_GROUP = "searchPolymerendgroup";
    public static final String PROPERTY_KEY_SEARCH_SGROUP_END = "searchSgroupend";
    public static final String PROPERTY_KEY_SEARCH_SGROUP = "searchSgroup";
    public static final String PROPERTY_KEY_SEARCH_VALENCE_ERROR = "searchValenceerror";
    public static final String PROPERTY_KEY_SEARCH_BRIDGEHEAD = "searchBridgehead";
    
    /**
     * Each switch defaults to false, so a checker built with the no-argument constructor searches
     * for no kind and its bitmask is zero.
     */
    @Persistent(alias = PROPERTY_KEY_LONELY)
    private boolean searchLonely = false;
    @Persistent(alias = PROPERTY_KEY_CHARGED)
    private boolean searchCharged = false;
    @Persistent(alias = PROPERTY_KEY_MAPPED)
    private boolean searchMapped = false;
    @Persistent(alias = PROPERTY_KEY_ISOTOPIC)
    private boolean searchIsotopic = false;
    @Persistent(alias = PROPERTY_KEY_RADICAL)
    private boolean searchRadical = false;
    @Persistent(alias = PROPERTY_KEY_WEDGED)
    private boolean searchWedged = false;
    @Persistent(alias = PROPERTY_KEY_H_CONNECTED)
    private boolean searchHConnected = false;
    @Persistent(alias = PROPERTY_KEY_POLYMER_END_GROUP)
    private boolean searchPolymerEndGroup = false;
    @Persistent(alias = PROPERTY_KEY_SGROUP_END)
    private boolean searchSgroupEnd = false;
    @Persistent(alias = PROPERTY_KEY_SGROUP)
    private boolean searchSgroup = false;
    @Persistent(alias = PROPERTY_KEY_VALENCE_ERROR)
    private boolean searchValenceError = false;
    @Persistent(alias = PROPERTY_KEY_BRIDGEHEAD)
    private boolean searchBridgehead = false;
    
    
    /**
     * Bitmask handed to Hydrogenize, holding one bit per enabled switch; it is only correct while
     * it is rebuilt after every switch change.
     */
    private int implicitizeFlag;

    /**
     * Create a checker with default configuration.
     */
    public ExplicitHydrogenChecker() {
        // updateImplicitizeFlag is not called here; the field default of 0 already matches the
        // all-false switches.
        super(StructureCheckerErrorType.EXPLICIT_H);
    }

    /**
     * Creates an instance of <code>ExplicitHydrogenChecker</code> with the given properties.
     *
     * @param searchLonely          a <code>Lonely</code> search is run if necessary.
     * @param searchCharged         a <code>Charged</code> search is run if necessary.
     * @param searchMapped          a <code>Mapped</code> search is run if necessary.
     * @param searchIsotopic        a <code>Isotopic</code> search is run if necessary.
     * @param searchRadical         a <code>Radical</code> search is run if necessary.
     * @param searchWedged          a <code>Wedged</code> search is run if necessary.
     */
    private ExplicitHydrogenChecker(final boolean searchLonely, final boolean searchCharged,
                                    final boolean searchMapped, final boolean searchIsotopic,
                                    final boolean searchRadical, boolean searchWedged) {
        // Sets only six of the twelve switches; the other six keep their false defaults.
        super(StructureCheckerErrorType.EXPLICIT_H);
        this.searchLonely = searchLonely;
        this.searchCharged = searchCharged;
        this.searchMapped = searchMapped;
        this.searchIsotopic = searchIsotopic;
        this.searchRadical = searchRadical;
        this.searchWedged = searchWedged;

        // Needed because the switches were written directly rather than through the setters.
        updateImplicitizeFlag();
    }
    
    /**
     * Builds a checker from string settings keyed by the short property keys.
     */
    public ExplicitHydrogenChecker(final Map settings) {
        this();
        // Boolean.parseBoolean gives false for a missing key (null) and for any text other than a
        // case-insensitive "true", so a value such as "yes" leaves the switch off; a non-String
        // value makes the cast throw ClassCastException.
        searchLonely = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_LONELY));
        searchCharged = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_CHARGED));
        searchMapped = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_MAPPED));
        searchIsotopic = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_ISOTOPIC));
        searchRadical = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_RADICAL));
        searchWedged = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_WEDGED));
        searchHConnected = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_H_CONNECTED));
        searchPolymerEndGroup = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_POLYMER_END_GROUP));
        searchSgroupEnd = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_SGROUP_END));
        searchSgroup = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_SGROUP));
        searchValenceError = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_VALENCE_ERROR));
        searchBridgehead = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_BRIDGEHEAD));
        
        // The switches were assigned directly, so the bitmask is rebuilt once at the end.
        updateImplicitizeFlag();
    }

    /**
     * Update the flags that represent the different explicit hydrogen types.
     */
    private void updateImplicitizeFlag() {
        // Starts from zero and ORs in a distinct bit for each enabled switch, so the order of the
        // tests does not change the result. The bits do not follow the order of the tests:
        // isotopic takes 2 and mapped 0x10. Example: with only lonely and charged on, mask = 1 | 4
        // = 5; turning wedged on as well gives 5 | 0x20 = 0x25 (37).
        int mask = 0;
        if (searchLonely) {
            mask |= 1;
        }
        if (searchCharged) {
            mask |= 4;
        }
        if (searchMapped) {
            mask |= 0x10;
        }
        if (searchIsotopic) {

            mask |= 2;
        }
        if (searchRadical) {
            mask |= 8;
        }
        if (searchWedged) {
            mask |= 0x20;
        }
        if (searchHConnected) {
            mask |= 0x40; 
        }
        if (searchPolymerEndGroup) {
            mask |= 0x100;
        }
        if (searchSgroupEnd) { 
            mask |= 0x200;
        }
        // S-group takes 0x800 and valence error 0x400, again out of test order; every switch owns
        // a different bit, so equal masks mean equal switch settings.
        if (searchSgroup) {
            mask |= 0x800;
        }
        if (searchValenceError) {
            mask |= 0x400;
        }
        if (searchBridgehead) {
            mask |= 0x1000;
        }
        
        // Built in a local and stored with one assignment, so the field changes only once per
        // rebuild.
        implicitizeFlag = mask;
    }
    
    /**
     * Tells whether a <code>Lonely</code>hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Lonely</code> H atoms should be searched.
     */
    public boolean isSearchLonely() {
        return searchLonely;
    }

    /**
     * Tells whether a <code>Charged</code>hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Charged</code> H atoms should be searched.
     */
    public boolean isSearchCharged() {
        return searchCharged;
    }

    /**
     * Tells whether a <code>Mapped</code> hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Mapped</code> H atoms should be searched.
     */
    public boolean isSearchMapped() {
        return searchMapped;
    }

    /**
     * Tells whether a <code>Isotopic</code>hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Isotopic</code> H atoms should be searched.
     */
    public boolean isSearchIsotopic() {
        return searchIsotopic;
    }

    /**
     * Tells whether a <code>Radical</code>hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Radical</code> H atoms should be searched.
     */
    public boolean isSearchRadical() {
        return searchRadical;
    }

    /**
     * Tells whether a <code>Wedged</code>hydrogen should be searched in the input structures.
     *
     * @return <Code>true</Code> if <code>Wedged</code> H atoms should be searched.
     */
    public boolean isSearchWedged() {
        return searchWedged;
    }
    
    /**
     * The six getters without Javadoc report the remaining switches in the same way.
     */
    public boolean isSearchHConnected() {
        return searchHConnected;
    }

    public boolean isSearchPolymerEndGroup() {
        return searchPolymerEndGroup;
    }

    public boolean isSearchSgroupEnd() {
        return searchSgroupEnd;
    }

    public boolean isSearchSgroup() {
        return searchSgroup;
    }

    public boolean isSearchValenceError() {
        return searchValenceError;
    }

    public boolean isSearchBridgehead() {
        return searchBridgehead;
    }

    /**
     * Each setter stores the new value, rebuilds the bitmask, then fires a change event with the
     * old and new values; rebuilding first means a listener that reads the checker or runs a check
     * sees the new mask.
     */
    public void setSearchLonely(final boolean val) {
        final boolean old = searchLonely;
        searchLonely = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_LONELY, old, val);
    }

    public void setSearchCharged(final boolean val) {
        final boolean old = searchCharged;
        searchCharged = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_CHARGED, old, val);
    }

    public void setSearchMapped(final boolean val) {
        final boolean old = searchMapped;
        searchMapped = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_MAPPED, old, val);
    }

    public void setSearchIsotopic(final boolean val) {
        final boolean old = searchIsotopic;
        searchIsotopic = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_ISOTOPIC, old, val);
    }

    public void setSearchRadical(final boolean val) {
        final boolean old = searchRadical;
        searchRadical = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_RADICAL, old, val);
    }

    public void setSearchWedged(final boolean val) {
        final boolean old = searchWedged;
        searchWedged = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_WEDGED, old, val);
    }

    /**
     * The setters for the switches beyond the first six follow the same store, rebuild, notify
     * order.
     */
    public void setSearchHConnected(final boolean val) {
        final boolean old = searchHConnected;
        searchHConnected = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_H_CONNECTED, old, val);
    }    

    public void setSearchPolymerEndGroup(final boolean val) {
        final boolean old = searchPolymerEndGroup;
        searchPolymerEndGroup = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_POLYMER_END_GROUP, old, val);
    }    

    public void setSearchSgroupEnd(final boolean val) {
        final boolean old = searchSgroupEnd;
        searchSgroupEnd = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_SGROUP_END, old, val);
    }    

    public void setSearchSgroup(final boolean val) {
        final boolean old = searchSgroup;
        searchSgroup = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_SGROUP, old, val);
    }
    
    public void setSearchValenceError(final boolean val) {
        final boolean old = searchValenceError;
        searchValenceError = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_VALENCE_ERROR, old, val);
    }
    
    public void setSearchBridgehead(final boolean val) {
        final boolean old = searchBridgehead;
        searchBridgehead = val;
        updateImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_BRIDGEHEAD, old, val);
    }
    
    /**
     * Checks the input structure for explicit hydrogen atoms.
     *
     * @param mol input structure to be checked
     * @return The result object with the found hydrogens.
     */
    @Override
    protected StructureCheckerResult check1(final Molecule mol) {
        // The array is read below by atom position in mol, with true marking an atom to report
        // under the current mask.
        boolean[] implicitizable = Hydrogenize.getImplicitizableHList(mol, implicitizeFlag);
        final List<MolAtom> hList = new ArrayList<>();
        // Maps each marked index back to its atom, keeping atom order.
        for (int i = 0; i < implicitizable.length; i++) {
            if (implicitizable[i]) {
                hList.add(mol.getAtom(i));
            }
        }

        // Null means nothing was found. Otherwise the result carries the found hydrogens, an empty
        // second atom list, error text built from the hit count, the bitmask in use, and the
        // checker's name, menu name, help text and icon.
        return hList.isEmpty() ? null :
                new ExplicitHydrogenResult(this, hList, new ArrayList<MolAtom>(), mol,
                                           getErrorDescription(hList.size()), implicitizeFlag, getName(),
                        getLocalMenuName(), getHelpText(), getIcon());
    }
    
    /**
     * Adds the bitmask to the superclass comparison; the cast is reached only after super.equals
     * returns true. Because each switch owns its own bit, two checkers with the same enabled kinds
     * compare equal even if they were configured by different routes.
     */
    @Override
    public boolean equals(final Object other) {
    	if (!super.equals(other)) {
    		return false;
    	}
    	return implicitizeFlag == ((ExplicitHydrogenChecker) other).implicitizeFlag;
    }
    
    /**
     * Adds 31 times the bitmask to the superclass hash, matching the extra test in equals; for
     * example, a mask of 5 adds 155.
     */
    @Override
    public int hashCode() {
    	return super.hashCode() + 31 * implicitizeFlag; 
    }
}
