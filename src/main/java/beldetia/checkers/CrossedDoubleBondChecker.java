/*
 * Flags double bonds whose stereo2 flag bits equal CTUNSPEC, meaning the bond is drawn crossed
 * with cis/trans left open. These are reported as warnings under the action token
 * crosseddoublebond.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Detects crossed double bonds.
 */
@CheckerInfo(
    name = "Crossed Double Bond Checker",
    localMenuName = "Crossed Double Bond",
    description = "Detects crossed double bonds",
    noErrorMessage = "No crossed double bond found",
    oneErrorMessage = "crossed double bond found",
    moreErrorMessage = "crossed double bonds found",
    actionStringToken = "crosseddoublebond",
    helpText = "Checker detects double bonds with unspecified stereo drawn as crossed bonds"
)
public class CrossedDoubleBondChecker extends BondChecker {

    /**
     * Passes CROSSED_DOUBLE_BOND to the superclass as the error type of the problems this checker
     * reports.
     */
    public CrossedDoubleBondChecker() {
        super(StructureCheckerErrorType.CROSSED_DOUBLE_BOND);
    }

    /**
     * Masking with STEREO2_MASK first isolates the stereo2 field, so other flag bits on the bond
     * do not stop the match. A non-double bond with the same bits is never reported.
     */
    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        // CTUNSPEC in the stereo2 bits marks the cis/trans of a double bond as unspecified
        return bond.getType() == MolBond.DOUBLE && (bond.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC;
    }

}
