/*
 * Replacement of the toolkit's import utilities (outside code that can't be had): the attachment
 * points of an R-group member, held as attachment point atoms (MolAtom.ATTACHMENT) bonded to the
 * member atoms that they attach.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public final class MolImportUtil {

    private MolImportUtil() {
    }

    /**
     * The number of attachment points of the R-group member.
     */
    public static int countAttachments(Molecule member) {
        return getAttachments(member).length;
    }

    /**
     * The attachment point atoms of the R-group member, in atom order.
     */
    public static MolAtom[] getAttachments(Molecule member) {
        List<MolAtom> result = new ArrayList<>();
        for (int i = 0; i < member.getAtomCount(); i++) {
            if (member.getAtom(i).getAtno() == MolAtom.ATTACHMENT) {
                result.add(member.getAtom(i));
            }
        }
        return result.toArray(new MolAtom[0]);
    }

    /**
     * Adds an attachment point of the given order to the atom of an R-group member: an attachment
     * point atom bonded to it by a bond of the given multiplicity, placed one unit away from the
     * atom, opposite its other neighbours.
     */
    public static void addCleanedRgroupAttachmentPoint(MolAtom atom, int order, int multiplicity) {
        double dx = 0;
        double dy = 0;
        for (MolAtom n : atom.getLigands()) {
            dx += atom.getX() - n.getX();
            dy += atom.getY() - n.getY();
        }
        double d = Math.hypot(dx, dy);
        MolAtom ap = new MolAtom(MolAtom.ATTACHMENT, atom.getX() + (d == 0 ? 1 : dx / d), atom.getY() + (d == 0 ? 0 : dy / d), atom.getZ());
        ap.setRgroupAttachmentPointOrder(order);
        atom.getParent().add(ap);
        atom.getParent().add(new MolBond(atom, ap, multiplicity));
    }
}
