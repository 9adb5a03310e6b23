/*
 * Flags atoms that carry any of ten query properties, each of which can be switched on or off
 * separately. check asks the atom for each enabled property by its short key. createResult hands
 * the flagged atoms, together with the list from getEnabledKeys, to the result. equals, hashCode
 * and toString all work from the same ten flags. The no-argument constructor turns every flag on,
 * while the Map constructor turns them all off before reading the initializer. Public setters
 * report each change as a property-change event; setAllChecking and the constructors assign fields
 * without events.
 */
package beldetia.checkers;

import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks if an atom has query properties. The query properties checked by this
 * class are:
 * 	
 *  - hydrogen count		<code>H</code>
 *  - connection count 		<code>X</code>
 *  - explicit connection count <code>D</code>
 *  - ring count			<code>R</code>
 *  - implicit hydrogen count	<code>h</code>
 *  - smallest ring size		<code>r</code>
 *  - aromaticity			<code>a</code>
 *  - substitution count		<code>s</code>
 *  - unsaturation			<code>u</code>
 *  - ring bond count		<code>rb</code>
 *
 */
@CheckerInfo (
        name = "Atom Query Property Checker",
        localMenuName = "Atom Query Property",
        description = "Detects atoms having query properties",
        noErrorMessage = "No atom query property found",
        oneErrorMessage = "atom query property found",
        moreErrorMessage = "atom query properties found",
        actionStringToken = "atomqueryproperty",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomQueryPropertyCheckerEditor",
        helpText = "Checker detects atoms with any of the following selected query properties:<table><tr><td>&loz; Hydrogen Count</td><td>&loz; Connection Count</td><td>&loz; Ring Bond Count</td></tr><tr><td>&loz; Ring Count</td><td>&loz; Implicit Hydrogen Count</td><td>&loz; Smallest Ring Size</td></tr> <tr><td>&loz; Aromaticity</td><td>&loz; Substitution Count</td><td>&loz; Unsaturation</td></tr> <tr><td>&loz; Explicit Connection Count</td></tr></table>"
)
public class AtomQueryPropertyChecker extends AtomChecker {

    // Long property names: these are the persistence aliases of the flag fields and the first set
    // of keys read by the Map constructor.
    public static final String PROPERTY_KEY_HYDROGEN_COUNT = "hydrogenCount";
    public static final String PROPERTY_KEY_CONNECTION_COUNT = "connectionCount";
    public static final String PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT = "explicitConnectionCount";
    public static final String PROPERTY_KEY_RING_COUNT = "ringCount";
    public static final String PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT = "implicitHydrogenCount";
    public static final String PROPERTY_KEY_SMALLEST_RING_SIZE = "smallestRingSize";
    public static final String PROPERTY_KEY_AROMATCITY = "aromaticity";
    public static final String PROPERTY_KEY_SUBSTITUTION_COUNT = "substitutionCount";
    public static final String PROPERTY_KEY_UNSATURATION = "unsaturation";
    public static final String PROPERTY_KEY_RING_BOND_COUNT = "ringBondCount";
    // Event names fired by the setters. They differ from the names above, so a listener for
    // hydrogen changes must match "hydrogenCountChecking", not "hydrogenCount"; listeners must use
    // these strings exactly as written.
    public static final String PROPERTY_KEY_AROMATICITY_CHECKING = "aromaticityChecking";
    public static final String PROPERTY_KEY_CONNECTION_COUNT_CHECKING = "conncetionCountChecking";
    public static final String PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT_CHECKING = "explicitConnectionCountChecking";
    public static final String PROPERTY_KEY_HYDROGEN_COUNT_CHECKING = "hydrogenCountChecking";
    public static final String PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT_CHECKING = "implicitHydrogenCountChecking";
    public static final String PROPERTY_KEY_RING_BOND_COUNT_CHECKING = "ringBondCountChecking";
    public static final String PROPERTY_KEY_RING_COUNT_CHECKING = "ringCountChecking";
    public static final String PROPERTY_KEY_SMALLEST_RING_SIZE_CHECKING = "smallestRingSizeChecking";
    public static final String PROPERTY_KEY_SUBSTITUTION_COUNT_CHECKING = "substitutionCountChecing";
    public static final String PROPERTY_KEY_UNSATURATION_CHECKING = "unsaturationChecking";


    // Short query-property keys. They are passed to getQProp, also accepted as Map keys, and
    // returned by getEnabledKeys. Case matters, so "H" and "h", or "R" and "r", select different
    // properties.
    private static final String KEY_HYDROGEN_COUNT = "H";
    private static final String KEY_CONNECTION_COUNT = "X";
    private static final String KEY_EXPLICIT_CONNECTION_COUNT = "D";
    private static final String KEY_RING_COUNT = "R";
    private static final String KEY_IMPLICIT_HYDROGEN_COUNT = "h";
    private static final String KEY_SMALLEST_RING_SIZE = "r";
    private static final String KEY_AROMATICITY = "a";
    private static final String KEY_SUBSTITUTION_COUNT = "s";
    private static final String KEY_UNSATURATION = "u";
    private static final String KEY_RING_BOND_COUNT = "rb";

    // Each flag enables one query property; the alias ties its persisted value to the matching
    // long name above.
    @Persistent (alias = PROPERTY_KEY_HYDROGEN_COUNT)
    private boolean hydrogenCountChecking;
    @Persistent (alias = PROPERTY_KEY_CONNECTION_COUNT)
    private boolean connectionCountChecking;
    @Persistent (alias = PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT)
    private boolean explicitConnectionCountChecking;
    @Persistent (alias = PROPERTY_KEY_RING_COUNT)
    private boolean ringCountChecking;
    @Persistent (alias = PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT)
    private boolean implicitHydrogenCountChecking;
    @Persistent (alias = PROPERTY_KEY_SMALLEST_RING_SIZE)
    private boolean smallestRingSizeChecking;
    @Persistent (alias = PROPERTY_KEY_AROMATCITY)
    private boolean aromaticityChecking;
    @Persistent (alias = PROPERTY_KEY_SUBSTITUTION_COUNT)
    private boolean substitutionCountChecking;
    @Persistent (alias = PROPERTY_KEY_UNSATURATION)
    private boolean unsaturationChecking;
    @Persistent (alias = PROPERTY_KEY_RING_BOND_COUNT)
    private boolean ringBondCountChecking;


    // With no configuration, every one of the ten properties is checked.
    public AtomQueryPropertyChecker() {
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        this.setAllChecking(true);
    }

    // Sets each flag directly from its argument. The argument order follows the field order, so
    // swapping two arguments silently swaps two checks.
    private AtomQueryPropertyChecker(
            boolean hydrogenCountChecking,
            boolean connectionCountChecking,
            boolean explicitConnectionCountChecking,
            boolean ringCountChecking,
            boolean implicitHydrogenCountChecking,
            boolean smallestRingSizeChecking,
            boolean aromaticityChecking,
            boolean substitutionCountChecking,
            boolean unsaturationChecking,
            boolean ringBondCountChecking
    ) {
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        this.hydrogenCountChecking = hydrogenCountChecking;
        this.connectionCountChecking = connectionCountChecking;
        this.explicitConnectionCountChecking = explicitConnectionCountChecking;
        this.ringCountChecking = ringCountChecking;
        this.implicitHydrogenCountChecking = implicitHydrogenCountChecking;
        this.smallestRingSizeChecking = smallestRingSizeChecking;
        this.aromaticityChecking = aromaticityChecking;
        this.substitutionCountChecking = substitutionCountChecking;
        this.unsaturationChecking = unsaturationChecking;
        this.ringBondCountChecking = ringBondCountChecking;
    }

    // All flags start false. A flag becomes true when its long name or its short key maps to a
    // string that Boolean.parseBoolean accepts, which is "true" in any letter case. A missing key
    // yields null and leaves that source false. A value that is not a String fails the cast with a
    // ClassCastException.
    public AtomQueryPropertyChecker(Map initializer) {
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        this.setAllChecking(false);
        // Long names are read first and short keys are then ORed in, so neither source can turn
        // off a flag the other turned on. For example, {hydrogenCount=TRUE, a=true, X=yes} enables
        // only hydrogen count and aromaticity.
        this.hydrogenCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_HYDROGEN_COUNT));
        this.connectionCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_CONNECTION_COUNT));
        this.explicitConnectionCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT));
        this.ringCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_RING_COUNT));
        this.implicitHydrogenCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT));
        this.smallestRingSizeChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_SMALLEST_RING_SIZE));
        this.aromaticityChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_AROMATCITY));
        this.substitutionCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_SUBSTITUTION_COUNT));
        this.unsaturationChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_UNSATURATION));
        this.ringBondCountChecking = Boolean.parseBoolean((String)initializer.get(PROPERTY_KEY_RING_BOND_COUNT));
        // The help's names (H, X, D, ...), the query property keys themselves, are read too.
        this.hydrogenCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_HYDROGEN_COUNT));
        this.connectionCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_CONNECTION_COUNT));
        this.explicitConnectionCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_EXPLICIT_CONNECTION_COUNT));
        this.ringCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_RING_COUNT));
        this.implicitHydrogenCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_IMPLICIT_HYDROGEN_COUNT));
        this.smallestRingSizeChecking |= Boolean.parseBoolean((String)initializer.get(KEY_SMALLEST_RING_SIZE));
        this.aromaticityChecking |= Boolean.parseBoolean((String)initializer.get(KEY_AROMATICITY));
        this.substitutionCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_SUBSTITUTION_COUNT));
        this.unsaturationChecking |= Boolean.parseBoolean((String)initializer.get(KEY_UNSATURATION));
        this.ringBondCountChecking |= Boolean.parseBoolean((String)initializer.get(KEY_RING_BOND_COUNT));
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom component) {
        // hasQProps is tested first, so an atom with no query properties is rejected without ten
        // lookups. Otherwise the atom is flagged when at least one enabled property is present on
        // it, meaning getQProp returns non-null. A property that is set but not enabled is
        // ignored: an atom carrying only "rb" returns false when ringBondCountChecking is off,
        // even if every other flag is on.
        if (component.hasQProps()) {
            return
                    (this.hydrogenCountChecking && component.getQProp(KEY_HYDROGEN_COUNT) != null) ||
                    (this.connectionCountChecking && component.getQProp(KEY_CONNECTION_COUNT) != null) ||
                    (this.explicitConnectionCountChecking && component.getQProp(KEY_EXPLICIT_CONNECTION_COUNT) != null) ||
                    (this.ringCountChecking && component.getQProp(KEY_RING_COUNT) != null) ||
                    (this.implicitHydrogenCountChecking && component.getQProp(KEY_IMPLICIT_HYDROGEN_COUNT)  != null) ||
                    (this.smallestRingSizeChecking && component.getQProp(KEY_SMALLEST_RING_SIZE) != null) ||
                    (this.aromaticityChecking && component.getQProp(KEY_AROMATICITY) != null) ||
                    (this.substitutionCountChecking && component.getQProp(KEY_SUBSTITUTION_COUNT) != null) ||
                    (this.unsaturationChecking && component.getQProp(KEY_UNSATURATION) != null) ||
                    (this.ringBondCountChecking && component.getQProp(KEY_RING_BOND_COUNT) != null);
        }

        return false;
    }

    @Override
    @SuppressWarnings ( "unchecked" )
    protected StructureCheckerResult createResult(Molecule molecule, List errorComponents) {
        // No result object is created for a molecule without flagged atoms. Otherwise the result
        // gets the atoms and the keys enabled at this moment, which record what was being looked
        // for. Unlike AtomChecker's default result, it carries no bond list.
        if (errorComponents.isEmpty()) {
            return null;
        }

        return new AtomQueryPropertyCheckerResult(
                this,
                errorComponents,
                molecule,
                this.getErrorDescription(errorComponents.size()),
                this.getEnabledKeys(),
                this.getName(),
                this.getLocalMenuName(),
                this.getHelpText(),
                this.getIcon()
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // Two checkers are equal only if all ten flags match, on top of whatever super.equals
        // requires.
        AtomQueryPropertyChecker aqpcObj = (AtomQueryPropertyChecker) obj;

        return this.hydrogenCountChecking == aqpcObj.hydrogenCountChecking &&
                this.connectionCountChecking == aqpcObj.connectionCountChecking &&
                this.explicitConnectionCountChecking == aqpcObj.explicitConnectionCountChecking &&
                this.ringCountChecking == aqpcObj.ringCountChecking &&
                this.implicitHydrogenCountChecking == aqpcObj.implicitHydrogenCountChecking &&
                this.smallestRingSizeChecking == aqpcObj.smallestRingSizeChecking &&
                this.aromaticityChecking == aqpcObj.aromaticityChecking &&
                this.substitutionCountChecking == aqpcObj.substitutionCountChecking &&
                this.unsaturationChecking == aqpcObj.unsaturationChecking &&
                this.ringBondCountChecking == aqpcObj.ringBondCountChecking;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();

        // The enabled-key list encodes exactly the ten flags in a fixed order, so checkers that
        // are equal by equals hash alike. For example, with only hydrogen count and aromaticity
        // on, the list is [H, a].
        hashCode = hashCode + 31 * this.getEnabledKeys().hashCode();

        return hashCode;
    }

    /**
     * If true the component checks aromaticity.
     *
     * @return boolean value of <code>aromaticityChecking</code>
     */
    public boolean isAromaticityChecking() {
        return aromaticityChecking;
    }

    /**
     * If true the component checks connection count.
     *
     * @return boolean value of <code>connectionCountChecking</code>
     */
    public boolean isConnectionCountChecking() {
        return connectionCountChecking;
    }

    /**
     * If true the component checks explicit connection count.
     *
     * @return boolean value of <code>explicitConnectionCountChecking</code>
     */
    public boolean isExplicitConnectionCountChecking() {
        return explicitConnectionCountChecking;
    }

    /**
     * If true the component checks hydrogen count.
     *
     * @return boolean value of <code>hydrogenCountChecking</code>
     */
    public boolean isHydrogenCountChecking() {
        return hydrogenCountChecking;
    }

    /**
     * If true the component checks implicit hydrogen count.
     *
     * @return boolean value of <code>implicitHydrogenCountChecking</code>
     */
    public boolean isImplicitHydrogenCountChecking() {
        return implicitHydrogenCountChecking;
    }

    /**
     * If true the component checks ring bond count.
     *
     * @return boolean value of <code>ringBondCountChecking</code>
     */
    public boolean isRingBondCountChecking() {
        return ringBondCountChecking;
    }

    /**
     * If true the component checks ring count.
     *
     * @return boolean value of <code>ringCountChecking</code>
     */
    public boolean isRingCountChecking() {
        return ringCountChecking;
    }

    /**
     * If true the component checks smallest ring size.
     *
     * @return boolean value of <code>smallestRingSizeChecking</code>
     */
    public boolean isSmallestRingSizeChecking() {
        return smallestRingSizeChecking;
    }

    /**
     * If true the component checks substitution count.
     *
     * @return boolean value of <code>substitutionCountChecking</code>
     */
    public boolean isSubstitutionCountChecking() {
        return substitutionCountChecking;
    }

    /**
     * If true the component checks unsaturation.
     *
     * @return boolean value of <code>unsaturationChecking</code>
     */
    public boolean isUnsaturationChecking() {
        return unsaturationChecking;
    }

    /**
     * Gets the query properties that are enabled by the component.
     *
     * @return the list of query properties
     */
    private List getEnabledKeys() {
        // A new list is built on each call, ordered as the fields are declared no matter which
        // setters ran; with every flag off it is empty.
        List toReturn = new ArrayList();

        if (this.hydrogenCountChecking) {
            toReturn.add(KEY_HYDROGEN_COUNT);
        }
        if (this.connectionCountChecking) {
            toReturn.add(KEY_CONNECTION_COUNT);
        }
        if (this.explicitConnectionCountChecking) {
            toReturn.add(KEY_EXPLICIT_CONNECTION_COUNT);
        }
        if (this.ringCountChecking) {
            toReturn.add(KEY_RING_COUNT);
        }
        if (this.implicitHydrogenCountChecking) {
            toReturn.add(KEY_IMPLICIT_HYDROGEN_COUNT);
        }
        if (this.smallestRingSizeChecking) {
            toReturn.add(KEY_SMALLEST_RING_SIZE);
        }
        if (this.aromaticityChecking) {
            toReturn.add(KEY_AROMATICITY);
        }
        if (this.substitutionCountChecking) {
            toReturn.add(KEY_SUBSTITUTION_COUNT);
        }
        if (this.unsaturationChecking) {
            toReturn.add(KEY_UNSATURATION);
        }
        if (this.ringBondCountChecking) {
            toReturn.add(KEY_RING_BOND_COUNT);
        }

        return toReturn;
    }

    /**
     * @param aromaticityChecking the aromaticityChecking to set
     */
    public void setAromaticityChecking(boolean aromaticityChecking) {
        // The field is stored before the event fires, so listeners reading the checker already see
        // the new value.
        boolean oldValue = this.aromaticityChecking;
        this.aromaticityChecking = aromaticityChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_AROMATICITY_CHECKING, oldValue, aromaticityChecking);
    }

    /**
     * @param connectionCountChecking the connectionCountChecking to set
     */
    public void setConnectionCountChecking(boolean connectionCountChecking) {
        // Like the other setters, this fires under its *_CHECKING event name, not under the
        // persistence name "connectionCount".
        boolean oldValue = this.connectionCountChecking;
        this.connectionCountChecking = connectionCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_CONNECTION_COUNT_CHECKING, oldValue, connectionCountChecking);
    }

    /**
     * @param explicitConnectionCountChecking the explicitConnectionCountChecking to set
     */
    public void setExplicitConnectionCountChecking(boolean explicitConnectionCountChecking) {
        boolean oldValue = this.explicitConnectionCountChecking;
        this.explicitConnectionCountChecking = explicitConnectionCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT_CHECKING, oldValue, explicitConnectionCountChecking);
    }

    /**
     * @param hydrogenCountChecking the hydrogenCountChecking to set
     */
    public void setHydrogenCountChecking(boolean hydrogenCountChecking) {
        // This is the "H" property; the implicit hydrogen count "h" is a separate flag with its
        // own setter below.
        boolean oldValue = this.hydrogenCountChecking;
        this.hydrogenCountChecking = hydrogenCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_HYDROGEN_COUNT_CHECKING, oldValue, hydrogenCountChecking);
    }

    /**
     * @param implicitHydrogenCountChecking the implicitHydrogenCountChecking to set
     */
    public void setImplicitHydrogenCountChecking(boolean implicitHydrogenCountChecking) {
        boolean oldValue = this.implicitHydrogenCountChecking;
        this.implicitHydrogenCountChecking = implicitHydrogenCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT_CHECKING, oldValue, implicitHydrogenCountChecking);
    }

    /**
     * Sets checking option of each query property at once
     *
     * @param allChecking
     */
    private void setAllChecking(boolean allChecking) {
        // Private and called only from the two public constructors, before any caller can hold a
        // reference to register a listener. It therefore sets all ten fields in one chained
        // assignment without firing events.
        this.hydrogenCountChecking  =
                this.connectionCountChecking =
                this.explicitConnectionCountChecking =
                this.ringCountChecking =
                this.implicitHydrogenCountChecking =
                this.smallestRingSizeChecking =
                this.aromaticityChecking =
                this.substitutionCountChecking =
                this.unsaturationChecking =
                this.ringBondCountChecking = allChecking;
    }

    /**
     * @param ringBondCount the ringBondCountChecking to set
     */
    public void setRingBondCountChecking(boolean ringBondCount) {
        // The parameter is the new ringBondCountChecking value; the event fired is named
        // "ringBondCountChecking".
        boolean oldValue = this.ringBondCountChecking;
        this.ringBondCountChecking = ringBondCount;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_RING_BOND_COUNT_CHECKING, oldValue, ringBondCount);
    }

    /**
     * @param ringCountChecking the ringCountChecking to set
     */
    public void setRingCountChecking(boolean ringCountChecking) {
        boolean oldValue = this.ringCountChecking;
        this.ringCountChecking = ringCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_RING_COUNT_CHECKING, oldValue, ringCountChecking);
    }

    /**
     * @param smallestRingSizeChecking the smallestRingSizeChecking to set
     */
    public void setSmallestRingSizeChecking(boolean smallestRingSizeChecking) {
        boolean oldValue = this.smallestRingSizeChecking;
        this.smallestRingSizeChecking = smallestRingSizeChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SMALLEST_RING_SIZE_CHECKING, oldValue, smallestRingSizeChecking);
    }

    /**
     * @param substitutionCountChecking the substitutionCountChecking to set
     */
    public void setSubstitutionCountChecking(boolean substitutionCountChecking) {
        boolean oldValue = this.substitutionCountChecking;
        this.substitutionCountChecking = substitutionCountChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SUBSTITUTION_COUNT_CHECKING, oldValue, substitutionCountChecking);
    }

    /**
     * @param unsaturationChecking the unsaturationChecking to set
     */
    public void setUnsaturationChecking(boolean unsaturationChecking) {
        boolean oldValue = this.unsaturationChecking;
        this.unsaturationChecking = unsaturationChecking;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_UNSATURATION_CHECKING, oldValue, unsaturationChecking);
    }
    
    @Override
    public String toString() {
    	// List.toString already adds brackets, so with H and a enabled the text is the name
    	// followed by " [[H, a]]". With no flag enabled it ends in " [[]]".
    	return this.getName() + " [" + this.getEnabledKeys().toString() + "]"; 
    }
}
