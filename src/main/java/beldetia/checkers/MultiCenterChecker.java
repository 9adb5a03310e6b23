/*
 * Flags multicenter atoms by their atomic number, reporting them as warnings under the action
 * token multicenter.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects multicenters.
 */
@CheckerInfo(
    name = "Multicenter Checker",
    localMenuName = "Multicenter",
    description = "Detects multicenters",
    noErrorMessage = "No multicenter found",
    oneErrorMessage = "multicenter found",
    moreErrorMessage = "multicenters found",
    actionStringToken = "multicenter",
    helpText = "Checker detects multicenter atoms"
)
public class MultiCenterChecker extends AtomChecker {

    public MultiCenterChecker() {
        super(StructureCheckerErrorType.MULTI_CENTER);
    }

    /**
     * Only the atomic number is compared, so neither the S-group nor the atom's bonds are examined
     * by this test.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // MULTICENTER is the atomic number of the central atom of a multicenter S-group
        return atom.getAtno() == MolAtom.MULTICENTER;
    }

}
