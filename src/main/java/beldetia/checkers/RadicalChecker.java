package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects radical atoms.
 */
@CheckerInfo(
    name = "Radical Checker",
    localMenuName = "Radical",
    description = "Detects radicals",
    noErrorMessage = "No radical found",
    oneErrorMessage = "radical found",
    moreErrorMessage = "radicals found",
    actionStringToken = "radical",
    helpText = "Checker detects radical atoms"
)
public class RadicalChecker extends AtomChecker {

    public RadicalChecker() {
        super(StructureCheckerErrorType.RADICAL);
    }

    /**
     * Every radical state is reported the same way; the checker does not tell the multiplicities
     * apart.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // any radical value other than RAD_OFF (singlet, doublet or triplet) marks a radical
        return atom.getRadical() != MolAtom.RAD_OFF;
    }

}
