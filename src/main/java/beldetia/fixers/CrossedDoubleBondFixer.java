/*
 * Sets the CTUNSPEC stereo value on each reported double bond and draws the bond as a wiggly
 * ligand bond. It follows the same steps as ConvertToWigglyDoubleBondFixer: flag each bond while
 * storing its index, clean a molecule without coordinates, then call CleanUtil.setCTWigglyBond for
 * each stored index. Both classes declare the same error types and action tokens.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;

import java.util.List;

/**
 * Fixes structure warning: sets crossed double bonds to wiggly bond
 * 
 * 
 */
@Fixes({StructureCheckerErrorType.CROSSED_DOUBLE_BOND, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND})
@FixerInfo(name = "Convert to Wiggly Double Bond", description = "Converts unspecified double bond representation from crossed double bond symbol to wiggly bonded ligand bond.", actionStringToken = "crossedtowiggly,converttowigglydoublebond")
public class CrossedDoubleBondFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		// The wiggly value is written under STEREO2_MASK, so other flag bits keep their values.
		final int wiggly = MolBond.CTUNSPEC;

		List<MolBond> bonds = structureCheckerResult.getBonds();
		if (!bonds.isEmpty()) {
			// The array has one slot per listed bond and is filled in list order, so slot i holds
			// the index of the i-th bond of the result.
			int bondIndices[] = new int[bonds.size()];
			int i = 0;
			for (MolBond bond : bonds) {
				bond.setFlags(wiggly, MolBond.STEREO2_MASK);
				bondIndices[i++] = structureCheckerResult.getMolecule().indexOf(bond);
			}

			// Cleaning runs only for dimension 0, and it runs before the wiggly bonds are laid
			// out.
			if (structureCheckerResult.getMolecule().getDim() == 0) {
				Cleaner.clean(structureCheckerResult.getMolecule(), 2, null);
			}

			for (i = 0; i < bondIndices.length; i++) {
				CleanUtil.setCTWigglyBond(structureCheckerResult.getMolecule(), bondIndices[i]);
			}
		}

		return true;
	}
}
