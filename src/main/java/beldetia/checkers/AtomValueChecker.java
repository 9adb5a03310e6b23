package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects atoms with atom value.
 */
@CheckerInfo(
    name = "Atom Value Checker",
    localMenuName = "Atom Value",
    description = "Detects atom values",
    noErrorMessage = "No atom value found",
    oneErrorMessage = "atom value found",
    moreErrorMessage = "atom values found",
    actionStringToken = "atomvalue",
    helpText = "Checker detects atoms with atom value"
)
public class AtomValueChecker extends AtomChecker {

    public AtomValueChecker() {
        super(StructureCheckerErrorType.ATOM_VALUE);
    }

    /**
     * Null and the empty string both mean no atom value, so an atom fails only with a label of one
     * or more characters. The null test must come first, or length() would throw on an atom
     * without a label.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // the atom value is kept as the extra label of the atom
        return atom.getExtraLabel() != null && atom.getExtraLabel().length() != 0;
    }

}
