/*
 * Flags atoms whose element symbol appears in a configured list of symbols, reusing AtomChecker's
 * atom iteration and result building; check is a plain membership test.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo (
        name = "Atom Type Checker",
        localMenuName = "Atom Type",
        description = "Detects atoms with the given types",
        noErrorMessage = "No atom found with the given type",
        oneErrorMessage = "atom of the given type found",
        moreErrorMessage = "atoms of the given type found",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomTypeCheckerEditor"
)
public class AtomTypeChecker extends AtomChecker {

    public static final String PROPERTY_KEY_TYPES = "types";

    // Raw list of symbol strings. It is empty by default, so a checker with no types configured
    // flags nothing.
    @Persistent
    protected List types = new ArrayList();


    // Lets a subclass keep this symbol matching while reporting a different error type.
    protected AtomTypeChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }

    public AtomTypeChecker() {
        super(StructureCheckerErrorType.ATOM_TYPE);
    }

    public AtomTypeChecker(Map initializer) {
        super(StructureCheckerErrorType.ATOM_TYPE);

        if (initializer.containsKey(PROPERTY_KEY_TYPES)) {
            final String separator = ",";
            // The value is split on commas and each part trimmed, so "C, N ,Cl" becomes [C, N,
            // Cl]. Without the key, the list stays empty.
            String[] typeSymbols = ((String)initializer.get(PROPERTY_KEY_TYPES)).split(separator);

            for (String symbol : typeSymbols) {
                this.types.add(symbol.trim());
            }
        }
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom component) {
        // List.contains compares the symbol with equals, so matching is exact and case-sensitive.
        return this.types.contains(component.getSymbol());
    }

    public List getTypes() {
        return types;
    }

    // Stores the caller's list itself rather than a copy, then fires PROPERTY_KEY_TYPES with the
    // old and new lists. Later edits to that list, or to the one returned by getTypes, change the
    // checker without any event.
    public void setTypes(List types) {
        List oldTypes = this.types;
        this.types = types;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPES, oldTypes, types);
    }
}
