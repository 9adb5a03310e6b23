/*
 * Replacement of the toolkit's S-group (outside code that can't be had): a group of atoms of a
 * molecule, with its MDL type (SUP, DAT, MUL, SRU, GEN, ...), subscript and expansion state.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Sgroup {

    /** Expansion states: not expandable, expanded, contracted. */
    public static final int XSTATE_NONE = 0;
    public static final int XSTATE_X = 1;
    public static final int XSTATE_C = 2;

    protected Molecule parent;
    protected final List<MolAtom> atoms = new ArrayList<>();
    private final String type;
    private String subscript;
    private int xstate = XSTATE_NONE;

    public Sgroup(Molecule parent, String type) {
        this.parent = parent;
        this.type = type;
    }

    /**
     * A copy of the group in another molecule, its atoms taken through the given map.
     */
    public Sgroup cloneSgroup(Molecule newParent, Map<MolAtom, MolAtom> atomMap) {
        Sgroup s = newInstance(newParent);
        s.copyFrom(this, atomMap);
        return s;
    }

    protected Sgroup newInstance(Molecule newParent) {
        return new Sgroup(newParent, type);
    }

    protected void copyFrom(Sgroup o, Map<MolAtom, MolAtom> atomMap) {
        for (MolAtom a : o.atoms) {
            atoms.add(atomMap.get(a));
        }
        subscript = o.subscript;
        xstate = o.xstate;
    }

    /**
     * The MDL type of the group.
     */
    public String getType() {
        return type;
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public boolean hasAtom(MolAtom atom) {
        return atoms.contains(atom);
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    void removeAtom(MolAtom atom) {
        atoms.remove(atom);
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public int getXState() {
        return xstate;
    }

    public void setXState(int xstate) {
        this.xstate = xstate;
    }

    /*
     * Graph primitives for the groups that move atoms between a molecule and their own graph.
     */

    /** Moves one end of a bond from one atom to another. */
    protected static void moveBondEnd(MolBond bond, MolAtom from, MolAtom to) {
        bond.replaceAtom(from, to);
        from.bonds.remove(bond);
        to.bonds.add(bond);
    }

    /** Removes the atom from the graph's atom list only, and returns its index. */
    protected static int detachAtom(MoleculeGraph graph, MolAtom atom) {
        int i = graph.atoms.indexOf(atom);
        graph.atoms.remove(i);
        return i;
    }

    /** Inserts the atom into the graph's atom list at the index, and makes the graph its parent. */
    protected static void attachAtom(MoleculeGraph graph, MolAtom atom, int index) {
        graph.atoms.add(Math.min(index, graph.atoms.size()), atom);
        atom.parent = graph;
    }

    /** A graph of the given atoms and bonds that leaves their molecule as it is. */
    protected static MoleculeGraph viewGraph(List<MolAtom> atoms, List<MolBond> bonds) {
        MoleculeGraph g = new MoleculeGraph();
        g.atoms.addAll(atoms);
        g.bonds.addAll(bonds);
        return g;
    }

    protected static void detachBond(MoleculeGraph graph, MolBond bond) {
        graph.bonds.remove(bond);
    }

    protected static void attachBond(MoleculeGraph graph, MolBond bond) {
        graph.bonds.add(bond);
    }
}
