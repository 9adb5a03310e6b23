/*
 * Removes attached data by ungrouping every data S-group of the result's molecule. The result's
 * own atom and bond lists are not consulted.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

@Fixes(StructureCheckerErrorType.ATTACHED_DATA)
@FixerInfo(description = "Removes attached data.",
		name = "Remove Attached Data",
		actionStringToken = "removeattacheddata")
public class RemoveAttachedDataFixer extends AbstractStructureFixer {

	public boolean fix(final StructureCheckerResult result) {
		Sgroup[] sgroups = result.getMolecule().getSgroupArray();
		for (int i = 0; i < sgroups.length; i++) {
			// Only data S-groups are ungrouped; S-groups of other types stay.
			if (sgroups[i] instanceof DataSgroup) {
				/* remove Sgroup. Atoms in the Sgroups will not be removed */
				result.getMolecule().ungroupSgroup(sgroups[i]);
			}
		}
		return true;
	}
}
