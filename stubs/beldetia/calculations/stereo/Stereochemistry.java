/*
 * Replacement of the toolkit's stereochemistry calculator (outside code that can't be had): the
 * chiral centres of a molecule, by CDK's Stereocenters.
 */
package beldetia.calculations.stereo;

import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.CDKBridge;
import beldetia.struc.Molecule;

import java.util.Arrays;

import org.openscience.cdk.stereo.Stereocenters;

public class Stereochemistry {

    private Molecule molecule;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * The indexes of the chiral (R/S) centres: the possible atom-centred stereocentres that are
     * stereocentres by themselves (CDK's true stereocentres), not only through others as in
     * 1,4-disubstituted cyclohexanes; whether or not their configuration is given.
     */
    public int[] chiralCenters() {
        Stereocenters centres = Stereocenters.of(CDKBridge.toCDK(molecule));
        return Arrays.stream(StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule, centres))
            .filter(i -> centres.stereocenterType(i) == Stereocenters.Stereocenter.True).toArray();
    }
}
