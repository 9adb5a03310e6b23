/*
 * Contracts abbreviated groups. For an S-group result, the molecule is marked as GUI-contracted
 * and each listed S-group that is Expandable is contracted, while the others are left untouched,
 * and success is always reported. Any other result contracts every S-group of the molecule and
 * returns that call's outcome.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.util.List;

@Fixes({StructureCheckerErrorType.ABBREVIATED_GROUP, StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED })
@FixerInfo(name = "Contract Group",
        description = "Contracts abbreviated groups.",
        actionStringToken = "contractgroup")
public class ContractGroupFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        if (res instanceof SgroupCheckerResult) {
            res.getMolecule().setGUIContracted(true);
            for (Sgroup sgroup : (List<Sgroup>) ((SgroupCheckerResult) res).getSgroups()) {
                if (sgroup instanceof Expandable) {
                    ((Expandable) sgroup).contract(0);
                }
            }
            return true;
         } else {
             return res.getMolecule().contractSgroups();
         }
    }
}
