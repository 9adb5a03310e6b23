/*
 * Numbers the atoms of the whole molecule with consecutive map numbers starting at 1, in atom
 * index order, skipping atoms that StructureCheckerUtility does not count as real.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Fixes structure warning: sets atom mapping in molecule.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.MISSING_ATOM_MAP)
@FixerInfo(name = "Map Atoms", description = "Maps the atoms of the structure.", actionStringToken = "mapmolecule")
public class MapMoleculeFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		Molecule molecule = structureCheckerResult.getMolecule();
		int map = 1;
		for (int i = 0; i < molecule.getAtomCount(); i++) {
			MolAtom atom = molecule.getAtom(i);
			// Skipped atoms keep any earlier map. For atoms that are real, non-real and real, the
			// maps become 1, unchanged and 2.
			if (StructureCheckerUtility.isRealAtom(atom)) {
				atom.setAtomMap(map++);
			}
		}
		return true;
	}
}
