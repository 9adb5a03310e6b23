/*
 * Turns each bond listed in the checker result into a plain single bond and clears its stereo
 * flags under STEREO1_MASK, editing the bonds in place inside their molecule.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import java.util.List;

/**
 * Fixes structure warning: sets wiggly bond to single.
 * 
 * 
 */
@Fixes({StructureCheckerErrorType.WIGGLY_BOND_TETRAHEDRAL, StructureCheckerErrorType.QUERY_BOND})
@FixerInfo(name = "Convert to Single Bond", description = "Converts to a single bond", actionStringToken = "converttosingle,converttosinglebond")
public class ConvertToSingleBondFixer extends AbstractStructureFixer {

	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		List<MolBond> bonds = structureCheckerResult.getBonds();
		for (MolBond bond : bonds) {
			bond.setType(MolBond.SINGLE);
			// clears the stereo flags of the bond
			bond.setFlags(0, MolBond.STEREO1_MASK);
		}
		// Success is reported in every case, including when the result lists no bonds.
		return true;
	}
}
