/*
 * Clears the alias string of each atom in a checker result, then reports whether all of those
 * atoms pass a fresh valence check.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

@Fixes( { StructureCheckerErrorType.ALIAS, StructureCheckerErrorType.ALIAS_ATOM,
		StructureCheckerErrorType.ALIAS_GROUP, StructureCheckerErrorType.ALIAS_NONE })
@FixerInfo(description = "Removes atom alias.",
		name = "Remove Alias",
		actionStringToken = "removealias")
public class RemoveAliasFixer extends AbstractStructureFixer {

	public boolean fix(StructureCheckerResult result) {
		boolean retv = true;
		Iterator iter = result.getAtoms().iterator();		
		while (iter.hasNext()) {
			MolAtom a = (MolAtom) iter.next();
			a.setAliasstr(null);
			a.valenceCheck();
			// The &= keeps the loop running after a failing atom, so every alias is still cleared;
			// an empty atom list yields true.
			retv &= !a.hasValenceError();
		}

		return retv;
	}
}
