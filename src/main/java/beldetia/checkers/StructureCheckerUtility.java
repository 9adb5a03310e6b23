package beldetia.checkers;

import beldetia.struc.MolAtom;

public class StructureCheckerUtility {
	
	/**
	 * Lone pairs, multicenters and attachment points are not counted as real; every other atom is.
	 */
	public static boolean isRealAtom(MolAtom atom_) {
		boolean result = true;
		switch (atom_.getAtno()) {
		case MolAtom.LP:
		case MolAtom.MULTICENTER:
		case MolAtom.ATTACHMENT:
			result = false;
		}
		return result;
	}
	
	/**
	 * This set includes all three non-real kinds, plus atom lists, star, R-group, S-group and pseudo atoms.
	 */
	public static boolean isSpecialAtom(MolAtom atom_) {
		boolean result = false;

		switch (atom_.getAtno()) {
		case MolAtom.LP:
		case MolAtom.LIST:
		case MolAtom.STAR:
		case MolAtom.RGROUP:
		case MolAtom.SGROUP:
		case MolAtom.PSEUDO:
		case MolAtom.MULTICENTER:
		case MolAtom.ATTACHMENT:
			result = true;
		}
		return result;
	}
}
