/*
 * Replacement of the toolkit's multicentre S-group (outside code that can't be had): a group of
 * atoms (such as the ring of a metallocene) that one central atom stands for; the central atom,
 * of the MULTICENTER kind, is an atom of the molecule, placed at the centre of the group.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

public class MulticenterSgroup extends Sgroup {

    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule parent) {
        super(parent, "MUL");
    }

    @Override
    protected Sgroup newInstance(Molecule newParent) {
        return new MulticenterSgroup(newParent);
    }

    @Override
    protected void copyFrom(Sgroup o, Map<MolAtom, MolAtom> atomMap) {
        super.copyFrom(o, atomMap);
        MolAtom central = ((MulticenterSgroup) o).centralAtom;
        centralAtom = central == null ? null : atomMap.get(central);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    /** Makes the atom (of the MULTICENTER kind) the central atom. */
    public void setCentralAtom(MolAtom atom) {
        centralAtom = atom;
    }

    /**
     * Creates the central atom at the centre of the group's atoms and adds it to the molecule.
     */
    public MolAtom addCentralAtom() {
        centralAtom = new MolAtom(MolAtom.MULTICENTER);
        double x = 0;
        double y = 0;
        double z = 0;
        for (MolAtom a : atoms) {
            x += a.getX();
            y += a.getY();
            z += a.getZ();
        }
        int n = Math.max(1, atoms.size());
        centralAtom.setXYZ(x / n, y / n, z / n);
        parent.add(centralAtom);
        return centralAtom;
    }
}
