/*
 * Marks an atom as overlapping when any other atom of the same molecule lies closer than 0.77 by
 * StructureCheckerHelper.distance. The check1 override skips molecules of dimension 0 or 3 before
 * the AtomChecker base applies the per-atom test.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

@CheckerInfo(
        name="Overlapping Atoms Checker",
        localMenuName="Overlapping Atoms",
        description="Detects atoms that are too close to each other",
        noErrorMessage="No overlapping atom found",
        oneErrorMessage="overlapping atom found",
        moreErrorMessage="overlapping atoms found",
        actionStringToken="overlappingatoms",
        helpText="Checker detects overlapping atoms, i.e., atoms closer than the set percentage of default atom radius"
)
public class OverlappingAtomsChecker extends AtomChecker {
    public OverlappingAtomsChecker() {
        super(StructureCheckerErrorType.OVERLAPPING_ATOMS);
    }

    protected StructureCheckerResult check1(Molecule molecule) {
        return molecule.getDim() != 0 && molecule.getDim() != 3 ? super.check1(molecule) : null;
    }

    protected boolean check(Molecule mol, MolAtom atom) {
        for(int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom atom2 = mol.getAtom(i);
            // equals excludes the atom itself; every other atom is compared, and the scan returns
            // at the first one that is too close.
            if (!atom.equals(atom2) && StructureCheckerHelper.distance(atom, atom2) < 0.77D) {
                return true;
            }
        }

        return false;
    }
}
