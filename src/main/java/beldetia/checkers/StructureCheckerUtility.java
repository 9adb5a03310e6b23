package beldetia.checkers;

import beldetia.struc.MolAtom;

public class StructureCheckerUtility {
	
	/**
	 * Atoms with atomic numbers 130, 137 and 138 are not counted as real; every other value is.
	 */
	public static boolean isRealAtom(MolAtom atom_) {
		boolean result = true;
		switch (atom_.getAtno()) {
		case 130:
		case 137:
		case 138:
			result = false;
		}
		return result;
	}
	
	/**
	 * This set includes all three non-real values, plus 131 and 133 to 136.
	 */
	public static boolean isSpecialAtom(MolAtom atom_) {
		boolean result = false;

		switch (atom_.getAtno()) {
		case 130:
		case 131:
		case 133:
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
			result = true;
		}
		return result;
	}
}
