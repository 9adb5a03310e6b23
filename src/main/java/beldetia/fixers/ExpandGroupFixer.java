/*
 * Expands abbreviated groups. For an SgroupCheckerResult, the molecule is first marked as
 * GUI-contracted and then only the listed Sgroups that are Expandable are expanded. For any other
 * result, the molecule's own expandSgroups runs and its result is returned.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.util.List;

/**
 * Fixes structure warning: expands group.
 *
 */
@Fixes({StructureCheckerErrorType.ABBREVIATED_GROUP, StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED})
@FixerInfo(name = "Expand Group", description = "Expands abbreviated groups.", actionStringToken = "expandgroup")
public class ExpandGroupFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		if (structureCheckerResult instanceof SgroupCheckerResult) {
			structureCheckerResult.getMolecule().setGUIContracted(true);
			List<Sgroup> sgroups = ((SgroupCheckerResult) structureCheckerResult).getSgroups();
			for (Sgroup sgroup : sgroups) {
				if (sgroup instanceof Expandable) {
					((Expandable) sgroup).expand(0);
				}
			}
			// Returns true even if none of the listed Sgroups was Expandable.
			return true;
		}
		return structureCheckerResult.getMolecule().expandSgroups();
	}
}
