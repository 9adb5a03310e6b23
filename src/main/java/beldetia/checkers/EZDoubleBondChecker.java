/*
 * Flags double bonds that the molecule itself judges able to take E or Z configuration, reporting
 * them as warnings under the action token ezdoublebond.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Detects double bonds that can be cis or trans.
 */
@CheckerInfo(
    name = "E/Z Double Bond Checker",
    localMenuName = "E/Z Double Bond",
    description = "Detects double bonds that can be cis or trans",
    noErrorMessage = "No E/Z double bond found",
    oneErrorMessage = "E/Z double bond found",
    moreErrorMessage = "E/Z double bonds found",
    actionStringToken = "ezdoublebond",
    helpText = "Checker detects double bonds which can have \"E\" or \"Z\" configuration"
)
public class EZDoubleBondChecker extends BondChecker {

    public EZDoubleBondChecker() {
        super(StructureCheckerErrorType.EZ_DOUBLE_BOND);
    }

    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        // The type test comes first and short-circuits, so isStereoDoubleBond is asked only about
        // double bonds and alone decides the E/Z question for them.
        return bond.getType() == MolBond.DOUBLE && mol.isStereoDoubleBond(bond);
    }

}
