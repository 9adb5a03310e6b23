/*
 * Turns on the absolute-stereo flag of the result molecule for an absent chiral flag error,
 * returning true in every case.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

@Fixes(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG)
@FixerInfo(name = "Add Chiral Flag",
        description = "Adds chiral flag to the molecule.",
        actionStringToken = "addchiralflag")
public class AddChiralFlagFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        res.getMolecule().setAbsStereo(true);
        return true;
    }
}
