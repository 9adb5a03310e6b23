/*
 * Collects R-atoms of a structure according to five boolean search options, and also the R-atoms
 * inside R-group members when the structure is an RgMolecule. The options are persisted under
 * short aliases and can also be read from a string map. Getters and setters expose them, and the
 * setters fire property change events. check1 returns one result listing every selected R-atom, or
 * null when nothing is selected or every option is off.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checker class for molecules containing R-atoms
 */
@CheckerInfo(
    name = "R-atom Checker",
    localMenuName = "R-atom",
    description = "Detects molecules containing R-atoms",
    noErrorMessage = "No R-atom found",
    oneErrorMessage = "R-atom found",
    moreErrorMessage = "R-atoms found",
    actionStringToken = "ratom",
    editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RatomCheckerEditor",
    helpText = "Checker searches for R-atoms:<table>"
              + "<tr><td>&loz; All</td><td>&loz; Disconnected</td><td>&loz; Generic</td></tr>"
              + "<tr><td>&loz; Linker</td><td>&loz; Nested</td></tr></table>"
)
public class RatomChecker extends AbstractStructureChecker {
    // keys of the persisted settings
    private static final String PROPERTY_KEY_GENERIC = "generic";
    private static final String PROPERTY_KEY_NESTED = "nested";
    private static final String PROPERTY_KEY_LINKER = "linker";
    private static final String PROPERTY_KEY_DISCONNECTED = "disconnected";
    private static final String PROPERTY_KEY_ALL = "all";

    /**
     * Names used for property change events, distinct from the persistence aliases above.
     */
    public static final String PROPERTY_KEY_SEARCH_ALL = "searchAll";
    public static final String PROPERTY_KEY_SEARCH_DISCONNECTED = "searchDisconnected";
    public static final String PROPERTY_KEY_SEARCH_GENERIC = "searchGeneric";
    public static final String PROPERTY_KEY_SEARCH_LINKER = "searchLinker";
    public static final String PROPERTY_KEY_SEARCH_NESTED = "searchNested";

    /**
     * All five options default to true, so a checker made with the no-argument constructor reports
     * every R-atom.
     */
    @Persistent(alias = PROPERTY_KEY_ALL)
    private boolean searchAll = true;
    @Persistent(alias = PROPERTY_KEY_DISCONNECTED)
    private boolean searchDisconnected = true;
    @Persistent(alias = PROPERTY_KEY_GENERIC)
    private boolean searchGeneric = true;
    @Persistent(alias = PROPERTY_KEY_LINKER)
    private boolean searchLinker = true;
    @Persistent(alias = PROPERTY_KEY_NESTED)
    private boolean searchNested = true;

    public RatomChecker() {
        super(StructureCheckerErrorType.RATOM);
    }

    /**
     * Constructs an instance with the given persistent settings.
     * @param settings the settings, whose value is a <CODE>String</CODE>,
     * parsable with <CODE>Boolean.parseBoolean</CODE>
     */
    public RatomChecker(final Map settings) {
        super(StructureCheckerErrorType.RATOM);
        // Boolean.parseBoolean returns false for a missing key and for any text other than "true"
        // in any case. An empty map therefore turns every option off, and check1 then returns
        // null. A value that is not a String fails the cast.
        searchAll = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_ALL));
        searchDisconnected = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_DISCONNECTED));
        searchLinker = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_LINKER));
        searchNested = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_NESTED));
        searchGeneric = Boolean.parseBoolean((String) settings.get(PROPERTY_KEY_GENERIC));
    }

    @Override
    protected StructureCheckerResult check1(final Molecule structure) {
        // With every option off no R-atom can be selected, so the scan is skipped.
        if (!searchAll && !searchDisconnected && !searchLinker && !searchNested && !searchGeneric) {
            return null;
        }
        List atoms = new ArrayList();
        for (int i = 0; i < structure.getAtomCount(); i++) {
            MolAtom atom = structure.getAtom(i);
            // the RGROUP atomic number marks an R-atom
            if (atom.getAtno() == MolAtom.RGROUP) {
                // A top-level R-atom is selected if searchAll is on, or if it has no bonds while
                // searching disconnected, more than one bond while searching linkers, or R-group
                // number 0 while searching generic. searchNested does not apply here. Example:
                // with only searchLinker on, an R-atom with two bonds is reported and one with a
                // single bond is not.
                if (searchAll
                    || (searchDisconnected && atom.getBondCount() == 0)
                    || (searchLinker && atom.getBondCount() > 1)
                    || (searchGeneric && atom.getRgroup() == 0))
                {
                    atoms.add(atom);
                }
            }
        }
        // R-atoms inside R-group members are selected by the same tests, and also whenever
        // searchNested is on.
        if (structure instanceof RgMolecule) {
            RgMolecule mol = (RgMolecule) structure;
            for (int r = 0; r < mol.getRgroupCount(); r++) {
                for (int m = 0; m < mol.getRgroupMemberCount(r); m++) {
                    Molecule rm = mol.getRgroupMember(r, m);

                    for (int i = 0; i < rm.getAtomCount(); i++) {
                        MolAtom a = rm.getAtom(i);
                        if (a.getAtno() == MolAtom.RGROUP) {
                            if (searchAll || searchNested ||
                               (searchDisconnected && a.getBondCount() == 0)
                               || (searchLinker && a.getBondCount() > 1)
                               || (searchGeneric && a.getRgroup() == 0))
                            {
                                atoms.add(a);
                            }
                        }
                    }
                }
            }
        }

        if (!atoms.isEmpty()) {
            // The error description is built from the number of selected R-atoms, and the bond
            // list is empty.
            return new DefaultStructureCheckerResult(
                this,
                atoms, new ArrayList(), StructureCheckerErrorType.RATOM,
                structure,
                getErrorDescription(atoms.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon()
            );
        } else {
            return null;
        }
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public boolean isSearchDisconnected() {
        return searchDisconnected;
    }

    public boolean isSearchGeneric() {
        return searchGeneric;
    }

    public boolean isSearchLinker() {
        return searchLinker;
    }

    public boolean isSearchNested() {
        return searchNested;
    }

    /**
     * Each setter stores the new value before firing the change event with the old and new values,
     * so a listener that calls the getter sees the updated state.
     */
    public void setSearchAll(final boolean searchAll) {
        final boolean old = this.searchAll;
        this.searchAll = searchAll;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_ALL, old, searchAll);
    }

    public void setSearchDisconnected(final boolean searchDisconnected) {
        final boolean old = this.searchDisconnected;
        this.searchDisconnected = searchDisconnected;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_DISCONNECTED, old, searchDisconnected);
    }

    public void setSearchGeneric(final boolean searchGeneric) {
        final boolean old = this.searchGeneric;
        this.searchGeneric = searchGeneric;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_GENERIC, old, searchGeneric);
    }

    public void setSearchLinker(final boolean searchLinker) {
        final boolean old = this.searchLinker;
        this.searchLinker = searchLinker;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_LINKER, old, searchLinker);
    }

    public void setSearchNested(final boolean searchNested) {
        final boolean old = this.searchNested;
        this.searchNested = searchNested;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_NESTED, old, searchNested);
    }
}
