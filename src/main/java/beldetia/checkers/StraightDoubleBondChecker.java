package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * This checker detects the straight double bond.
 *
 */
@CheckerInfo(
name = "Straight Double Bond Checker",
localMenuName = "Straight Double Bond",
description = "Detects straight double bonds",
noErrorMessage = "No straight double bond found",
oneErrorMessage = "straight double bond found",
moreErrorMessage = "straight double bonds found",
severity = CheckerSeverity.WARNING,
actionStringToken = "straightdoublebond",
helpText = "Checker detects if a straight double bond can be either \"E\" or \"Z\" configuration."
)
public class StraightDoubleBondChecker extends BondChecker {

    public StraightDoubleBondChecker() {
        super(StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND);
    }

    protected boolean check(Molecule mol, MolBond bond) {

        // Only double bonds in molecules with 2 or more dimensions are checked, and only when
        // getStereo2 gives CTUNSPEC.
        if (bond.getType() != MolBond.DOUBLE
        	|| mol.getDim() <= 1
            || mol.getStereo2(bond) != MolBond.CTUNSPEC)
        	return false;

        // Bonds whose own stereo bits are already CTUNSPEC are skipped.
        if ((bond.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC) {
        	return false;
        }

        // A neighbouring wavy bond means the configuration is handled there, so this
        // bond is not reported.
        if (hasWavyBond(bond.getAtom1()) || hasWavyBond(bond.getAtom2())) {
        	return false;
        }

        return true;
    }

    // true if any bond of the atom is wavy
    private boolean hasWavyBond(MolAtom atom) {
    	for (int i = 0; i < atom.getBondCount(); i++) {
    		if ((atom.getBond(i).getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
    			return true;
    		}
    	}

    	return false;
    }
}

// vim:ts=4:sw=4:sts=4:et:
