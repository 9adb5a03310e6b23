/*
 * Reports atropisomers found by CIP stereo perception. It asks the recognizer for atropisomeric
 * descriptors only, then marks the stereo-active atom and the ligand atoms of each stereo-active
 * part of those descriptors. One result covers the whole molecule, with highlighted atoms and no
 * bonds; when no descriptor comes back the check yields null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@CheckerInfo(name = "Atropisomer Checker", localMenuName = "Atropisomer", description = "Detects atropisomers", 
        noErrorMessage = "No atropisomers found", oneErrorMessage = "atropisomer found", moreErrorMessage = "atropisomers found", 
        actionStringToken = "atropisomer", helpText = "Checker detects atropisomers")
public class AtropisomerChecker extends AbstractStructureChecker {
    
    public AtropisomerChecker() {
        super(StructureCheckerErrorType.ATROPISOMER);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        List<MolAtom> atoms;
        List<MolBond> bonds;
        
        Set<Integer> atropAtomIds = new HashSet<>();
        // Only the ATROP type is requested, so an empty collection means no atropisomer and leads
        // straight to the null return.
        Collection<CIPStereoDescriptorIface> cips = CIPStereoRecognizer.calculateCIPStereoDescriptors(mol, EnumSet.of(CIPStereoDescriptorIface.CIPType.ATROP));
        if (!cips.isEmpty()) {            
            atoms = new ArrayList<>();
            bonds = new ArrayList<>();
            for (CIPStereoDescriptorIface desc : cips) {
                if (CIPStereoDescriptorIface.CIPType.ATROP == desc.getType()) {         
                    for (StereoActivePart stereoActive : desc.getStereoActiveParts()) {
                        // Stereo parts and ligands hold atom indices, which are turned into atoms
                        // through the molecule; an atom shared by several parts is added once per
                        // part.
                        atoms.add(mol.getAtom(stereoActive.getStereoActiveAtom()));
                        for (int ligand : stereoActive.getLigands()) {
                            atoms.add(mol.getAtom(ligand));
                        }
                    }
                }
            }
            // The message count is fixed at 1 whatever the number of descriptors, and the bond
            // list stays empty.
            return new DefaultStructureCheckerResult(this, atoms, bonds, StructureCheckerErrorType.ATROPISOMER, mol, 
                getErrorDescription(1), getName(), getLocalMenuName(), getHelpText(), getIcon());
        }
        return null;
    }
}
