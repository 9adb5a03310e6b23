/*
 * Clears the valence property of each atom listed in a checker result by setting it to -1, and
 * returns true for every input, including an empty atom list.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.VALENCE_PROPERTY)
@FixerInfo(description = "Removes valence property.", 
		name = "Remove Valence Property",
		actionStringToken = "removevalenceproperty")
public class RemoveValencePropertyFixer extends AbstractStructureFixer {

	public boolean fix(StructureCheckerResult result) {
		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			a.setValenceProp(-1);
		}
		return true;
	}

}
