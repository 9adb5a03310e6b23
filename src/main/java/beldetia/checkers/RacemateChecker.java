/*
 * Reports atoms that appear in either of two lists of chiral centers without a defined
 * configuration, both obtained from StereoCheckUtility. check1 refreshes the two lists for the
 * given structure before it runs the base check1. check then answers for each atom by list
 * membership.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Detection of chiral centers having no specific stereo configuration (racemates).
 */
@CheckerInfo(
    name = "Racemate Checker",
    localMenuName = "Racemate",
    description = "Detects asymmetric tetrahedral atoms with no specific stereo configuration",
    noErrorMessage = "No racemate found",
    oneErrorMessage = "racemate found",
    moreErrorMessage = "racemic stereo centers found",
    actionStringToken = "racemate",
    helpText = "Checker detects chiral centers without set configuration"
)
public class RacemateChecker extends AtomChecker {
    /**
     * Both lists are instance state that check1 writes and check reads. check therefore only gives
     * meaningful answers for the structure most recently passed to check1.
     */
    private List undefinedrsCenters;
    private List undefinedRSCenters;

    public RacemateChecker() {
        super(StructureCheckerErrorType.RACEMATE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule structure) {
        undefinedRSCenters = StereoCheckUtility.getUndefinedRSChiralCenters(structure);
        undefinedrsCenters = StereoCheckUtility.getUndefinedrsChiralCenters(structure);
        return super.check1(structure);
    }

    @Override
    protected boolean check(Molecule struct, MolAtom atom) {
        if (undefinedRSCenters != null && undefinedRSCenters.contains(atom)) {
            return true;
        } else if (undefinedrsCenters != null && undefinedrsCenters.contains(atom)) {
            return true;
        } else {
            return false;
        }
    }
}
