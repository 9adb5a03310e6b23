/*
 * Removes the stereo care mark from each bond listed in a checker result by masking its flag bits,
 * and returns true for any bond list.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

import java.util.Iterator;

@Fixes(StructureCheckerErrorType.STEREO_CARE_BOX)
@FixerInfo(description = "Removes stereo care box from bond", 
		name = "Remove Stereo Care Box",
		actionStringToken = "removestereocarebox")
public class RemoveStereoCareBoxFixer extends AbstractStructureFixer {

	public boolean fix(StructureCheckerResult result) {
		// The result must carry a non-null bond list, and only those bonds change.
		Iterator bondIterator = result.getBonds().iterator();
		while (bondIterator.hasNext()) {
			MolBond b = (MolBond) bondIterator.next();
			// Clears only the STEREO_CARE bit and keeps the other bond flags.
			b.setFlags(b.getFlags() & ~MolBond.STEREO_CARE);
		}

		return true;
	}

}
