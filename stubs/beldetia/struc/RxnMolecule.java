/*
 * Replacement of the toolkit's reaction (outside code that can't be had): reactant, agent and
 * product components, each a molecule of its own; as a graph, the reaction shows the atoms and
 * bonds of all its components in that order.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RxnMolecule extends Molecule {

    public static final int REACTANTS = 0;
    public static final int AGENTS = 1;
    public static final int PRODUCTS = 2;

    private final List<List<Molecule>> components = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

    /**
     * The reaction that the molecule is, or null.
     */
    public static RxnMolecule getReaction(Molecule m) {
        return m instanceof RxnMolecule ? (RxnMolecule) m : null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    protected Molecule newInstance() {
        return new RxnMolecule();
    }

    @Override
    protected void copyTo(Molecule m) {
        super.copyTo(m);
        for (int type = REACTANTS; type <= PRODUCTS; type++) {
            for (Molecule c : components.get(type)) {
                ((RxnMolecule) m).addComponent(c.cloneMolecule(), type);
            }
        }
    }

    public void addComponent(Molecule m, int type) {
        components.get(type).add(m);
        if (dim == 0) {
            dim = m.getDim();
        }
    }

    public int getReactantCount() {
        return components.get(REACTANTS).size();
    }

    public Molecule getReactant(int i) {
        return components.get(REACTANTS).get(i);
    }

    public Molecule[] getReactants() {
        return components.get(REACTANTS).toArray(new Molecule[0]);
    }

    public int getAgentCount() {
        return components.get(AGENTS).size();
    }

    public Molecule getAgent(int i) {
        return components.get(AGENTS).get(i);
    }

    public int getProductCount() {
        return components.get(PRODUCTS).size();
    }

    public Molecule getProduct(int i) {
        return components.get(PRODUCTS).get(i);
    }

    public Molecule[] getProducts() {
        return components.get(PRODUCTS).toArray(new Molecule[0]);
    }

    /**
     * The id of a component: its type in the high and its index in the low 32 bits; null for a
     * molecule that is no component.
     */
    public Long getComponentID(Molecule m) {
        for (int type = REACTANTS; type <= PRODUCTS; type++) {
            int i = components.get(type).indexOf(m);
            if (i >= 0) {
                return ((long) type << 32) | i;
            }
        }
        return null;
    }

    public Molecule getComponent(Long id) {
        return components.get((int) (id >> 32)).get((int) (long) id);
    }

    private List<Molecule> all() {
        List<Molecule> l = new ArrayList<>();
        for (List<Molecule> c : components) {
            l.addAll(c);
        }
        return l;
    }

    @Override
    public int getAtomCount() {
        int n = 0;
        for (Molecule m : all()) {
            n += m.getAtomCount();
        }
        return n;
    }

    @Override
    public MolAtom getAtom(int i) {
        for (Molecule m : all()) {
            if (i < m.getAtomCount()) {
                return m.getAtom(i);
            }
            i -= m.getAtomCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getBondCount() {
        int n = 0;
        for (Molecule m : all()) {
            n += m.getBondCount();
        }
        return n;
    }

    @Override
    public MolBond getBond(int i) {
        for (Molecule m : all()) {
            if (i < m.getBondCount()) {
                return m.getBond(i);
            }
            i -= m.getBondCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public MolAtom[] getAtomArray() {
        MolAtom[] a = new MolAtom[getAtomCount()];
        for (int i = 0; i < a.length; i++) {
            a[i] = getAtom(i);
        }
        return a;
    }

    @Override
    public MolBond[] getBondArray() {
        MolBond[] a = new MolBond[getBondCount()];
        for (int i = 0; i < a.length; i++) {
            a[i] = getBond(i);
        }
        return a;
    }

    @Override
    public int indexOf(MolAtom atom) {
        int offset = 0;
        for (Molecule m : all()) {
            int i = m.indexOf(atom);
            if (i >= 0) {
                return offset + i;
            }
            offset += m.getAtomCount();
        }
        return -1;
    }

    @Override
    public int indexOf(MolBond bond) {
        int offset = 0;
        for (Molecule m : all()) {
            int i = m.indexOf(bond);
            if (i >= 0) {
                return offset + i;
            }
            offset += m.getBondCount();
        }
        return -1;
    }

    @Override
    public void removeAtom(MolAtom atom) {
        for (Molecule m : all()) {
            if (m.indexOf(atom) >= 0) {
                m.removeAtom(atom);
            }
        }
    }

    @Override
    public void removeBond(MolBond bond) {
        for (Molecule m : all()) {
            if (m.indexOf(bond) >= 0) {
                m.removeBond(bond);
            }
        }
    }
}
