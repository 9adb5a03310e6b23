/*
 * Sets the CTUNSPEC value on each reported double bond and redraws the bond with a wiggly ligand
 * bond. Each bond's flags are set first while its index in the molecule is recorded. A molecule
 * with no coordinates is then cleaned. Last, each stored index is passed to
 * CleanUtil.setCTWigglyBond.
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
public class ConvertToWigglyDoubleBondFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		// The wiggly value is written under STEREO2_MASK, so only those stereo bits of each bond
		// change.
		final int wiggly = MolBond.CTUNSPEC;

		List<MolBond> bonds = structureCheckerResult.getBonds();
		if (!bonds.isEmpty()) {
			// Indices are collected because CleanUtil.setCTWigglyBond takes a bond index rather
			// than a bond object.
			int bondIndices[] = new int[bonds.size()];
			int i = 0;
			for (MolBond bond : bonds) {
				bond.setFlags(wiggly, MolBond.STEREO2_MASK);
				bondIndices[i++] = structureCheckerResult.getMolecule().indexOf(bond);
			}

			// Only a molecule of dimension 0 is cleaned before the wiggly bonds are placed; a
			// molecule that already has coordinates is left as it is.
			if (structureCheckerResult.getMolecule().getDim() == 0) {
				Cleaner.clean(structureCheckerResult.getMolecule(), 2, null);
			}

			for (i = 0; i < bondIndices.length; i++) {
				CleanUtil.setCTWigglyBond(structureCheckerResult.getMolecule(), bondIndices[i]);
			}
		}

		// Returns true also when the bond list is empty, in which case nothing is changed.
		return true;
	}
}
