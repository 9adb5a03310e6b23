/*
 * Flags a stereo molecule that lacks the absolute-stereo flag even though none of the
 * StereoCheckUtility chiral-center queries finds anything, and reports the whole molecule as one
 * finding.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;

@CheckerInfo(
name = "Absent Chiral Flag Checker",
localMenuName = "Absent Chiral Flag",
description = "Detects absent chiral flags",
noErrorMessage = "No absent chiral flag found",
oneErrorMessage = "absent chiral flag found",
moreErrorMessage = "absent chiral flags found",
severity = CheckerSeverity.WARNING,
actionStringToken = "absentchiralflag",
helpText = "Checker detects absent chiral flags"
)
public class AbsentChiralFlagChecker extends AbstractStructureChecker {
    public AbsentChiralFlagChecker() {
        super(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Any one of these conditions means no result: the flag is already set, the molecule has
        // no stereo, or a chiral-center query returns a non-null value; only a stereo molecule
        // that passes all three queries is reported.
        if(molecule.isAbsStereo() 
                || !StereoCheckUtility.isStereo(molecule)
                || StereoCheckUtility.getUndefinedRSChiralCenters(molecule) != null
                || StereoCheckUtility.getNotAbsoluteRSChiralCenters(molecule) != null
                || StereoCheckUtility.getUndefinedrsChiralCenters(molecule) != null) {
            return null;
        }
        
        // Every atom of the molecule goes into the result, and the count passed is 1, so the
        // message reads as a single error.
        return new DefaultStructureCheckerResult(this, Arrays.asList(molecule.getAtomArray()), new ArrayList(), 
            StructureCheckerErrorType.ABSENT_CHIRAL_FLAG, molecule, getErrorDescription(1), getName(), getLocalMenuName(), 
            getHelpText(), getIcon());
        
    }
}
