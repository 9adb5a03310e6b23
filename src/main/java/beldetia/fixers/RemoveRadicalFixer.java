/*
 * Sets the radical of each listed atom to zero and keeps the change only while the atom stays free
 * of valence errors.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.RADICAL)
@FixerInfo(description = "Removes radical atom.",
		name = "Remove Radical",
		actionStringToken = "removeradical")
public class RemoveRadicalFixer extends AbstractStructureFixer {

	public boolean fix(StructureCheckerResult result) {
		
		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom atom = (MolAtom) it.next();
			int originalRadical = atom.getRadical();
			atom.setRadical(0);
			atom.valenceCheck();
			if (atom.hasValenceError()) {
				// On a valence error, that atom's radical is restored and the method returns
				// false. Atoms before it stay changed, and atoms after it are untouched.
				atom.setRadical(originalRadical);
				return false;
			}
		}
		
		return true;
	}

}
