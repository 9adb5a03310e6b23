/*
 * Flags every atom with a nonzero atom map number, reporting it as a warning because the
 * annotation keeps the default severity; the annotation also supplies the messages and the action
 * token atommap.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects atoms with map number.
 */
@CheckerInfo(
    name = "Atom Map Checker",
    localMenuName = "Atom Map",
    description = "Detects mapped atoms",
    noErrorMessage = "No mapped atom found",
    oneErrorMessage = "mapped atom found",
    moreErrorMessage = "mapped atoms found",
    actionStringToken = "atommap",
    helpText = "Checker detects atoms with atom map number"
)
public class AtomMapChecker extends AtomChecker {

    public AtomMapChecker() {
        super(StructureCheckerErrorType.ATOM_MAP);
    }

    /**
     * Example: an atom with map number 3 returns true and is reported, while one with 0 is not.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // map number 0 means an unmapped atom
        return atom.getAtomMap() != 0;
    }

}
