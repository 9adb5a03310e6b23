/*
 * Replacement of the toolkit's reaction atom mapper (outside code that can't be had). No served
 * library maps reactions, so this is a plain mapper of its own: each product atom is paired with
 * a reactant atom of the same element whose neighbourhood agrees with its own furthest, and the
 * pairs get the same map number.
 */
package beldetia.marvin.modules;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AutoMapper {

    /** How far (in bonds) the neighbourhoods of two atoms are compared. */
    private static final int DEPTH = 6;

    /**
     * Takes the mapping style; the mapper maps every atom it can pair whatever the style, so the
     * style is not kept.
     */
    public void setMappingStyle(int mappingStyle) {
    }

    /**
     * Maps the reaction anew: the map numbers of reactant and product atoms are cleared, then
     * pairs of a product and a reactant atom of the same element are taken one by one, first the
     * pair whose neighbourhoods (elements up to DEPTH bonds away, bond orders and hydrogens left
     * out, as a reaction changes them) agree furthest, among those the pair with the most
     * neighbours already paired with each other's neighbours. Paired atoms are numbered from 1 in
     * the order of the reactant atoms; atoms left without a pair get no map number.
     * @throws AutoMapperException if the reaction has no reactant or product atoms, or no product
     * atom has a reactant atom of its element
     */
    public void map(RxnMolecule reaction) throws AutoMapperException {
        List<MolAtom> reactants = realAtoms(reaction.getReactants());
        List<MolAtom> products = realAtoms(reaction.getProducts());
        if (reactants.isEmpty() || products.isEmpty()) {
            throw new AutoMapperException("The reaction has no reactant or no product atoms to map");
        }
        Map<MolAtom, long[]> labels = new IdentityHashMap<>();
        label(reactants, labels);
        label(products, labels);
        Map<MolAtom, MolAtom> pairs = new IdentityHashMap<>();
        Map<MolAtom, MolAtom> reactantPairs = new IdentityHashMap<>();
        while (true) {
            MolAtom bestP = null;
            MolAtom bestR = null;
            int bestDepth = -1;
            int bestNeighbours = -1;
            for (MolAtom p : products) {
                if (pairs.containsKey(p)) {
                    continue;
                }
                for (MolAtom r : reactants) {
                    if (reactantPairs.containsKey(r) || r.getAtno() != p.getAtno()) {
                        continue;
                    }
                    int depth = agreement(labels.get(p), labels.get(r));
                    int neighbours = pairedNeighbours(p, r, pairs);
                    if (depth > bestDepth || depth == bestDepth && neighbours > bestNeighbours) {
                        bestP = p;
                        bestR = r;
                        bestDepth = depth;
                        bestNeighbours = neighbours;
                    }
                }
            }
            if (bestP == null) {
                break;
            }
            pairs.put(bestP, bestR);
            reactantPairs.put(bestR, bestP);
        }
        if (pairs.isEmpty()) {
            throw new AutoMapperException("No product atom has a reactant atom of its element");
        }
        for (MolAtom a : reactants) {
            a.setAtomMap(0);
        }
        for (MolAtom a : products) {
            a.setAtomMap(0);
        }
        int map = 1;
        for (MolAtom r : reactants) {
            MolAtom p = reactantPairs.get(r);
            if (p != null) {
                r.setAtomMap(map);
                p.setAtomMap(map++);
            }
        }
    }

    /** The atoms of elements in the components, in order. */
    private static List<MolAtom> realAtoms(Molecule[] components) {
        List<MolAtom> atoms = new ArrayList<>();
        for (Molecule m : components) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                if (m.getAtom(i).getAtno() > 0 && m.getAtom(i).getAtno() < MolAtom.ANY) {
                    atoms.add(m.getAtom(i));
                }
            }
        }
        return atoms;
    }

    /**
     * Labels each atom with one code per depth: the element at depth 0, then the code of the
     * depth before together with the sorted codes of the neighbours at the depth before.
     */
    private static void label(List<MolAtom> atoms, Map<MolAtom, long[]> labels) {
        for (MolAtom a : atoms) {
            long[] l = new long[DEPTH + 1];
            l[0] = a.getAtno();
            labels.put(a, l);
        }
        for (int d = 1; d <= DEPTH; d++) {
            for (MolAtom a : atoms) {
                long[] neighbours = new long[a.getBondCount()];
                for (int i = 0; i < neighbours.length; i++) {
                    long[] l = labels.get(a.getLigand(i));
                    neighbours[i] = l == null ? -a.getLigand(i).getAtno() : l[d - 1];
                }
                Arrays.sort(neighbours);
                labels.get(a)[d] = 31 * labels.get(a)[d - 1] + Arrays.hashCode(neighbours);
            }
        }
    }

    /** The greatest depth to which the labels agree. */
    private static int agreement(long[] l1, long[] l2) {
        int d = 0;
        while (d < DEPTH && l1[d + 1] == l2[d + 1]) {
            d++;
        }
        return d;
    }

    /** The number of neighbours of the product atom paired with a neighbour of the reactant atom. */
    private static int pairedNeighbours(MolAtom p, MolAtom r, Map<MolAtom, MolAtom> pairs) {
        int n = 0;
        for (int i = 0; i < p.getBondCount(); i++) {
            MolAtom partner = pairs.get(p.getLigand(i));
            if (partner != null && r.getBondTo(partner) != null) {
                n++;
            }
        }
        return n;
    }
}
