/*
 * Fixes an absent chiral flag by setting the result molecule's absolute-stereo flag to true, and
 * always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

@Fixes(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG)
@FixerInfo(name = "Add Chiral Flag",
        description = "Adds chiral flag to the molecule.",
        actionStringToken = "addchiralflag")

public class AbsentChiralFlagFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {

        res.getMolecule().setAbsStereo(true);
        return true;
    }
}
