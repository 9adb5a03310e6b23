/*
 * Replacement of the toolkit's molecule graph (outside code that can't be had): atoms and bonds
 * in their order, with rings handed to CDK.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;

public class MoleculeGraph {

    /** How fully valences are checked. */
    public enum ValenceCheckState {
        FULL
    }

    final List<MolAtom> atoms = new ArrayList<>();
    final List<MolBond> bonds = new ArrayList<>();
    /** The dimension of the coordinates: 0, 2 or 3. */
    int dim;
    /** The last answer of getKekuleOrders, and the graph it was found for. */
    private String kekuleKey;
    private int[] kekuleOrders;
    /** The ring bonds of isRingBond, and the bonds they were found for. */
    private String ringKey;
    private boolean[] ringBonds;

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[0]);
    }

    public int indexOf(MolAtom atom) {
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.get(i) == atom) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(MolBond bond) {
        for (int i = 0; i < bonds.size(); i++) {
            if (bonds.get(i) == bond) {
                return i;
            }
        }
        return -1;
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
        atom.parent = this;
    }

    /**
     * Adds the bond to the graph and to the bond lists of its atoms.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    /**
     * Removes the atom with its bonds.
     */
    public void removeAtom(MolAtom atom) {
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            removeBond(atom.getBond(i));
        }
        atoms.remove(atom);
    }

    public void removeBond(MolBond bond) {
        bonds.remove(bond);
        bond.getAtom1().bonds.remove(bond);
        bond.getAtom2().bonds.remove(bond);
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /**
     * The smallest set of smallest rings (CDK), each ring as the indexes of its atoms in ring
     * order.
     */
    public int[][] getSSSR() {
        int[][] paths = Cycles.sssr(CDKBridge.toCDK(this)).paths();
        int[][] result = new int[paths.length][];
        for (int r = 0; r < paths.length; r++) {
            // CDK repeats the first atom at the end of each path
            result[r] = java.util.Arrays.copyOf(paths[r], paths[r].length - 1);
        }
        return result;
    }

    /**
     * The bonds of the smallest set of smallest rings, as bond indexes.
     */
    public int[][] getSSSRBonds() {
        int[][] rings = getSSSR();
        int[][] result = new int[rings.length][];
        for (int r = 0; r < rings.length; r++) {
            result[r] = new int[rings[r].length];
            for (int i = 0; i < rings[r].length; i++) {
                MolAtom a1 = getAtom(rings[r][i]);
                MolAtom a2 = getAtom(rings[r][(i + 1) % rings[r].length]);
                result[r][i] = indexOf(a1.getBondTo(a2));
            }
        }
        return result;
    }

    /**
     * Whether the bond with the given index is in a ring (CDK). Callers ask bond by bond, so the
     * ring bonds are kept for as long as the bonds of the graph stay the same.
     */
    public boolean isRingBond(int index) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < getBondCount(); i++) {
            key.append(indexOf(getBond(i).getAtom1())).append('-').append(indexOf(getBond(i).getAtom2())).append(';');
        }
        if (!key.toString().equals(ringKey)) {
            IAtomContainer c = CDKBridge.toCDK(this);
            Cycles.markRingAtomsAndBonds(c);
            ringBonds = new boolean[c.getBondCount()];
            for (int i = 0; i < ringBonds.length; i++) {
                ringBonds[i] = c.getBond(i).isInRing();
            }
            ringKey = key.toString();
        }
        return ringBonds[index];
    }

    /**
     * The number of connected fragments.
     */
    public int getFragCount() {
        return countFragments(new ArrayList<>());
    }

    /**
     * The number of connected fragments, each given pair of atom indexes taken as joined too.
     */
    int countFragments(List<int[]> joins) {
        int[] root = new int[getAtomCount()];
        for (int i = 0; i < root.length; i++) {
            root[i] = i;
        }
        for (int i = 0; i < getBondCount(); i++) {
            join(root, indexOf(getBond(i).getAtom1()), indexOf(getBond(i).getAtom2()));
        }
        for (int[] pair : joins) {
            join(root, pair[0], pair[1]);
        }
        int count = 0;
        for (int i = 0; i < root.length; i++) {
            if (find(root, i) == i) {
                count++;
            }
        }
        return count;
    }

    private static int find(int[] root, int i) {
        while (root[i] != i) {
            i = root[i];
        }
        return i;
    }

    private static void join(int[] root, int i, int k) {
        if (i >= 0 && k >= 0) {
            root[find(root, i)] = find(root, k);
        }
    }

    /**
     * The order of each aromatic bond in a Kekule structure of the graph (CDK's Kekulization),
     * by bond index (0 for the other bonds); null if the aromatic bonds have none. The atoms
     * bear their fixed hydrogen counts, or as aromatic atoms those of aromatic SMILES. Every
     * hydrogen count of an aromatic atom asks for them, so the last answer is kept for as long
     * as the graph that CDK is given stays the same.
     */
    int[] getKekuleOrders() {
        IAtomContainer c = CDKBridge.getBuilder().newAtomContainer();
        StringBuilder key = new StringBuilder();
        for (MolAtom a : atoms) {
            org.openscience.cdk.interfaces.IAtom atom = c.newAtom(a.getAtno() < 128 ? a.getAtno() : 0);
            atom.setFormalCharge(a.getCharge());
            boolean aromatic = false;
            for (MolBond b : a.bonds) {
                aromatic |= b.getType() == MolBond.AROMATIC;
            }
            atom.setImplicitHydrogenCount(a.getAtno() >= MolAtom.ANY ? 0 : aromatic ? a.getAromaticHcount() : a.getImplicitHcount());
            key.append(atom.getAtomicNumber()).append(',').append(a.getCharge()).append(',')
                .append(atom.getImplicitHydrogenCount()).append(';');
        }
        for (MolBond b : bonds) {
            int i1 = indexOf(b.getAtom1());
            int i2 = indexOf(b.getAtom2());
            if (i1 < 0 || i2 < 0) {
                return null;
            }
            org.openscience.cdk.interfaces.IBond bond = c.newBond(c.getAtom(i1), c.getAtom(i2));
            int t = b.getType();
            key.append(i1).append('-').append(i2).append(':').append(t).append(';');
            if (t == MolBond.AROMATIC) {
                bond.setOrder(org.openscience.cdk.interfaces.IBond.Order.UNSET);
                bond.setIsAromatic(true);
                bond.getBegin().setIsAromatic(true);
                bond.getEnd().setIsAromatic(true);
            } else {
                bond.setOrder(t == MolBond.DOUBLE ? org.openscience.cdk.interfaces.IBond.Order.DOUBLE
                    : t == MolBond.TRIPLE ? org.openscience.cdk.interfaces.IBond.Order.TRIPLE : org.openscience.cdk.interfaces.IBond.Order.SINGLE);
            }
        }
        if (key.toString().equals(kekuleKey)) {
            return kekuleOrders;
        }
        kekuleKey = key.toString();
        kekuleOrders = null;
        try {
            org.openscience.cdk.aromaticity.Kekulization.kekulize(c);
        } catch (org.openscience.cdk.exception.CDKException e) {
            return null;
        }
        kekuleOrders = new int[bonds.size()];
        for (int i = 0; i < kekuleOrders.length; i++) {
            if (bonds.get(i).getType() == MolBond.AROMATIC) {
                kekuleOrders[i] = c.getBond(i).getOrder().numeric();
            }
        }
        return kekuleOrders;
    }

    /**
     * The connection table: for each atom, the indexes of the atoms bonded to it, in the order of
     * its bonds.
     */
    public int[][] getCtab() {
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom a = atoms.get(i);
            ctab[i] = new int[a.getBondCount()];
            for (int k = 0; k < ctab[i].length; k++) {
                ctab[i][k] = indexOf(a.getLigand(k));
            }
        }
        return ctab;
    }
}
