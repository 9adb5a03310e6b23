/*
 * Recomputes atom coordinates with Cleaner: a three-dimensional error forces a 2D clean, while
 * bond angle, bond length and overlap errors are cleaned in the molecule's current dimension. The
 * fixer returns whatever Cleaner.clean returns.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

@Fixes({
    StructureCheckerErrorType.BOND_ANGLE,
    StructureCheckerErrorType.BOND_LENGTH,
    StructureCheckerErrorType.OVERLAPPING_ATOMS,
    StructureCheckerErrorType.OVERLAPPING_BONDS, StructureCheckerErrorType.THREE_DIM })
@FixerInfo(
    name = "Clean",
    description = "Recalculates all atom coordinates for two dimensional layout.",
    actionStringToken = "clean")
public class CleanFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        if (res.getErrorType() == StructureCheckerErrorType.THREE_DIM) {
            return Cleaner.clean(res.getMolecule(), 2, null);
        } else {
            return Cleaner.clean(res.getMolecule(), res.getMolecule().getDim(), null);
        }
    }
}
