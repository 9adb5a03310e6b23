/*
 * Flags reaction components with invalid atom mapping: the ReactionChecker base is given the
 * INVALID_REACTION_MAP error type and a MissingAtomMapChecker, and isCorrect decides which of the
 * resulting results count as correct.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;

@CheckerInfo(
    name = "Reaction Map Error Checker",
    localMenuName = "Reaction Map Error",
    description = "Detects reactions with invalid atom mapping",
    noErrorMessage = "No invalid atom mapping found",
    oneErrorMessage = "reaction component with invalid atom mapping found",
    moreErrorMessage = "reaction components with invalid atom mapping found",
    actionStringToken = "reactionmaperror",
    helpText = "Checker detects reactions with invalid atom mapping"
)
public class ReactionMapErrorChecker extends ReactionChecker {

	public ReactionMapErrorChecker() {
		super(StructureCheckerErrorType.INVALID_REACTION_MAP, new MissingAtomMapChecker());
	}

	@Override
	protected boolean isCorrect(StructureCheckerResult result) {
		// Correct means at least two atoms of the result's molecule are absent from the reported
		// atoms, for example 5 atoms with 3 reported gives 5 - 3 = 2, so true.
		return result.getMolecule().getAtomCount() - result.getAtoms().size() >= 2;
	}

}
