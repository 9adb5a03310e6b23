/*
 * Flags wavy bonds that touch an atom which could be a tetrahedral stereo center. StereoUtil
 * supplies the candidate atom indices, each wavy bond is tested against them, and the matching
 * bonds are reported with their count.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects molecules having wiggly bonds on tetrahedral stereo centers.
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Wiggly Bond Checker"
        ,localMenuName = "Wiggly Bond"
        ,description = "Detects molecules having wiggly bonds on tetrahedral "
                      + "stereo centers"
        ,noErrorMessage = "No wiggly bonds on tetrahedral "
                        + "stereo center found"
        ,oneErrorMessage = "wiggly bond on tetrahedral "
                         + "stereo center found"
        ,moreErrorMessage = "wiggly bonds on tetrahedral stereo "
                          + "centers found"
        ,severity = CheckerSeverity.WARNING
    ,helpText = "Checker detects molecules having wiggly bonds on tetrahedral "
                + "stereo centers"
    ,actionStringToken = "wigglybond"
)
public class WigglyBondChecker extends AbstractStructureChecker {

    /**
     * Default constructor, do nothing.
     */
    public WigglyBondChecker() {
        super(StructureCheckerErrorType.WIGGLY_BOND_TETRAHEDRAL);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // A null array means there are no candidates, so no result is returned.
        final int[] atomidx = StereoUtil.getPossibleAtomCenteredStereoAtoms(mol);
        if (atomidx == null) {
            return null;
        }
        final List bonds = new ArrayList();
        final MolBond[] molbonds = mol.getBondArray();
        for (MolBond molbond : molbonds) {
            final int bflags = molbond.getFlags();
            // Only the STEREO1 bits are compared, so other flags on the bond do not hide a wavy
            // bond.
            if ((bflags & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                for (int id : atomidx) {
                    // A bond is kept if either end is a candidate. The break means a wavy bond
                    // between candidates 3 and 5 is added only once.
                    if (mol.indexOf(molbond.getAtom1()) == id) {
                        bonds.add(molbond);
                        break;
                    } else if (mol.indexOf(molbond.getAtom2()) == id) {
                        bonds.add(molbond);
                        break;
                    }
                }
            }
        }

        if (bonds.isEmpty()) {
            return null;
        }
        // The count is the number of bonds, and the atom list is empty.
        return new DefaultStructureCheckerResult(this, new ArrayList(), bonds, errorType, mol, getErrorDescription(bonds.size()), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
    }

}
