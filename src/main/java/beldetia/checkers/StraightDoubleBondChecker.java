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
        // getStereo2 gives 192.
        if (bond.getType() != 2
        	|| mol.getDim() <= 1
            || mol.getStereo2(bond) != 192)
        	return false;

        // Bonds whose own stereo bits 0x1c0 equal 192 are skipped.
        if ((bond.getFlags() & 0x1c0) == 192) {
        	return false;
        }

        // A neighbouring bond with bits 0x30 set means the configuration is handled there, so this
        // bond is not reported.
        if (hasFlaggedBond(bond.getAtom1()) || hasFlaggedBond(bond.getAtom2())) {
        	return false;
        }

        return true;
    }

    // true if any bond of the atom has both stereo bits 0x10 and 0x20 set
    private boolean hasFlaggedBond(MolAtom atom) {
    	for (int i = 0; i < atom.getBondCount(); i++) {
    		if ((atom.getBond(i).getFlags() & 0x30) == 48) {
    			return true;
    		}
    	}

    	return false;
    }
}

// vim:ts=4:sw=4:sts=4:et:
