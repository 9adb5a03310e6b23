package beldetia.checkers;

import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
   Checker for abbreviated groups.<br>
   Used in structure checker plugin.<br>
**/
@CheckerInfo(
        name = "Abbreviated Group Checker",
        localMenuName = "Abbreviated Group",
        description = "Detects abbreviated groups",
        noErrorMessage = "No abbreviated group found",
        oneErrorMessage = "abbreviated group found",
        moreErrorMessage = "abbreviated groups found",
        actionStringToken = "abbrevgroup",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AbbreviatedGroupCheckerEditor",
        helpText = "Checker detects abbreviated groups in structure:"
        + "<table><tr><td>&loz; Expanded Groups</td><td>&loz; Contracted Groups</td><td>&loz; All Groups</td></tr></table>"
)
public class AbbreviatedGroupChecker extends AbstractStructureChecker {

    public static final String PROPERTY_KEY_EXPANDED = "expanded";
    public static final String PROPERTY_KEY_CONTRACTED = "contracted";
    public static final String PROPERTY_KEY_SEARCH_CONTRACTED = "searchContracted";
    public static final String PROPERTY_KEY_SEARCH_EXPANDED = "searchExpanded";
    public static final String PROPERTY_KEY_EXCLUDED = "excluded";
    public static final String PROPERTY_KEY_SEARCH_EXCLUDED = "searchExcluded";

    /**
     * Search contracted abbreviated groups.<br>
     * Can be set in structure checker widget.<br>
     * Can be set with property key in extended tokens when creating new
     * instance, it reads the property
     * {@link AbbreviatedGroupChecker#PROPERTY_KEY_CONTRACTED}
     */
    @Persistent(alias = PROPERTY_KEY_CONTRACTED)
    private boolean searchContracted = true;

    /**
     * Search expanded abbreviated groups.<br>
     * Can be set in structure checker widget.<br>
     * Can be set with property key in extended tokens when creating new
     * instance, it reads the property
     * {@link AbbreviatedGroupChecker#PROPERTY_KEY_EXPANDED}
     */
    @Persistent(alias = PROPERTY_KEY_EXPANDED)
    private boolean searchExpanded = true;

    /**
     * Excluded abbreviations.<br>
     * Can be set in structure checker widget.<br>
     * Can be set with property key in extended tokens when creating new
     * instance, it reads the property {@link AbbreviatedGroupChecker#PROPERTY_KEY_EXCLUDED}
     */
    @Persistent(alias = PROPERTY_KEY_EXCLUDED)
    private Abbreviations excluded = new Abbreviations();

    /**
     * Constructs checker with default values.<br>
     * {@link AbbreviatedGroupChecker#searchContracted} is true.<br>
     * {@link AbbreviatedGroupChecker#searchExpanded} is true.<br>
     * {@link AbbreviatedGroupChecker#excluded} is empty.<br>
     * Can be constructed with properties, see {@link AbbreviatedGroupChecker#AbbreviatedGroupChecker(Map)}<br>
     */
    public AbbreviatedGroupChecker() {
        super(StructureCheckerErrorType.ABBREVIATED_GROUP);
    }

    /**
     * Constructs checker with values coming from the given properties.<br>
     * Sets search contracted, search expanded and excluded abbreviations properties<br>
     * by the values read from the given properties.<br>
     * See {@link AbbreviatedGroupChecker#AbbreviatedGroupChecker()} for the default
     * values.<br>
     * @param properties the property map with property keys:<br>
     * <i>{@link AbbreviatedGroupChecker#PROPERTY_KEY_EXPANDED}<br>
     * {@link AbbreviatedGroupChecker#PROPERTY_KEY_CONTRACTED}<br>
     * {@link AbbreviatedGroupChecker#PROPERTY_KEY_EXCLUDED}</i><br>
     */
    public AbbreviatedGroupChecker(Map properties) {
        super(StructureCheckerErrorType.ABBREVIATED_GROUP);
        // Both flags are replaced as soon as either key is present, so a map holding only one of
        // them sets the other to false (parseBoolean of null is false).
        if (properties.containsKey(PROPERTY_KEY_CONTRACTED)
                || properties.containsKey(PROPERTY_KEY_EXPANDED)) {
            this.searchContracted =
                    Boolean.parseBoolean((String) properties.get(PROPERTY_KEY_CONTRACTED));
            this.searchExpanded =
                    Boolean.parseBoolean((String) properties.get(PROPERTY_KEY_EXPANDED));
        }
        // Abbreviations.parse returns null for malformed input such as a leading or trailing
        // comma; that null is stored here and makes isValid() return false.
        if (properties.containsKey(PROPERTY_KEY_EXCLUDED)) {
            this.excluded = Abbreviations.parse((String) properties.get(PROPERTY_KEY_EXCLUDED));
        }
    }

    /**
     * Returns whether to search for contracted groups.<br>
     * @return whether to search for contracted groups
     */
    public boolean isSearchContracted() {
        return searchContracted;
    }

    /**
     * Returns whether to search for expanded groups.<br>
     * @return whether to search for expanded groups
     */
    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    /**
     * Leaves the molecule as it is.<br>
     * @param molecule the molecule
     * @param atomMap atomMap
     * @param bondMap bondMap
     * @return the same molecule
     */
    @Override
    protected Molecule expandMolecule(Molecule molecule, Map atomMap, Map bondMap) {
        // Returns the molecule unchanged, so check() never calls convertResult and the superatom
        // S-groups stay contracted while check1 inspects them.
        return molecule;
    }

    /**
     * Does nothing,<br>
     * the checker works on result with not expanded groups.<br>
     * @param molecule orginal molecule
     * @param expanded expanded molecule
     * @param result result
     * @param atomMap atomMap
     * @param bondMap bondMap
     */
    @Override
    protected void convertResult(Molecule molecule, Molecule expanded,
            StructureCheckerResult result, Map atomMap, Map bondMap) {
    }

    /**
     * Searches the superatom S-groups of the molecule for contracted and
     * expanded abbreviated groups that are not excluded.<br>
     * @param molecule the molecule to check
     * @return the result, or null if no abbreviated group was found
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {

        // No S-groups means no abbreviated groups, so this returns early before any lists are
        // built.
        if (molecule.getSgroupCount() == 0) {
            return null;
        }
        List errorAtoms = new ArrayList();
        List expandedSgroups = new ArrayList();
        List contractedSgroups = new ArrayList();
        // The atom list of the molecule as given; collectSgroupAtoms reports only S-group atoms
        // that also appear in it.
        List atoms = Arrays.asList(molecule.getAtomArray());

        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            Sgroup sgroup = molecule.getSgroup(i);
            // An xstate above 1 is taken as contracted. Each S-group lands in at most one list
            // because the expanded branch is only an else.
            if (searchContracted
                    && sgroup instanceof SuperatomSgroup && sgroup.getXState() > 1
                    && !excluded.contains(sgroup.getSubscript())) {
                contractedSgroups.add(sgroup);
                // A contracted group is reported through its single superatom. An expanded group
                // is reported through every member atom.
                errorAtoms.add(((SuperatomSgroup) sgroup).getSuperAtom());

            } else if (searchExpanded
                    && sgroup instanceof SuperatomSgroup && sgroup.getXState() <= 1
                    && !excluded.contains(sgroup.getSubscript())) {
                expandedSgroups.add(sgroup);
                collectSgroupAtoms(errorAtoms, atoms, sgroup);
            }
        }
        if (expandedSgroups.isEmpty()
                && contractedSgroups.isEmpty()) {
            return null;
        }
        // Expanded groups come first, then contracted ones. The size of this list, not the atom
        // count, sets the error message count.
        List errorSgroups = new ArrayList(expandedSgroups);
        errorSgroups.addAll(contractedSgroups);

        // When both kinds are found, neither flag is set and resolveErrorType falls back to the
        // checker's base error type.
        boolean onlyContracted = !contractedSgroups.isEmpty() && expandedSgroups.isEmpty();
        boolean onlyExpanded = contractedSgroups.isEmpty() && !expandedSgroups.isEmpty();
        StructureCheckerErrorType newErrorType = resolveErrorType(onlyContracted, onlyExpanded);

        // Returns null if no atoms were collected even though groups were matched, for example
        // when an expanded group's atoms are not in the molecule's atom array.
        return errorAtoms.isEmpty() ? null :new SgroupCheckerResult(this, errorAtoms,
                new ArrayList(),
                newErrorType,
                molecule, getErrorDescription(errorSgroups.size()), errorSgroups, getName(),
                getLocalMenuName(), getHelpText(), getIcon());
    }

    /*
    Helper method for getting suitable error type,
    depends on whether the molecule contains any contracted and/or any expanded abbreviated groups.
     */
    private StructureCheckerErrorType resolveErrorType(boolean onlyContracted, boolean onlyExpanded) {
        StructureCheckerErrorType newErrorType;
        if (onlyContracted) {
            newErrorType = StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED;
        } else if (onlyExpanded) {
            newErrorType = StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED;
        } else {
            // Mixed result: keeps ABBREVIATED_GROUP, the type passed to the constructor.
            newErrorType = this.errorType;
        }
        return newErrorType;
    }

    /*
    * Helper method invoked on each sgroup.
    * Collects all atoms of the given sgroup that are also found in all atoms list
    * Then adds them to the result collection.
    */
    private void collectSgroupAtoms(List result, List atoms, Sgroup sgroup) {
        List<MolAtom> bracketAtoms = Arrays.asList(sgroup.getAtomArray());
        for (MolAtom bracketAtom : bracketAtoms) {
            // List.indexOf compares with equals, so this is a linear scan over all molecule atoms
            // for each bracket atom.
            int index = atoms.indexOf(bracketAtom);
            if (index != -1) {
                result.add(bracketAtom);
            }
        }
    }

    /**
     * Returns true if the given object is equal to this object.<br>
     * The two objects are equal if their expanded option and contracted options are the same.<br>
     * @param obj an <code>Object</code> to compare with this object
     * @return true if the given object is equal to this object
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is safe because super.equals already returned false for null or a different
        // runtime class.
        AbbreviatedGroupChecker other = (AbbreviatedGroupChecker) obj;
        // The excluded list is not compared, so two checkers that differ only in exclusions are
        // equal. hashCode below matches this.
        return (searchContracted == other.searchContracted) && (searchExpanded == other.searchExpanded);
    }

    /**
     * Returns a hash code value of the options and the super class of this object.<br>
     * @return a hash code value
     */
    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        // The multipliers 1 and 2 give the four flag combinations distinct offsets: 0, 31, 62 and
        // 93.
        hashCode = hashCode + 31 * (searchContracted ? 1 : 0);
        hashCode = hashCode + 31 * (searchExpanded ? 2 : 0);
        return hashCode;
    }

    /**
     * Sets whether to search for expanded groups.<br>
     * Fires property change "searchExpanded".<br>
     * @param searchExpanded sets whether to search for expanded groups
     */
    public void setSearchExpanded(boolean searchExpanded) {
        boolean old = this.searchExpanded;
        this.searchExpanded = searchExpanded;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_EXPANDED, old, searchExpanded);
    }

    /**
     * Sets whether to search for contracted groups.<br>
     * Fires property change "searchContracted".<br>
     * @param searchContracted sets whether to search for contracted groups
     */
    public void setSearchContracted(boolean searchContracted) {
        boolean old = this.searchContracted;
        this.searchContracted = searchContracted;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_CONTRACTED, old, searchContracted);
    }

    /**
     * Sets excluded abbreviations.<br>
     * Fires property changes "searchExcluded" and "VALID".<br>
     */
    public void setExcluded(Abbreviations excluded) {
        Abbreviations old = this.excluded;
        // Validity is captured before the assignment so the "VALID" event carries the old and new
        // value; passing null makes the new value false.
        boolean valid = this.isValid();
        this.excluded = excluded;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_EXCLUDED, old, excluded);
        propertyChangeSupport.firePropertyChange("VALID", valid, this.isValid());
    }

    @Override
    public boolean isValid() {
        // excluded becomes null when the property text fails to parse or setExcluded(null) is
        // called.
        return super.isValid()
                && excluded != null;
    }

    public Abbreviations getExcluded() {
        return excluded;
    }

    public static class Abbreviations {
        private List abbreviations;

        public Abbreviations() {
            this.abbreviations = new ArrayList();
        }

        /**
         * An empty string gives an empty list. A leading or trailing comma, or an empty item such
         * as "a,,b", gives null. A null string throws NullPointerException.
         */
        public static Abbreviations parse(String string) {

            Abbreviations abbreviations = new Abbreviations();

            // The help writes the list in brackets: "[Ph,COOH,Val]".
            if (string.startsWith("[") && string.endsWith("]")) {
                string = string.substring(1, string.length() - 1);
            }
            if (string.isEmpty()) {
                return abbreviations;
            }

            // This test runs before trimming, so " ,a" passes here; after trimming its first item
            // is empty, so it still returns null.
            if (string.startsWith(",") || string.endsWith(",")) {
                return null;
            }

            // Items are trimmed, so "Me, Et" yields ["Me","Et"]. Duplicates are kept.
            String[] strings = string.trim().split(",");
            for (String item : strings) {
                if (!isNonEmpty(item.trim())) {
                    return null;
                }
                abbreviations.add(item.trim());
            }
            return abbreviations;
        }

        private static boolean isNonEmpty(String string) {
            return !string.isEmpty();
        }

        /**
         * Adds an abbreviation to the list
         */
        public void add(String abbreviation) {
            abbreviations.add(abbreviation);
        }

        /**
         * Returns a copy of the list of the abbreviations.
         */
        public List getList() {
            return new ArrayList(abbreviations);
        }

        /**
         * Checks if the given abbreviation is in the list.
         */
        public boolean contains(String abbreviation) {
            return abbreviations.contains(abbreviation);
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < abbreviations.size(); i++) {
                stringBuilder.append((String) abbreviations.get(i));
                if (i < abbreviations.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Abbreviations)) {
                return false;
            }

            Abbreviations other = (Abbreviations) obj;
            // Equality ignores order: the sorted copies are equal, as hashCode hashes them.
            List copy = getList();
            List otherCopy = other.getList();
            Collections.sort(copy);
            Collections.sort(otherCopy);
            return copy.equals(otherCopy);
        }

        @Override
        public int hashCode() {
            // A sorted copy makes the hash independent of order, consistent with equals.
            List copy = getList();
            Collections.sort(copy);
            int hash = 1;
            for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
                String string = (String) iterator.next();
                hash = hash * 31 + string.hashCode();
            }
            return hash;
        }
    }
}
