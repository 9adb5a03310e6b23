/*
 * Prepares a molecule for checking by rewriting the x-state of its S-groups on a copy, so the
 * input molecule is never modified. Each public method first clears the caller's atom and bond
 * maps. If no S-group is in a state that needs rewriting, it returns the input molecule itself.
 * Otherwise it clones the molecule, fills the maps from clone items to original items, and
 * rewrites matching states on the clone only.
 */
package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Map;

public final class SGroupUtil {

    public static Molecule formatGroupsForModelViewChecking(
            Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // The maps are cleared so they never keep entries from an earlier call, and they stay
        // empty when the original is returned.
        atomMap.clear();
        bondMap.clear();
        if (!hasSGroupInState(molecule, 3)) {
            return molecule;
        } else {
            Molecule clonedMolecule = cloneAndCreateAtomAndBondMap(molecule, atomMap, bondMap);
            // For example, an S-group in state 3 becomes state 2 on the clone, while groups in any
            // other state keep theirs.
            changeSGroupState(clonedMolecule, 3, 2);
            return clonedMolecule;
        }
    }

    // Maps each atom and bond of the clone back to its counterpart in the original molecule.
    private static Molecule cloneAndCreateAtomAndBondMap(
            Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        Molecule clonedMolecule = molecule.cloneMolecule();
        // Pairing by index relies on the clone keeping atoms and bonds in the same order as the
        // original.
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            atomMap.put(clonedMolecule.getAtom(i), molecule.getAtom(i));
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            bondMap.put(clonedMolecule.getBond(i), molecule.getBond(i));
        }
        return clonedMolecule;
    }


    private static void changeSGroupState(Molecule molecule, int fromState, int toState) {
        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            if (molecule.getSgroup(i).getXState() == fromState) {
                molecule.getSgroup(i).setXState(toState);
            }
        }
    }

    private static boolean hasSGroupInState(Molecule molecule, int state) {
        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            if (molecule.getSgroup(i).getXState() == state) {
                return true;
            }
        }
        return false;
    }

    public static Molecule formatGroupsForChemicalStructureChecking(
            Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        atomMap.clear();
        bondMap.clear();
        // A clone is made when any group is in state 2 or 3. Groups in states 2, 3 and 1 would all
        // end up in state 1.
        if (!hasSGroupInState(molecule, 2) && !hasSGroupInState(molecule, 3)) {
            return molecule;
        } else {
            Molecule clonedMolecule = cloneAndCreateAtomAndBondMap(molecule, atomMap, bondMap);
            // The order of these two calls does not matter, because state 1 is not the source
            // state of either call.
            changeSGroupState(clonedMolecule, 3, 1);
            changeSGroupState(clonedMolecule, 2, 1);
            return clonedMolecule;
        }
    }
}
