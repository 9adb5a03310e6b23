/*
 * Replacement of the toolkit's superatom S-group (outside code that can't be had): an abbreviated
 * group (MDL SUP). Expanded, its atoms are atoms of the molecule; contracted, one superatom
 * stands in the molecule for them, bonded by the crossing bonds, and the atoms with their inner
 * bonds are kept in the group's own graph.
 */
package beldetia.struc.sgroup;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SuperatomSgroup extends Sgroup implements Expandable {

    private SgroupAtom superAtom;
    /** Inner atoms that bond out of the group, in attachment point order. */
    private final List<MolAtom> attachmentAtoms = new ArrayList<>();
    /** While contracted: the inner atom that each crossing bond left. */
    private final Map<MolBond, MolAtom> crossingEnds = new IdentityHashMap<>();
    /** While contracted: the bonds inside the group. */
    private final List<MolBond> innerBonds = new ArrayList<>();

    public SuperatomSgroup(Molecule parent) {
        super(parent, "SUP");
        setXState(XSTATE_X);
    }

    @Override
    protected Sgroup newInstance(Molecule newParent) {
        return new SuperatomSgroup(newParent);
    }

    @Override
    protected void copyFrom(Sgroup o, Map<MolAtom, MolAtom> atomMap) {
        super.copyFrom(o, atomMap);
        SuperatomSgroup s = (SuperatomSgroup) o;
        for (MolAtom a : s.attachmentAtoms) {
            attachmentAtoms.add(atomMap.get(a));
        }
        if (s.superAtom != null) {
            superAtom = (SgroupAtom) atomMap.get(s.superAtom);
            if (superAtom == null) {
                superAtom = (SgroupAtom) s.superAtom.cloneAtom();
            }
            superAtom.sgroup = this;
        }
    }

    /**
     * Copies the contracted state of the group: the clone's crossing bonds and inner bonds,
     * through the given bond map.
     */
    public void copyContractedState(SuperatomSgroup o, Map<MolBond, MolBond> bondMap) {
        for (Map.Entry<MolBond, MolAtom> e : o.crossingEnds.entrySet()) {
            crossingEnds.put(bondMap.get(e.getKey()), atoms.get(o.atoms.indexOf(e.getValue())));
        }
        for (MolBond b : o.innerBonds) {
            innerBonds.add(bondMap.get(b));
        }
    }

    /**
     * The inner bonds of a contracted group, which are no bonds of the molecule.
     */
    public List<MolBond> getInnerBonds() {
        return innerBonds;
    }

    public List<MolAtom> getAttachmentAtoms() {
        return attachmentAtoms;
    }

    public void addAttachmentAtom(MolAtom atom) {
        attachmentAtoms.add(atom);
    }

    /**
     * The superatom that stands for the group when it is contracted.
     */
    public SgroupAtom getSuperAtom() {
        if (superAtom == null) {
            superAtom = new SgroupAtom();
            superAtom.sgroup = this;
            if (!atoms.isEmpty()) {
                MolAtom first = attachmentAtoms.isEmpty() ? atoms.get(0) : attachmentAtoms.get(0);
                superAtom.setXYZ(first.getX(), first.getY(), first.getZ());
            }
        }
        return superAtom;
    }

    public boolean isContracted() {
        return getXState() == XSTATE_C;
    }

    /**
     * The group's own graph: its atoms and the bonds between them.
     */
    public MoleculeGraph getSgroupGraph() {
        List<MolBond> bonds = new ArrayList<>(innerBonds);
        if (!isContracted()) {
            for (int i = 0; i < parent.getBondCount(); i++) {
                MolBond b = parent.getBond(i);
                if (atoms.contains(b.getAtom1()) && atoms.contains(b.getAtom2())) {
                    bonds.add(b);
                }
            }
        }
        return viewGraph(atoms, bonds);
    }

    /**
     * Replaces the group's atoms in the molecule by its superatom.
     */
    @Override
    public boolean contract(int options) {
        if (isContracted() || atoms.isEmpty() || parent == null) {
            return false;
        }
        SgroupAtom s = getSuperAtom();
        int index = Integer.MAX_VALUE;
        for (MolAtom a : atoms) {
            index = Math.min(index, parent.indexOf(a));
        }
        innerBonds.clear();
        crossingEnds.clear();
        for (int i = parent.getBondCount() - 1; i >= 0; i--) {
            MolBond b = parent.getBond(i);
            boolean in1 = atoms.contains(b.getAtom1());
            boolean in2 = atoms.contains(b.getAtom2());
            if (in1 && in2) {
                innerBonds.add(0, b);
                detachBond(parent, b);
            } else if (in1 || in2) {
                MolAtom inner = in1 ? b.getAtom1() : b.getAtom2();
                crossingEnds.put(b, inner);
                moveBondEnd(b, inner, s);
                if (!attachmentAtoms.contains(inner)) {
                    attachmentAtoms.add(inner);
                }
            }
        }
        for (MolAtom a : atoms) {
            detachAtom(parent, a);
        }
        attachAtom(parent, s, index);
        setXState(XSTATE_C);
        return true;
    }

    /**
     * Puts the group's atoms back in the place of its superatom; a bond that was made to the
     * superatom while contracted goes to the next attachment atom.
     */
    @Override
    public boolean expand(int options) {
        if (!isContracted() || parent == null) {
            return false;
        }
        SgroupAtom s = getSuperAtom();
        int index = parent.indexOf(s);
        if (index < 0) {
            index = parent.getAtomCount();
        } else {
            detachAtom(parent, s);
        }
        for (int i = 0; i < atoms.size(); i++) {
            attachAtom(parent, atoms.get(i), index + i);
        }
        for (MolBond b : innerBonds) {
            attachBond(parent, b);
        }
        int next = 0;
        for (int i = s.getBondCount() - 1; i >= 0; i--) {
            MolBond b = s.getBond(i);
            MolAtom inner = crossingEnds.get(b);
            if (inner == null) {
                inner = attachmentAtoms.isEmpty() ? atoms.get(0)
                    : attachmentAtoms.get(Math.min(next++, attachmentAtoms.size() - 1));
            }
            moveBondEnd(b, s, inner);
        }
        innerBonds.clear();
        crossingEnds.clear();
        setXState(XSTATE_X);
        return true;
    }

    /**
     * Places the atoms of the contracted group at its superatom: the first attachment atom moves
     * to the superatom's place, the others with it; in 2D they are then laid out anew (Cleaner),
     * with the attachment atom and the superatom's first neighbour kept, so the group points away
     * from that neighbour.
     */
    void placeAt(SgroupAtom s) {
        MolAtom first = attachmentAtoms.isEmpty() ? atoms.get(0) : attachmentAtoms.get(0);
        double dx = s.getX() - first.getX();
        double dy = s.getY() - first.getY();
        double dz = s.getZ() - first.getZ();
        for (MolAtom a : atoms) {
            a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ() + dz);
        }
        if (s.getBondCount() == 0 || atoms.size() < 2 || parent == null || parent.getDim() != 2) {
            return;
        }
        List<MolAtom> viewAtoms = new ArrayList<>(atoms);
        viewAtoms.add(s.getLigand(0));
        List<MolBond> viewBonds = new ArrayList<>(innerBonds);
        viewBonds.add(new MolBond(first, s.getLigand(0)));
        MoleculeGraph g = viewGraph(viewAtoms, viewBonds);
        g.setDim(2);
        Cleaner.partialClean(g, 2, new int[] {atoms.indexOf(first), atoms.size()}, null);
    }
}
