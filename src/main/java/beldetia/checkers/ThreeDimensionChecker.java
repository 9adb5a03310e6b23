/*
 * Flags every atom whose z coordinate is non-zero, under the THREE_DIM error type; check judges
 * one atom of the molecule at a time.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects atoms with 3D coordinates.
 */
@CheckerInfo(
    name = "3D Checker",
    localMenuName = "3D",
    description = "Detects atoms with 3D coordinates",
    noErrorMessage = "No atom with 3D coordinates found",
    oneErrorMessage = "atom with 3D coordinates found",
    moreErrorMessage = "atoms with 3D coordinates found",
    actionStringToken = "3d",
    helpText = "Checker detects atoms with non-zero z-coordinate"
)
public class ThreeDimensionChecker extends AtomChecker {

    public ThreeDimensionChecker() {
        super(StructureCheckerErrorType.THREE_DIM);
    }

    /**
     * The test is exact, with no tolerance: any non-zero z, however small, marks the atom.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // an atom lying off the z = 0 plane has 3D coordinates
        return atom.getZ() != 0;
    }

}
