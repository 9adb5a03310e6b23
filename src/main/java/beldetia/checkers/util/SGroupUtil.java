package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Rewrites S-group expansion states on a clone so a checker sees one view, with maps back to the
 * input's atoms and bonds.
 */
public final class SGroupUtil {

    public static Molecule formatGroupsForModelViewChecking(
            Molecule copy, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // Both maps are emptied even when the input is returned unchanged; an empty map means no
        // clone was made.
        atomMap.clear();
        bondMap.clear();
        if (!hasSGroupInState(copy, 3)) {
            return copy;
        } else {
            Molecule clonedMolecule = cloneAndCreateAtomAndBondMap(copy, atomMap, bondMap);
            // Only state 3 becomes 2; groups already in other states stay as they are.
            changeSGroupState(clonedMolecule, 3, 2);
            return clonedMolecule;
        }
    }

    // Maps each atom and bond of the clone back to its counterpart in the original molecule.
    private static Molecule cloneAndCreateAtomAndBondMap(
            Molecule copy, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        Molecule clonedMolecule = copy.cloneMolecule();
        // Relies on cloneMolecule keeping atom and bond order, so index i in the clone matches
        // index i in the input.
        for (int i = 0; i < copy.getAtomCount(); i++) {
            atomMap.put(clonedMolecule.getAtom(i), copy.getAtom(i));
        }
        for (int i = 0; i < copy.getBondCount(); i++) {
            bondMap.put(clonedMolecule.getBond(i), copy.getBond(i));
        }
        return clonedMolecule;
    }


    private static void changeSGroupState(Molecule copy, int fromState, int toState) {
        for (int i = 0; i < copy.getSgroupCount(); i++) {
            if (copy.getSgroup(i).getXState() == fromState) {
                copy.getSgroup(i).setXState(toState);
            }
        }
    }

    private static boolean hasSGroupInState(Molecule copy, int state) {
        for (int i = 0; i < copy.getSgroupCount(); i++) {
            if (copy.getSgroup(i).getXState() == state) {
                return true;
            }
        }
        return false;
    }

    public static Molecule formatGroupsForChemicalStructureChecking(
            Molecule copy, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        atomMap.clear();
        bondMap.clear();
        // Returns the input itself when no group is in state 2 or 3, so callers must not change
        // it.
        if (!hasSGroupInState(copy, 2) && !hasSGroupInState(copy, 3)) {
            return copy;
        } else {
            Molecule clonedMolecule = cloneAndCreateAtomAndBondMap(copy, atomMap, bondMap);
            // Order is free here: both states end as 1.
            changeSGroupState(clonedMolecule, 3, 1);
            changeSGroupState(clonedMolecule, 2, 1);
            return clonedMolecule;
        }
    }
}
