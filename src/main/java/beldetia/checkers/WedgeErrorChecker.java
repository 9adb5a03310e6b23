package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Detects wedge bonds whose narrow end is not a stereo center.
 */
@CheckerInfo(
    name = "Wedge Error Checker",
    localMenuName = "Wedge Error",
    description = "Detects incorrect wedge bonds",
    noErrorMessage = "No wedge error found",
    oneErrorMessage = "wedge error found",
    moreErrorMessage = "wedge errors found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "wedge,wedgeerror",
    helpText = "Checker detects wedge bonds that do not start from an asymmetric tetrahedral stereo center"
)
public class WedgeErrorChecker extends BondChecker {

    public WedgeErrorChecker() {
        super(StructureCheckerErrorType.INVALID_WEDGE);
    }

    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        // Only wedges (UP) and hashed wedges (DOWN) of 2D drawings are checked; wiggly bonds
        // (WAVY) are left to the wiggly bond checkers.
        final int stereo = bond.getFlags() & MolBond.STEREO1_MASK;
        // Any dimension other than 2 returns false before the flags are examined, so such
        // molecules never report wedge errors.
        if (mol.getDim() != 2 || (stereo != MolBond.UP && stereo != MolBond.DOWN)) {
            return false;
        }
        // The wedge starts from its first atom: it is wrong there when it defines no parity
        // (the atom can not be tetrahedral stereo, or the wedge points the other way) or when the
        // atom has no R/S label (its ligands are not all different).
        final int index = mol.indexOf(bond.getAtom1());
        // Either test alone flags the bond. Parity is masked first so that other bits stored with
        // it do not hide a missing parity.
        return (mol.getParity(index) & MolAtom.PARITY_MASK) == 0 || mol.getChirality(index) == 0;
    }

}
