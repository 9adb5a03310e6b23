/*
 * Reports the possible atom-centered stereo atoms of a molecule as one finding when every such
 * atom passes the absolute R/S query and none of them lacks parity.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
   Checker for absolute stereo configuration.<br>
   Used in structure checker plugin.<br>
**/
@CheckerInfo(
	name = "Absolute Stereo Configuration Checker",
	localMenuName = "Absolute Stereo Configuration",
	description = "Detects if all asymmetric centers have absolute stereo configuration",
	noErrorMessage = "Not all asymmetric centers have absolute stereo configuration",
	oneErrorMessage = "All asymmetric centers have absolute stereo configuration",
        moreErrorMessage = "All asymmetric centers have absolute stereo configuration",
        severity = CheckerSeverity.WARNING,
        actionStringToken = "absolutestereoconfiguration",
        helpText= "Checker detects if all asymmetric centers have absolute stereo configuration"
)
public class AbsoluteStereoConfigurationChecker extends AbstractStructureChecker {
    
    public AbsoluteStereoConfigurationChecker() {
        super(StructureCheckerErrorType.ABSOLUTE_STEREO_CONFIGURATION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List atoms = new ArrayList();
        // StereoUtil returns atom indices, so they are turned into atom objects here for the
        // StereoCheckUtility query and for the result.
        int[] possibleAtomCenteredStereoAtoms = StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule);
        for (int i = 0; i < possibleAtomCenteredStereoAtoms.length; i++) {
            atoms.add(molecule.getAtom(possibleAtomCenteredStereoAtoms[i]));
        }
        // No result when there are no candidate atoms, when the query returns a non-null value, or
        // when any candidate has no parity; for example, two candidates with one lacking parity
        // give null.
        if (atoms.isEmpty()
                || StereoCheckUtility.getNotAbsoluteRSChiralCenters(atoms) != null
                || StereoUtil.getPossibleAtomCenteredStereoAtomsWithNoParity(molecule).length != 0) {
            return null;
        }
        // Uses the shorter result constructor, with the candidate atoms and an empty bond list.
        return new DefaultStructureCheckerResult(this, atoms, new ArrayList(), molecule);
    }
}
