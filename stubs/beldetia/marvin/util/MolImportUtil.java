/*
 * Replacement of the toolkit's import utilities (outside code that can't be had): the attachment
 * points of an R-group member, held as attachment point atoms (MolAtom.ATTACHMENT) bonded to the
 * member atoms that they attach.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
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
}
