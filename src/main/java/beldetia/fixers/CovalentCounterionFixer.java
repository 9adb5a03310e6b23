/*
 * Breaks covalent counterion bonds into ionic form: each reported atom gets a charge, then each
 * reported bond is removed from the molecule. Charges must be set before the removal, because
 * atoms other than N, O and S take their current bond count as their charge.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.List;

/**
 * Fixes structure warning: converts covalent bonds to ionic form
 * 
 * 
 */

@Fixes(StructureCheckerErrorType.COVALENT_COUNTER_ION)
@FixerInfo(name = "Convert to Ionic Form", description = "Converts covalent counerion to ionic form.", actionStringToken = "converttoionicform")

public class CovalentCounterionFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		List<MolAtom> atoms = structureCheckerResult.getAtoms();
		for (MolAtom atom : atoms) {
			if (StructureCheckerUtility.isSpecialAtom(atom)) continue;
			// Nitrogen, oxygen and sulfur (atomic numbers 7, 8 and 16) become -1. Any other atom
			// takes its bond count, so a metal with two bonds gets +2. Special atoms are skipped.
			if (atom.getAtno() == 7 || atom.getAtno() == 8 || atom.getAtno() == 16) {
				atom.setCharge(-1);
			} else {
				atom.setCharge(atom.getBondCount());
			}
		}
		List<MolBond> bonds = structureCheckerResult.getBonds();
		for (MolBond bond : bonds) {
			structureCheckerResult.getMolecule().removeBond(bond);
		}
		return true;
	}
}
