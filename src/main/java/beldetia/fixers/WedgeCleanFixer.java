/*
 * Corrects the reported wedge bonds, then has the molecule clean its stereo layout; the result of
 * that cleaning is returned.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.List;

/**
 * Fixes stereo wedge bond layout.
 *
 */

@Fixes(StructureCheckerErrorType.INVALID_WEDGE)
@FixerInfo(name = "Clean Wedge", description = "Recalculates the layout of stereo wedge bonds.", actionStringToken = "wedgeclean")
public class WedgeCleanFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @param result StructureCheckerResult
     * @return <code>true</code> if fix is succesful
     */
    @Override
    public boolean fix(StructureCheckerResult result) {

        for (MolBond bnd : result.getBonds()) {
            // Looks up the parity of the bond's first atom by index; when none of the PARITY_MASK
            // bits are set, swap() is called on the bond.
            if ((result.getMolecule().
                    getParity(result.getMolecule().indexOf(bnd.getAtom1()))
                    & MolAtom.PARITY_MASK) == 0) {
                bnd.swap();
            }
        }

        // Runs after every swap, so the layout is computed from the corrected bonds.
        return result.getMolecule().stereoClean();
    }
}
