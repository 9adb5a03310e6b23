/*
 * Turns explicit hydrogens into implicit ones through Hydrogenize.convertExplicitHToImplicit. The
 * flag comes from an ExplicitHydrogenResult when the result is of that type; otherwise the fixed
 * value 8191 is used.
 */
package beldetia.fixers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes structure warning: removes explicit hydrogens.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.EXPLICIT_H)
@FixerInfo(name = "Remove Explicit Hydrogen", description = "Removes explicit hydrogens.", actionStringToken = "removeexplicith")
public class ExplicitHydrogenFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		if (structureCheckerResult instanceof ExplicitHydrogenResult) {
			Hydrogenize.convertExplicitHToImplicit(structureCheckerResult.getMolecule(), ((ExplicitHydrogenResult) structureCheckerResult).getImplicitizeFlag());
		} else {
			Hydrogenize.convertExplicitHToImplicit(structureCheckerResult.getMolecule(), 8191);
		}
		// Nothing from the conversion is checked, so true is returned in both branches.
		return true;
	}
}
