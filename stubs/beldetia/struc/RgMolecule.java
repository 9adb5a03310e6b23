/*
 * Replacement of the toolkit's R-group query (outside code that can't be had): the root
 * structure is the molecule itself; each R-group definition holds its member molecules.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RgMolecule extends Molecule {

    private final List<Integer> rgroupIds = new ArrayList<>();
    private final List<List<Molecule>> members = new ArrayList<>();

    @Override
    protected Molecule newInstance() {
        return new RgMolecule();
    }

    @Override
    protected void copyTo(Molecule m) {
        super.copyTo(m);
        RgMolecule r = (RgMolecule) m;
        for (int i = 0; i < rgroupIds.size(); i++) {
            for (Molecule member : members.get(i)) {
                r.addRgroup(rgroupIds.get(i), member.cloneMolecule());
            }
        }
    }

    public int getRgroupCount() {
        return rgroupIds.size();
    }

    /**
     * The R-group number of the definition with the given index.
     */
    public int getRgroupId(int i) {
        return rgroupIds.get(i);
    }

    public int getRgroupMemberCount(int i) {
        return members.get(i).size();
    }

    public Molecule getRgroupMember(int i, int k) {
        return members.get(i).get(k);
    }

    /**
     * Adds a member to the definition of the R-group number, creating the definition if needed.
     */
    public void addRgroup(int rgroupId, Molecule member) {
        int i = rgroupIds.indexOf(rgroupId);
        if (i < 0) {
            rgroupIds.add(rgroupId);
            members.add(new ArrayList<>());
            i = rgroupIds.size() - 1;
        }
        members.get(i).add(member);
    }

    /**
     * Removes an atom of the root structure or of a member; a member left empty is removed, and
     * so is a definition left without members.
     */
    @Override
    public void removeAtom(MolAtom atom) {
        if (indexOf(atom) >= 0) {
            super.removeAtom(atom);
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            for (Molecule member : members.get(i)) {
                if (member.indexOf(atom) >= 0) {
                    member.removeAtom(atom);
                    if (member.getAtomCount() == 0) {
                        members.get(i).remove(member);
                        if (members.get(i).isEmpty()) {
                            members.remove(i);
                            rgroupIds.remove(i);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * The index of the definition of the R-group number, -1 if it has none.
     */
    public int findRgroupIndex(int rgroupId) {
        return rgroupIds.indexOf(rgroupId);
    }

    /**
     * The root structure and the members of every R-group definition as one graph, which leaves
     * them as they are.
     */
    @Override
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph g = new MoleculeGraph();
        g.atoms.addAll(atoms);
        g.bonds.addAll(bonds);
        for (List<Molecule> definition : members) {
            for (Molecule member : definition) {
                g.atoms.addAll(member.atoms);
                g.bonds.addAll(member.bonds);
            }
        }
        g.dim = dim;
        return g;
    }
}
