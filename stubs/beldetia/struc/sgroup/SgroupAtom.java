/*
 * Replacement of the toolkit's superatom (outside code that can't be had): the atom that stands
 * for a contracted abbreviated group; its label is the group's subscript.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

public class SgroupAtom extends MolAtom {

    SuperatomSgroup sgroup;

    public SgroupAtom() {
        super(SGROUP);
    }

    @Override
    protected MolAtom newInstance() {
        return new SgroupAtom();
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    @Override
    public String getSymbol() {
        return sgroup == null ? super.getSymbol() : sgroup.getSubscript();
    }

    /**
     * Moves the superatom, and the atoms of its contracted group with it (see
     * SuperatomSgroup.placeAt).
     */
    @Override
    public void setLocation(javax.vecmath.Point3d p) {
        super.setLocation(p);
        if (sgroup != null && sgroup.isContracted()) {
            sgroup.placeAt(this);
        }
    }
}
