/*
 * Deletes from the result's molecule every bond listed in a checker result, and returns true for
 * every input.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.INVALID_COORD_SYSTEM)
@FixerInfo(description = "Deletes bond.",
		name = "Delete Bond",
		actionStringToken = "removebond")
public class RemoveBondFixer extends AbstractStructureFixer {

	public boolean fix(final StructureCheckerResult result) {
		/* get molecule */
		Molecule m = result.getMolecule();
		Iterator it = result.getBonds().iterator();
		while (it.hasNext()) {			
			// Each bond object from the result is removed in list order.
			m.removeBond((MolBond) it.next());
		}
		return true;
	}
}
