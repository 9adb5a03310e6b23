/*
 * Reports the chiral flag itself: a molecule marked as absolute stereo yields one result with no
 * highlighted atoms or bonds and a message count of 1, and any other molecule yields null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

@CheckerInfo(name = "Chiral flag Checker", localMenuName = "Chiral Flag", description = "Detects chiral flag on molecule", 
        noErrorMessage = "No chiral flag found", oneErrorMessage = "chiral flag found", moreErrorMessage = "chiral flag found", 
        actionStringToken = "chiralflag", helpText = "Checker detects chiral flag on molecule")
public class ChiralFlagChecker extends AbstractStructureChecker {

    public ChiralFlagChecker() {
        super(StructureCheckerErrorType.CHIRAL_FLAG);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        
        if (!mol.isAbsStereo()) {
            return null;
        }
        
        // The result refers to the molecule as a whole, which is why both component lists are
        // empty.
        return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), new ArrayList<MolBond>(), getErrorType(), mol, 
                getErrorDescription(1), getName(), getLocalMenuName(), getHelpText(), getIcon());

    }
}
