/*
 * Replacement of the toolkit's stereo-active part (outside code that can't be had): an atom of a
 * stereo unit with the ligands that define it, as atom indexes.
 */
package beldetia.struc;

public class StereoActivePart {

    private final int stereoActiveAtom;
    private final int[] ligands;

    public StereoActivePart(int stereoActiveAtom, int[] ligands) {
        this.stereoActiveAtom = stereoActiveAtom;
        this.ligands = ligands;
    }

    public int getStereoActiveAtom() {
        return stereoActiveAtom;
    }

    public int[] getLigands() {
        return ligands.clone();
    }
}
