/*
 * Deletes the atoms of R-group definitions that no reference points to. The referenced R-group
 * indexes are sorted, and the gaps between them and after the last one are walked to gather every
 * member atom of the unreferenced groups. Those atoms are then removed.
 */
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

@Fixes({ StructureCheckerErrorType.RGROUP_REFERENCE_ERROR, StructureCheckerErrorType.UNUSED_RGROUP })
@FixerInfo(name = "Remove unreferenced R-groups", description = "Removes unreferenced R-group definitions.",
           actionStringToken = "fixunusedrgroups")
public class RemoveUnreferencedRgroupDefinitionsFixer extends AbstractStructureFixer {

    public boolean fix(StructureCheckerResult result) {
        Molecule mol = result.getMolecule();
        // A plain molecule has no R-group definitions, so nothing is removed and the result counts
        // as fixed.
        if (!(mol instanceof RgMolecule)) {
            return true;
        }

        RgMolecule rgMol = (RgMolecule) mol;

        int[] referencedRgroups = ExpansionUtil.getReferencedRgroupIndexes(rgMol);
        Arrays.sort(referencedRgroups);

        ArrayList atoms = new ArrayList();

        int idx = -1;
        for (int i = 0; i < referencedRgroups.length; i++) {
            int rg = referencedRgroups[i];
            // idx runs over the gaps. With referenced {1, 3} and five groups, this collects 0 and
            // 2 and steps past 1 and 3, and the loop below collects 4.
            while (++idx < rg) {
                collectRgroupAtoms(atoms, rgMol, idx);
            }
        }

        int n = rgMol.getRgroupCount();
        while (++idx < n) {
            collectRgroupAtoms(atoms, rgMol, idx);
        }

        // Atoms are removed in reverse of collection order.
        for (int i = atoms.size() - 1; i >= 0; --i) {
            rgMol.removeAtom((MolAtom) atoms.get(i));
        }

        return true;
    }

    private static void collectRgroupAtoms(List atoms, RgMolecule mol, int rgroup) {
        int n = mol.getRgroupMemberCount(rgroup);
        for (int rrg = 0; rrg < n; ++rrg) {
            Molecule rmol = mol.getRgroupMember(rgroup, rrg);
            int nn = rmol.getAtomCount();
            for (int i = 0; i < nn; ++i) {
                atoms.add(rmol.getAtom(i));
            }
        }
    }
}
