/*
 * Marks double bonds as crossed, with unspecified geometry. When the result lists bonds and the
 * first is a double bond, each listed bond gets CTUNSPEC in the flag bits selected by
 * STEREO2_MASK. Otherwise, as for wiggly single bonds or an empty list, the whole molecule is
 * handed to CleanUtil.setCTCrossedBond.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

@Fixes({StructureCheckerErrorType.WIGGLY, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND })
@FixerInfo(name = "Convert to Crossed Double Bond",
        description = "Converts unspecified double bond representation from bonded ligand symbol to crossed double bond.",
        actionStringToken = "converttocrosseddoublebond")
public class ConvertToCrossedDoubleBondFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult result) {
        List bonds = result.getBonds();
        if (!bonds.isEmpty() && ((MolBond) bonds.get(0)).getType() == MolBond.DOUBLE) {
            for (Object bond : bonds) {
                ((MolBond) bond).setFlags(MolBond.CTUNSPEC, MolBond.STEREO2_MASK);
            }
        } else {
            Molecule m = result.getMolecule();
            // A molecule without coordinates is cleaned to 2D first, so it has coordinates before
            // setCTCrossedBond runs.
            if (m.getDim() == 0) {
                Cleaner.clean(m, 2, null);
            }
            CleanUtil.setCTCrossedBond(m);
        }
        return true;
    }
}
