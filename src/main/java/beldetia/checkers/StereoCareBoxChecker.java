/*
 * Flags bonds that carry the stereo care flag bit, reporting them as warnings under the action
 * token stereocarebox.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Detects stereo care boxes (stereo search markers) on double bonds.
 */
@CheckerInfo(
    name = "Stereo Care Box Checker",
    localMenuName = "Stereo Care Box",
    description = "Detects stereo care boxes",
    noErrorMessage = "No stereo care box found",
    oneErrorMessage = "stereo care box found",
    moreErrorMessage = "stereo care boxes found",
    actionStringToken = "stereocarebox",
    helpText = "Checker detects stereo search markers on double bonds"
)
public class StereoCareBoxChecker extends BondChecker {

    public StereoCareBoxChecker() {
        super(StructureCheckerErrorType.STEREO_CARE_BOX);
    }

    /**
     * Only the STEREO_CARE bit is tested and the bond type is not, so a bond of any type carrying
     * the bit is reported. Other flag bits set on the bond do not affect the result.
     */
    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        return (bond.getFlags() & MolBond.STEREO_CARE) != 0;
    }

}
