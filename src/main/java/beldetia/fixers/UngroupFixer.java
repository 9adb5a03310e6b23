/*
 * Expands abbreviated groups. For an S-group checker result, only the S-groups it lists are
 * ungrouped, and true comes back only if every ungroupSgroup call succeeds; an empty list gives
 * true. Any other result type falls back to ungrouping all S-groups of the molecule.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;

import java.util.List;

/**
 * Ungroups abbreviated groups.
 */
@Fixes({StructureCheckerErrorType.ABBREVIATED_GROUP, StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED,
        StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED})
@FixerInfo(name = "Ungroup", description = "Ungroups abbreviated groups.", actionStringToken = "ungroup")
public class UngroupFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult checkerResult) {
        if (checkerResult instanceof SgroupCheckerResult) {
            SgroupCheckerResult sgroupResult = (SgroupCheckerResult) checkerResult;
            boolean result = true;
            for (final Sgroup g : (List<Sgroup>) sgroupResult.getSgroups()) {
                // The call is kept outside the combined flag, so every listed group is still
                // ungrouped after an earlier one fails.
                boolean ungrouped = checkerResult.getMolecule().ungroupSgroup(g);
                result &= ungrouped;
            }
            return result;
        }
        return checkerResult.getMolecule().ungroupSgroups();
    }
}
