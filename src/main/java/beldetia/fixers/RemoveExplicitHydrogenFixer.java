/*
 * Converts the explicit hydrogens of the result's molecule to implicit ones. For an
 * explicit-hydrogen result, the checker's own implicitize flag is passed.
 */
package beldetia.fixers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;

@Fixes(StructureCheckerErrorType.EXPLICIT_H)
@FixerInfo(description = "Removes explicit hydrogens.",
		name = "Remove Explicit Hydrogen",
		actionStringToken = "removeexplicith")
public class RemoveExplicitHydrogenFixer extends AbstractStructureFixer {

	public boolean fix(final StructureCheckerResult result) {
		if (result instanceof ExplicitHydrogenResult) {
			Hydrogenize.convertExplicitHToImplicit(result.getMolecule(), 
					((ExplicitHydrogenResult) result).getImplicitizeFlag());
		} else {		
			// Other result types fall back to the fixed flag value 8191; the method returns true
			// either way.
			Hydrogenize.convertExplicitHToImplicit(result.getMolecule(), 8191);
		}
		
		return true;
	}
}
