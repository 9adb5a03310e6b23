package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects unspecified double bonds represented by wiggly bonded ligands.
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Wiggly Double Bond Checker"
        ,localMenuName = "Wiggly Double Bond"
                ,description = "Detects unspecified double bonds represented by wiggly bonded ligands"
                ,noErrorMessage = "No wiggly double bond found"
                ,oneErrorMessage = "wiggly double bond found"
                ,moreErrorMessage = "wiggly double bonds found"
    ,helpText = "Checker detects wiggly double bonds (molecules with unknown or unspecified substituent configuration)"
    ,actionStringToken = "wigglydoublebond"
)
public class WigglyDoubleBondChecker extends AbstractStructureChecker {

    /**
     * Default constructor, do nothing.
     */
    public WigglyDoubleBondChecker() {
        super(StructureCheckerErrorType.WIGGLY);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // The clone is needed because setCTCrossedBond modifies the molecule it is given.
        final Molecule cloned = mol.cloneMolecule();
        final long origGrinvCC = cloned.getGrinvCC();
        CleanUtil.setCTCrossedBond(cloned);
        // A change in getGrinvCC after the call is taken as proof that a wiggly-bond double bond
        // was rewritten.
        if (cloned.getGrinvCC() != origGrinvCC) {
            // wiggly bond found
            final List bonds = new ArrayList();
            final int bondCount = mol.getBondCount();
            // Every wiggly bond of the original is listed, not only those on double bonds. If there
            // is none, the result still returns with an empty list and a count of
            // 0.
            for (int i = 0; i < bondCount; i++) {
                final MolBond bond = mol.getBond(i);
                if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                    bonds.add(bond);
                }
            }
            return new DefaultStructureCheckerResult(this, new ArrayList(), bonds, errorType, mol, getErrorDescription(bonds.size()), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
        }
        return null;
    }
}
