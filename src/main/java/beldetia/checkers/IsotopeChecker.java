/*
 * Flags atoms that carry an explicit mass number, reporting them as warnings under the action
 * token isotope.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects isotopes.
 */
@CheckerInfo(
    name = "Isotope Checker",
    localMenuName = "Isotope",
    description = "Detects isotopes",
    noErrorMessage = "No isotope found",
    oneErrorMessage = "isotope found",
    moreErrorMessage = "isotopes found",
    actionStringToken = "isotope",
    helpText = "Checker detects atoms with mass number"
)
public class IsotopeChecker extends AtomChecker {

    public IsotopeChecker() {
        super(StructureCheckerErrorType.ISOTOPE);
    }

    /**
     * Example: a carbon with mass number 13 returns true and is reported, while a carbon with mass
     * number 0 returns false.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // mass number 0 means the natural element
        return atom.getMassno() != 0;
    }

}
