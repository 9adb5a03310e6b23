/*
 * Warns when StereoUtil reports two or more possible atom-centred stereocentres in a molecule,
 * highlighting those atoms and no bonds.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.Molecule;

import java.util.ArrayList;

@CheckerInfo(
        name="Multiple Stereocenter Checker",
        localMenuName="Multiple Stereocenter",
        description="Detects if a molecule contains multiple stereocenters",
        noErrorMessage="No multiple stereocenters found",
        oneErrorMessage="multiple stereocenters found",
        moreErrorMessage="multiple stereocenters found",
        severity= CheckerSeverity.WARNING,
        actionStringToken="multiplestereocenter",
        helpText="Checker detects if a molecule contains multiple stereocenters"
)
public class MultipleStereocenterChecker extends AbstractStructureChecker {
    public MultipleStereocenterChecker() {
        super(StructureCheckerErrorType.MULTIPLE_STEREO_CENTER);
    }

    protected StructureCheckerResult check1(Molecule m) {
        ArrayList stereoAtoms = new ArrayList();
        int[] atoms = StereoUtil.getPossibleAtomCenteredStereoAtoms(m);
        // A null index array is treated as having no stereocentres, which leaves the list empty.
        if (atoms != null) {
            for(int index = 0; index < atoms.length; ++index) {
                int i = atoms[index];
                stereoAtoms.add(m.getAtom(i));
            }
        }

        // stereoAtoms is created just above and is never null, so only its size matters: one
        // candidate gives null, and two or more give a result whose description count is the
        // number of candidates.
        return stereoAtoms != null && stereoAtoms.size() >= 2 ? new DefaultStructureCheckerResult(this, stereoAtoms, new ArrayList(), this.errorType, m, this.getErrorDescription(stereoAtoms.size()), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon()) : null;
    }
}
