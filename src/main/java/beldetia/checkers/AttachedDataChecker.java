/*
 * Flags atoms that carry data S-groups. It first collects the indices of every DataSgroup in the
 * molecule, then gathers the atoms of those groups that are also in the molecule's own atom array.
 * It returns one result with those atoms and no bonds, or null when the molecule has no S-groups
 * or none of them is a data group.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@CheckerInfo(name = "Attached Data Checker", localMenuName = "Attached Data", description = "Detects attached data", 
        noErrorMessage = "No attached data found", oneErrorMessage = "atom found with attached data", moreErrorMessage = "atoms found with attached data", 
        actionStringToken = "attacheddata", helpText = "Checker detects attached data")
public class AttachedDataChecker extends AbstractStructureChecker {

    public AttachedDataChecker() {
        super(StructureCheckerErrorType.ATTACHED_DATA);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        if (0 == mol.getSgroupCount()) {
            return null;
        }

        List<Integer> indices = new ArrayList<>();
        for (int i=0; i<mol.getSgroupCount(); ++i) {
            Sgroup sgroup = mol.getSgroup(i);
            if (sgroup instanceof DataSgroup) {
                indices.add(i);
            }
        }

        if (indices.isEmpty()) {
            return null;
        }
        
        List<MolAtom> atoms = new ArrayList<>();
        List<MolAtom> molAtoms = Arrays.asList(mol.getAtomArray());
        for (Integer index : indices) {
            Sgroup sgroup = mol.getSgroup(index);
            List<MolAtom> attachedAtoms = Arrays.asList(sgroup.getAtomArray());
            for (MolAtom aa : attachedAtoms) {
                // Only atoms present in the molecule's atom array are reported; an atom in two
                // data groups is added twice.
                if (molAtoms.indexOf(aa) != -1) {
                    atoms.add(aa);
                }
            }
        }
        
        // The message count is the number of data groups, not the number of atoms listed.
        return new DefaultStructureCheckerResult(this, atoms, new ArrayList<MolBond>(), errorType, mol, 
                getErrorDescription(indices.size()), getName(), getLocalMenuName(), getHelpText(), getIcon());
    }
    
}
