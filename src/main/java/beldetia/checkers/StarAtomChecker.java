/*
 * Flags star atoms: the AtomChecker base is given the STAR error type, and check returns true for
 * an atom whose atomic number equals MolAtom.STAR.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects star atoms.
 */
@CheckerInfo(
    name = "Star Atom Checker",
    localMenuName = "Star Atom",
    description = "Detects star atoms",
    noErrorMessage = "No star atom found",
    oneErrorMessage = "star atom found",
    moreErrorMessage = "star atoms found",
    actionStringToken = "staratom",
    helpText = "Checker detects star atoms"
)
public class StarAtomChecker extends AtomChecker {
	

	public StarAtomChecker() {
		super(StructureCheckerErrorType.STAR);
	}

	@Override
	protected boolean check(Molecule m, MolAtom atom) {
		return atom.getAtno() == MolAtom.STAR;
	}

}
