/*
 * Resets the mass number of each atom listed in the checker result to 0, which is how the isotope
 * label is dropped here. Atoms not in the list keep their mass numbers, and the method always
 * returns true.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.List;

/**
 * Fixes structure warning: converts isotope to elemental atom.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.ISOTOPE)
@FixerInfo(name = "Convert to Element", description = "Converts isotope to elemental atom.", actionStringToken = "converttoelementalform")
public class IsotopeFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		List<MolAtom> atoms = structureCheckerResult.getAtoms();
		for (MolAtom atom : atoms) {
			atom.setMassno(0);
		}
		return true;
	}
}
