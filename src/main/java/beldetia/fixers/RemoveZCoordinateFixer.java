/*
 * Flattens each listed atom onto the z = 0 plane by zeroing its z coordinate, leaving x and y
 * unchanged, and returns true for every input.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.THREE_DIM)
@FixerInfo(description = "Sets the z-coordinate to zero.", 
		name = "Remove Z-Coordinate",
		actionStringToken = "removezcoordinate")
public class RemoveZCoordinateFixer extends AbstractStructureFixer {

	public boolean fix(final StructureCheckerResult result) {
		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			a.setZ(0);
		}
		return true;
	}
}
