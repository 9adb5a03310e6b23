package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects star atoms.
 */
public class StarAtomChecker extends AtomChecker {
	

	public StarAtomChecker() {
		super(StructureCheckerErrorType.STAR);
	}

	@Override
	protected boolean check(Molecule m, MolAtom atom) {
		// atomic number 133 marks a star atom
		return atom.getAtno() == 133;
	}

}
