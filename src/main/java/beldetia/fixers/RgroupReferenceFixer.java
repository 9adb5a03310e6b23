package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tries to fix reference errors in R-group members.
 */
@Fixes({StructureCheckerErrorType.RGROUP_REFERENCE_ERROR, StructureCheckerErrorType.UNUSED_RGROUP})
@FixerInfo(name = "Fix unused R-groups", description = "Deletes unreferenced R-group definitions.", actionStringToken = "fixunusedrgroups")
public class RgroupReferenceFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(final StructureCheckerResult checkerResult) {
        // unused R-groups are simply deleted
        final Molecule molecule = checkerResult.getMolecule();
        // Molecules without R-groups are left alone but the fix still reports true.
        if (molecule instanceof RgMolecule) {
            final RgMolecule rgmol = (RgMolecule) molecule;
            int[] referencedNumbers = ExpansionUtil.getReferencedRgroupIndexes(rgmol);
            // Sorting lets the loop below walk indexes in order and collect every index that falls
            // in the gaps between referenced ones.
            Arrays.sort(referencedNumbers);
            List<MolAtom> removedAtoms = new ArrayList<MolAtom>();
            int n = -1;
            for (int ref : referencedNumbers) {
                // n is pre-incremented, so for referenced [1, 3] indexes 0 and 2 are collected and
                // 1 and 3 skipped; a duplicated reference collects nothing extra.
                while (++n < ref) {
                    collectRgroupAtoms(removedAtoms, rgmol, n);
                }
            }
            int rgc = rgmol.getRgroupCount();
            // Collects every index after the last referenced one up to the group count.
            while (++n < rgc) {
                collectRgroupAtoms(removedAtoms, rgmol, n);
            }
            // Atoms are gathered first and removed afterwards so member and atom counts do not
            // shift while being read; removal runs from the end of the list.
            for (int i = removedAtoms.size() - 1; i >= 0; i--) {
                MolAtom ma = removedAtoms.get(i);
                rgmol.removeAtom(ma);

            }
        }
        return true;
    }

    /**
     * Collect the atoms of all members of the given R-group into the given list.
     * @param removedAtoms the list to collect the atoms into
     * @param rgmol the R-group molecule
     * @param rgno the rgroup index
     */
    private static void collectRgroupAtoms(List<MolAtom> removedAtoms, RgMolecule rgmol, int rgno) {
        // Atoms of all members of the R-group are collected, which empties the whole definition.
        int mems = rgmol.getRgroupMemberCount(rgno);
        for (int i = 0; i < mems; i++) {
            Molecule rg = rgmol.getRgroupMember(rgno, i);
            int atomCount = rg.getAtomCount();
            for (int j = 0; j < atomCount; j++) {
                removedAtoms.add(rg.getAtom(j));
            }
        }
    }
}
