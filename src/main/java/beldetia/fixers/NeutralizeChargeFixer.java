/*
 * Sets each reported atom's charge to 0 and keeps it only if the valence check then passes;
 * otherwise the old charge is restored.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.List;

/**
 * Fixes structure warning: neutralizes molecule.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.MOLECULE_CHARGE)
@FixerInfo(name = "Neutralize", description = "Neutralizes the structure by removing the corresponding explicit hydrogens or modifying charges.", actionStringToken = "neutralize")
public class NeutralizeChargeFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		boolean fixed = true;
		List<MolAtom> atoms = structureCheckerResult.getAtoms();
		for (MolAtom atom : atoms) {
			int oldCharge = atom.getCharge();
			atom.setCharge(0);
			atom.valenceCheck();
			if (atom.hasValenceError()) {
				atom.setCharge(oldCharge);
				// The loop goes on with the other atoms, so a false result means at least one atom
				// kept its charge while others may have been neutralized.
				fixed = false;
			}
		}
		return fixed;
	}
}
