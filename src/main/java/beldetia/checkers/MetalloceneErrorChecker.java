/*
 * Flags a molecule in which a metal from a fixed list sits between five-membered carbon rings.
 * Rings come from two sources: five-membered all-carbon SSSR rings that pass one of three bond
 * tests, and five-bond cycles rebuilt from the outer edges of three-membered rings. Metals that
 * bind both ring and non-ring atoms, bind non-ring multicenter atoms but no ring atom, or lie in a
 * ring themselves are dropped. The surviving metals, their ring atoms and the metal–ring bonds
 * form the result. Fewer than two rings yields no result, exactly two a plain metallocene error,
 * and more an ambiguous one.
 */
package beldetia.checkers;

import beldetia.checkers.result.MetalloceneCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@CheckerInfo(
        name="Metallocene Error Checker",
        localMenuName="Metallocene",
        description="Detects Metallocene",
        noErrorMessage="No metallocene found",
        oneErrorMessage="metallocene found",
        moreErrorMessage="metallocenes found",
        severity= CheckerSeverity.ERROR,
        actionStringToken="metallocene",
        helpText="Checker detects incorrect metallocene representations"
)
public class MetalloceneErrorChecker extends AbstractStructureChecker {
    /**
     * Atomic numbers treated as metal centres, filled once by the static initializer and read only
     * by isMetallic.
     */
    private static List metallicAtomNumbers;

    public MetalloceneErrorChecker() {
        super(StructureCheckerErrorType.METALLOCENE);
    }


    /**
     * Returns null when no listed metal is present or fewer than two rings are counted; otherwise
     * returns a result carrying the per-ring atom lists and the surviving metals.
     */
    protected StructureCheckerResult check1(Molecule mol) {
        List metals = new ArrayList();
        int n = 0;

        for(int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom atom = mol.getAtom(i);
            if (isMetallic(atom)) {
                metals.add(atom);
            }
        }

        // Without a candidate metal, no ring search is done.
        if (metals.isEmpty()) {
            return null;
        }

        // rings holds one atom list per accepted ring of either kind, carbonRings holds SSSR
        // indices, ringAtoms is the union used to classify metal neighbours, and triangleBonds
        // collects outer edges of three-membered rings.
        List rings = new ArrayList();
        List carbonRings = new ArrayList();
        List ringAtoms = new ArrayList();
        List triangleBonds = new ArrayList();
        int[][] sssr = mol.getSSSR();

        for(int ringIndex = 0; ringIndex < sssr.length; ++ringIndex) {
            int[] ring = sssr[ringIndex];
            if (ring.length == 5) {
                // A ring counts only if every atom is carbon and one bond pattern matches; the two
                // non-aromatic tests run only when isAromatic fails.
                if (isAllCarbon(ring, mol) && (StructureCheckerHelper.isAromatic(ring, mol) || hasTwoIsolatedDoubleBonds(ring, mol) || hasOnlySingleBonds(ring, mol))) {
                    // The index is stored rather than the atoms because addRingAtoms and
                    // addRingBondsTo look the ring up again in sssr.
                    carbonRings.add(ringIndex);
                    List ringAtomList = new ArrayList();

                    for(int k = 0; k < ring.length; ++k) {
                        MolAtom ringAtom = mol.getAtom(ring[k]);
                        ringAtoms.add(ringAtom);
                        ringAtomList.add(ringAtom);
                    }

                    rings.add(ringAtomList);
                }
            } else if (ring.length == 3) {
                // bonds shared by two three-membered rings cancel out, the outer bonds remain
                for(int i = 0; i < ring.length; ++i) {
                    MolAtom atom1 = mol.getAtom(ring[i]);
                    // The modulo wraps around, so for ring {a,b,c} the bonds a-b, b-c and c-a are
                    // visited.
                    MolAtom atom2 = mol.getAtom(ring[(i + 1) % ring.length]);
                    MolBond commonBond = atom1.getBondTo(atom2);
                    // Example: if the SSSR holds five triangles sharing one apex atom bonded to a
                    // pentagon, each apex bond lies in two triangles and is toggled out, leaving
                    // the five pentagon bonds.
                    if (triangleBonds.contains(commonBond)) {
                        triangleBonds.remove(commonBond);
                    } else {
                        triangleBonds.add(commonBond);
                    }
                }
            }
        }

        List triRingAtoms = new ArrayList();
        List triRingBonds = new ArrayList();
        // Counts only cycles that close with exactly five bonds.
        int rebuiltRingCount = 0;

        // rebuild five-membered rings from the remaining outer bonds
        while(!triangleBonds.isEmpty()) {
            // Each outer pass seeds a walk with the first remaining bond and follows it from atom2
            // until it returns to atom1.
            MolBond firstBond = (MolBond)triangleBonds.remove(0);
            List ringBonds = new ArrayList();
            ringBonds.add(firstBond);
            MolAtom startAtom = firstBond.getAtom1();
            MolAtom otherAtom = firstBond.getOtherAtom(startAtom);
            boolean closed = false;
            boolean found = true;

            // The walk stops when the list is empty, when the start atom is reached again, or when
            // no remaining bond touches the current end atom.
            while(!triangleBonds.isEmpty() && !closed && found) {
                // The touching bond is removed from the list even if the test below rejects it, so
                // a rejected bond is never offered to a later walk.
                MolBond next = removeBondTouching(triangleBonds, otherAtom);
                found = next != null;
                // A bond with either end being a listed metal with four or more bonds is not
                // added, and the end atom stays put, so the next iteration looks for another bond
                // at the same atom.
                if (found && (!metals.contains(next.getAtom1()) || next.getAtom1().getBondCount() < 4) && (!metals.contains(next.getAtom2()) || next.getAtom2().getBondCount() < 4)) {
                    ringBonds.add(next);
                    otherAtom = next.getOtherAtom(otherAtom);
                    closed = startAtom.equals(otherAtom);
                }
            }

            // Open walks, and closed walks whose length is not five, are discarded; their bonds
            // stay consumed.
            if (closed && ringBonds.size() == 5) {
                ++rebuiltRingCount;
                List atoms = new ArrayList();

                // Each bond's atoms go into triRingAtoms and ringAtoms across all rebuilt rings,
                // so the metal classification below sees them, and into a per-ring list for rings,
                // each without duplicates.
                for (MolBond b : (List<MolBond>) ringBonds) {
                    if (!triRingBonds.contains(b)) {
                        triRingBonds.add(b);
                    }

                    if (!triRingAtoms.contains(b.getAtom1())) {
                        triRingAtoms.add(b.getAtom1());
                    }

                    if (!triRingAtoms.contains(b.getAtom2())) {
                        triRingAtoms.add(b.getAtom2());
                    }

                    if (!ringAtoms.contains(b.getAtom1())) {
                        ringAtoms.add(b.getAtom1());
                    }

                    if (!ringAtoms.contains(b.getAtom2())) {
                        ringAtoms.add(b.getAtom2());
                    }

                    if (!atoms.contains(b.getAtom1())) {
                        atoms.add(b.getAtom1());
                    }

                    if (!atoms.contains(b.getAtom2())) {
                        atoms.add(b.getAtom2());
                    }
                }

                rings.add(atoms);
            }
        }

        Set ignorable = new HashSet();

        // A metal is dropped in three cases: it has a non-ring multicenter neighbour and
        // no ring neighbour; it binds both ring and other atoms; or it is itself a ring atom.
        for (MolAtom metal : (List<MolAtom>) metals) {
            boolean hasMulticenterNeighbour = false;
            boolean hasOtherNeighbour = false;
            boolean hasRingNeighbour = false;

            for(int j = 0; j < metal.getBondCount(); ++j) {
                MolAtom neighbour = metal.getBond(j).getOtherAtom(metal);
                // Each neighbour falls into exactly one bucket: non-ring multicenter, other
                // non-ring atom, or ring atom.
                if (!ringAtoms.contains(neighbour) && neighbour.getAtno() == MolAtom.MULTICENTER) {
                    hasMulticenterNeighbour = true;
                } else if (!ringAtoms.contains(neighbour)) {
                    hasOtherNeighbour = true;
                } else {
                    hasRingNeighbour = true;
                }
            }

            // Example: a metal bonded only to ten ring atoms is kept; the same metal with one
            // extra non-ring atom is dropped; a metal with no bonds sets no flag and is kept
            // unless it is a ring atom.
            if (hasMulticenterNeighbour && !hasRingNeighbour || hasOtherNeighbour && hasRingNeighbour) {
                ignorable.add(metal);
                continue;
            }

            if (ringAtoms.contains(metal)) {
                ignorable.add(metal);
            }
        }

        // Filtering happens before any result is built, so dropped metals contribute no atoms,
        // bonds or ring count.
        metals.removeAll(ignorable);
        List resultAtoms = new ArrayList();
        List resultBonds = new ArrayList();

        for (MolAtom metal : (List<MolAtom>) metals) {
            if (!resultAtoms.contains(metal)) {
                resultAtoms.add(metal);
            }

            // All atoms of each accepted carbon ring are added once per surviving metal, while
            // only the bonds from ring atoms directly to this metal are added.
            for (Integer ring : (List<Integer>) carbonRings) {
                addRingAtoms(mol, sssr, resultAtoms, ring);
                addRingBondsTo(mol, sssr, resultBonds, metal, ring);
            }

            for (MolAtom triRingAtom : (List<MolAtom>) triRingAtoms) {
                MolBond bond = triRingAtom.getBondTo(metal);
                // Ring atoms not bonded to this metal give a null bond and are skipped.
                if (bond != null) {
                    resultBonds.add(bond);
                }
            }
        }

        // The count is set only when some metal survives; if all metals were dropped, n stays 0
        // and the method returns null below.
        if (!metals.isEmpty()) {
            resultAtoms.addAll(triRingAtoms);
            n = rebuiltRingCount + carbonRings.size();
        }

        // Example: two rings give n = 2, type METALLOCENE and a description count of 2/2 = 1; four
        // rings give AMBIGUOUS with 2; three rings give AMBIGUOUS with 3/2 = 1 by integer
        // division.
        StructureCheckerErrorType type = toErrorType(n);
        if (n < 2) {
            return null;
        }

        return new MetalloceneCheckerResult(this, resultAtoms, resultBonds, type, mol, this.getErrorDescription(n / 2), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon(), rings, metals);
    }

    private static boolean isMetallic(MolAtom atom) {
        return metallicAtomNumbers.contains(atom.getAtno());
    }

    /**
     * Removes and returns the first bond in list order with either end being this exact atom
     * instance (compared by identity), or null when none touches it.
     */
    private static MolBond removeBondTouching(List bonds, MolAtom atom) {
        for(int i = 0; i < bonds.size(); ++i) {
            MolBond b = (MolBond)bonds.get(i);
            if (b.getAtom1() == atom || b.getAtom2() == atom) {
                bonds.remove(b);
                return b;
            }
        }

        return null;
    }

    private static boolean isAllCarbon(int[] ring, Molecule mol) {
        for(int i = 0; i < ring.length; ++i) {
            // Atomic number 6 is carbon; any other atom rejects the ring.
            if (mol.getAtom(ring[i]).getAtno() != 6) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts double bonds (type 2) between consecutive entries ring[i] and ring[i + 1], the last
     * entry followed by the first. Two of them next to each other reject the ring.
     */
    private static boolean hasTwoIsolatedDoubleBonds(int[] ring, Molecule mol) {
        int doubleBondCount = 0;
        boolean onlyCarbons = true;
        boolean hasAdjacentDoubleBonds = false;
        // Seeding last with the closing bond ring[n-1]-ring[0] lets the bond at i = 0 see its
        // predecessor across the wrap. Example: D,S,S,S,D has exactly two double bonds, but last
        // starts true, so the D at i = 0 marks adjacency and the ring is rejected; D,S,D,S,S
        // passes.
        boolean last = mol.getAtom(ring[ring.length - 1]).getBondTo(mol.getAtom(ring[0])).getType() == MolBond.DOUBLE;

        for(int i = 0; i < ring.length; ++i) {
            MolAtom atom = mol.getAtom(ring[i]);
            MolAtom next = mol.getAtom(ring[(i + 1) % ring.length]);
            onlyCarbons = atom.getAtno() == 6;
            MolBond bond = atom.getBondTo(next);
            if (bond.getType() == MolBond.DOUBLE) {
                ++doubleBondCount;
                if (last) {
                    hasAdjacentDoubleBonds = true;
                }

                last = true;
            } else {
                last = false;
            }
        }

        return onlyCarbons && doubleBondCount == 2 && !hasAdjacentDoubleBonds;
    }

    private static boolean hasOnlySingleBonds(int[] ring, Molecule mol) {
        // Checks the consecutive pairs ring[0]-ring[1] through ring[n-2]-ring[n-1] against bond
        // type 0; the bond from the last atom back to the first is not examined.
        for(int i = 0; i < ring.length - 1; ++i) {
            MolAtom atom = mol.getAtom(ring[i]);
            MolAtom next = mol.getAtom(ring[i + 1]);
            MolBond bond = atom.getBondTo(next);
            if (bond.getType() != 0) {
                return false;
            }
        }

        return true;
    }

    private static StructureCheckerErrorType toErrorType(int size) {
        // A count of exactly 2 is the only plain case, and any larger count is ambiguous; smaller
        // counts return null before a result is built.
        return size == 2 ? StructureCheckerErrorType.METALLOCENE : StructureCheckerErrorType.METALLOCENE_AMBIGUOUS;
    }

    /**
     * ring is an index into sssr; every bond from an atom of that ring to metal is appended.
     */
    private static void addRingBondsTo(Molecule mol, int[][] sssr, List result, MolAtom metal, Integer ring) {
        int[] ringAtoms = sssr[ring];

        for(int i = 0; i < ringAtoms.length; ++i) {
            MolBond ringBond = mol.getAtom(ringAtoms[i]).getBondTo(metal);
            if (ringBond != null) {
                result.add(ringBond);
            }
        }

    }

    /**
     * Appends each atom of the indexed ring without checking for atoms already present in result.
     */
    private static void addRingAtoms(Molecule mol, int[][] sssr, List result, Integer ring) {
        for(int i = 0; i < sssr[ring].length; ++i) {
            result.add(mol.getAtom(sssr[ring][i]));
        }

    }

    static {
        // Eleven atomic numbers are accepted; isMetallic compares the boxed atomic number against
        // these with List.contains.
        metallicAtomNumbers = new ArrayList(11);
        metallicAtomNumbers.add(Integer.valueOf(22));
        metallicAtomNumbers.add(Integer.valueOf(23));
        metallicAtomNumbers.add(Integer.valueOf(24));
        metallicAtomNumbers.add(Integer.valueOf(26));
        metallicAtomNumbers.add(Integer.valueOf(27));
        metallicAtomNumbers.add(Integer.valueOf(28));
        metallicAtomNumbers.add(Integer.valueOf(30));
        metallicAtomNumbers.add(Integer.valueOf(40));
        metallicAtomNumbers.add(Integer.valueOf(42));
        metallicAtomNumbers.add(Integer.valueOf(44));
        metallicAtomNumbers.add(Integer.valueOf(74));
    }
}
