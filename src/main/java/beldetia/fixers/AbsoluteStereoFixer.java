/*
 * Clears the absolute-stereo flag on the result molecule for an invalid chiral flag error,
 * reporting success unconditionally, whatever the molecule's stereo content.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

@Fixes(StructureCheckerErrorType.INVALID_CHIRAL_FLAG)
@FixerInfo(name = "Fix Chiral Flag",
        description = "Removes the chiral flag of a non-stereo compound.",
        actionStringToken = "clearabsstereo,removeinvalidchiralflag")
public class AbsoluteStereoFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        res.getMolecule().setAbsStereo(false);
        return true;
    }
}
