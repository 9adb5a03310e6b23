/*
 * Replacement of the toolkit's stereo utilities (outside code that can't be had): the atoms that
 * can be tetrahedral stereocentres, found by CDK's Stereocenters.
 */
package beldetia.core.calculations.stereo;

import beldetia.struc.CDKBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

import org.openscience.cdk.stereo.Stereocenters;

public final class StereoUtil {

    private StereoUtil() {
    }

    /**
     * The indexes of the atoms that can be stereocentres of their own (CDK's Stereocenters, true
     * and para centres): four-coordinate atoms, and three-coordinate ones with a lone pair and no
     * double bond (as in sulfonium ions or phosphines); not the ends of double bonds, and not
     * three-coordinate nitrogen, which inverts.
     */
    public static int[] getPossibleAtomCenteredStereoAtoms(Molecule mol) {
        return getPossibleAtomCenteredStereoAtoms(mol, Stereocenters.of(CDKBridge.toCDK(mol)));
    }

    /**
     * As getPossibleAtomCenteredStereoAtoms(Molecule), with the molecule's stereocentres already
     * found by CDK.
     */
    public static int[] getPossibleAtomCenteredStereoAtoms(Molecule mol, Stereocenters centres) {
        int[] result = new int[mol.getAtomCount()];
        int n = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (centres.isStereocenter(i) && (centres.elementType(i) == Stereocenters.Type.Tetracoordinate
                    || centres.elementType(i) == Stereocenters.Type.Tricoordinate && isPyramidal(mol.getAtom(i)))) {
                result[n++] = i;
            }
        }
        return Arrays.copyOf(result, n);
    }

    private static boolean isPyramidal(MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            int type = atom.getBond(i).getType();
            if (type == MolBond.DOUBLE || type == MolBond.AROMATIC) {
                return false;
            }
        }
        return atom.getAtno() != 7;
    }

    /**
     * The possible atom-centred stereocentres whose configuration is not given: no parity from
     * wedges and coordinates, or from the atom's parity in 0D.
     */
    public static int[] getPossibleAtomCenteredStereoAtomsWithNoParity(Molecule mol) {
        int[] parities = mol.getParities();
        return Arrays.stream(getPossibleAtomCenteredStereoAtoms(mol)).filter(i -> parities[i] == 0).toArray();
    }
}
