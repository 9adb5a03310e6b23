/*
 * Replacement of the toolkit's R-group expansion utilities (outside code that can't be had): the
 * R-group definitions that the root structure references.
 */
package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ExpansionUtil {

    private ExpansionUtil() {
    }

    /**
     * The indexes of the R-group definitions that are referenced: by an R-atom of the root
     * structure, or of a member of a definition so referenced; a definition referenced only from
     * members of unreferenced ones is not.
     * @return the definition indexes, each once, in the order they are reached
     */
    public static int[] getReferencedRgroupIndexes(RgMolecule mol) {
        Set<Integer> referenced = new LinkedHashSet<>();
        Deque<Molecule> structures = new ArrayDeque<>();
        structures.add(mol);
        while (!structures.isEmpty()) {
            Molecule m = structures.poll();
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom a = m.getAtom(i);
                int index = a.getAtno() == MolAtom.RGROUP ? mol.findRgroupIndex(a.getRgroup()) : -1;
                if (index >= 0 && referenced.add(index)) {
                    for (int k = 0; k < mol.getRgroupMemberCount(index); k++) {
                        structures.add(mol.getRgroupMember(index, k));
                    }
                }
            }
        }
        return referenced.stream().mapToInt(Integer::intValue).toArray();
    }
}
