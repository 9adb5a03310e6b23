package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;

public class ReactionMapErrorChecker extends ReactionChecker {

	public ReactionMapErrorChecker() {
		super(StructureCheckerErrorType.INVALID_REACTION_MAP, new MissingAtomMapChecker());
	}

	@Override
	protected boolean isCorrect(StructureCheckerResult result) {
		// A component passes when at least two of its atoms are not flagged; for example 5 atoms
		// with 3 flagged leaves 2 and passes, while 4 flagged leaves 1 and fails.
		return result.getMolecule().getAtomCount() - result.getAtoms().size() >= 2;
	}

}
