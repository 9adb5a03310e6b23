/*
 * Reports a set chiral flag as invalid when the molecule still has chiral centers whose stereo is
 * not fully and absolutely defined. With the absolute stereo flag on, it merges three center lists
 * from StereoCheckUtility into one atom list and returns a single result over them. A molecule
 * without the flag, or one where all three lists are null or empty, gives null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(name = "Chiral Flag Error Checker", localMenuName = "Chiral Flag Error", description = "Detects invalid chiral flags", 
        severity = CheckerSeverity.ERROR, noErrorMessage = "No invalid chiral flag found", oneErrorMessage = "invalid chiral flag found", 
        moreErrorMessage = "invalid chiral flags found", actionStringToken = "chiralflagerror", helpText = "Checker detects incorrectly set chiral flags")
public class ChiralFlagErrorChecker extends AbstractStructureChecker {

    public ChiralFlagErrorChecker() {
        super(StructureCheckerErrorType.INVALID_CHIRAL_FLAG);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule mol) {

        if (mol.isAbsStereo()) {
            List<MolAtom> undefinedRSChiralCenters = StereoCheckUtility.getUndefinedRSChiralCenters(mol);
            List<MolAtom> notAbsoluteRSChiralCenters = StereoCheckUtility.getNotAbsoluteRSChiralCenters(mol);
            List<MolAtom> undefinedrsChiralCenters = StereoCheckUtility.getUndefinedrsChiralCenters(mol);
            
            // Each list may be null and is then skipped; a center found by more than one query
            // appears once per list.
            List<MolAtom> components = new ArrayList<>();
            if (undefinedRSChiralCenters != null) {
                components.addAll(undefinedRSChiralCenters);
            }
            if (notAbsoluteRSChiralCenters != null) {
                components.addAll(notAbsoluteRSChiralCenters);
            }
            if (undefinedrsChiralCenters != null) {
                components.addAll(undefinedrsChiralCenters);
            }
            
            if (!components.isEmpty()) {
                // The message count is fixed at 1 however many centers are listed.
                return new DefaultStructureCheckerResult(this, components, new ArrayList<MolBond>(), StructureCheckerErrorType.INVALID_CHIRAL_FLAG, mol, 
                    getErrorDescription(1), getName(), getLocalMenuName(), getHelpText(), getIcon());
            }
        }
        
        return null;
    }
}
