/*
 * Clears the atom-atom mapping number of each atom in a checker result by setting it to 0, and
 * returns true for any list, including an empty one.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

/**
 *	Removes atom map (Atom-Atom Mapping - used in reactions).
 */
@Fixes(StructureCheckerErrorType.ATOM_MAP)
@FixerInfo(description = "Removes atom map.",
		name = "Remove Atom Map",
		actionStringToken = "removeatommap")
public class RemoveAtomMapFixer extends AbstractStructureFixer {

	public boolean fix(StructureCheckerResult result) {
		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			a.setAtomMap(0);
		}

		return true;
	}
}
