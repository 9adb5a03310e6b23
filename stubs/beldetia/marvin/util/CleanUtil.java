/*
 * Replacement of the toolkit's cleaning utilities (outside code that can't be had): the setting
 * of crossed and wiggly double bonds. Which double bonds can be cis or trans is CDK's Stereocenters.
 */
package beldetia.marvin.util;

import beldetia.struc.CDKBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.stereo.Stereocenters;

public final class CleanUtil {

    private CleanUtil() {
    }

    /**
     * Shows the double bonds whose configuration a wiggly bond leaves open as crossed double
     * bonds: a double bond that can be cis or trans, with a wiggly bond starting at one of its
     * ends, becomes crossed, and those wiggly bonds plain.
     */
    public static void setCTCrossedBond(Molecule mol) {
        Stereocenters centres = Stereocenters.of(CDKBridge.toCDK(mol));
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() != MolBond.DOUBLE || !centres.isStereocenter(mol.indexOf(b.getAtom1()))
                    || !centres.isStereocenter(mol.indexOf(b.getAtom2()))) {
                continue;
            }
            boolean wiggly = false;
            for (MolAtom end : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                for (int k = 0; k < end.getBondCount(); k++) {
                    MolBond w = end.getBond(k);
                    if (w.getAtom1() == end && (w.getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                        w.setFlags(0, MolBond.STEREO1_MASK);
                        wiggly = true;
                    }
                }
            }
            if (wiggly) {
                b.setFlags(MolBond.CTUNSPEC, MolBond.STEREO2_MASK);
            }
        }
    }

    /**
     * Shows the unspecified configuration of the double bond with the given index by a wiggly
     * bond instead of a crossed double bond: a single bond at one of its ends, in no ring and
     * with no wedge, becomes wiggly, starting at that end, and the double bond plain. A double
     * bond with no such neighbour bond stays as it is.
     */
    public static void setCTWigglyBond(Molecule mol, int index) {
        MolBond b = mol.getBond(index);
        for (MolAtom end : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
            for (int k = 0; k < end.getBondCount(); k++) {
                MolBond w = end.getBond(k);
                if (w != b && w.getType() == MolBond.SINGLE && (w.getFlags() & MolBond.STEREO1_MASK) == 0
                        && !mol.isRingBond(mol.indexOf(w))) {
                    if (w.getAtom1() != end) {
                        w.swap();
                    }
                    w.setFlags(MolBond.WAVY, MolBond.STEREO1_MASK);
                    b.setFlags(0, MolBond.STEREO2_MASK);
                    return;
                }
            }
        }
    }
}
