/*
 * Clears the atom value shown on each listed atom by setting its extra label to null, and returns
 * true for every input, including an empty atom list.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.ATOM_VALUE)
@FixerInfo(description = "Removes atom value.",
		name = "Remove Atom Value",
		actionStringToken = "removeatomvalue")
public class RemoveAtomValueFixer extends AbstractStructureFixer {

	public boolean fix(final StructureCheckerResult result) {
		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();			
			a.setExtraLabel(null);			
		}

		return true;
	}
}
