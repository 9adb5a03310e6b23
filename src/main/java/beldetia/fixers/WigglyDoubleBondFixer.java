/*
 * Turns unspecified double bond drawings into crossed double bonds. When the reported bonds are
 * double bonds, their stereo flags are set directly. Otherwise the crossed bond setting is applied
 * to the whole molecule, after giving it 2D coordinates if it has none. The method reports success
 * in every case.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Fixes any double bond unspecified representation.
 *
 */
@Fixes({StructureCheckerErrorType.WIGGLY, StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND})
@FixerInfo(name = "Convert to Crossed Double Bond", description = "Converts unspecified double bond representation from bonded ligand symbol to crossed double bond.", actionStringToken = "converttocrosseddoublebond")
public class WigglyDoubleBondFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @param result Original structure ad checking result
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        // set bond representation to CT

        List<MolBond> bonds = result.getBonds();
        // Only the first reported bond's type selects the branch; an empty list takes the
        // whole-molecule path.
        if (!bonds.isEmpty() && bonds.get(0).getType() == MolBond.DOUBLE) {
            for (MolBond bond : bonds) {
                // Sets the CTUNSPEC value within the STEREO2_MASK bits and leaves the bond's other
                // flags as they were.
                bond.setFlags(MolBond.CTUNSPEC, MolBond.STEREO2_MASK); // this will set ctab crossed bond
            }
        } else {
            Molecule m = result.getMolecule();
            // A dimension of 0 means no coordinates, so the molecule is cleaned in 2 dimensions
            // before the crossed bond setting uses the layout.
            if (m.getDim() == 0) {
                Cleaner.clean(m, 2, null);
            }
            CleanUtil.setCTCrossedBond(m);
        }

        return true;
    }
}
