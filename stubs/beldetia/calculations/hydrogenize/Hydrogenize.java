/*
 * Replacement of the toolkit's hydrogen handling (outside code that can't be had): which explicit
 * hydrogen atoms of a molecule could be made implicit. A plain hydrogen (one single bond to a
 * real atom, nothing else on it) always can; a hydrogen that carries something more is kept
 * unless the flag names its kind.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Arrays;
import java.util.List;

public final class Hydrogenize {

    /** The kinds of special hydrogens, as bits of the flag. */
    private static final int LONELY = 1;
    private static final int ISOTOPIC = 2;
    private static final int CHARGED = 4;
    private static final int RADICAL = 8;
    private static final int MAPPED = 0x10;
    private static final int WEDGED = 0x20;
    private static final int H_CONNECTED = 0x40;
    private static final int POLYMER_END_GROUP = 0x100;
    private static final int SGROUP_END = 0x200;
    private static final int VALENCE_ERROR = 0x400;
    private static final int SGROUP = 0x800;
    private static final int BRIDGEHEAD = 0x1000;

    /** The MDL types of the polymer S-groups. */
    private static final List<String> POLYMER_TYPES = Arrays.asList("SRU", "COP", "MON", "MER", "CRO", "GRA", "MOD", "ANY");

    private Hydrogenize() {
    }

    /**
     * The explicit hydrogen atoms that could be made implicit.
     * @param mol the molecule
     * @param flag the kinds of special hydrogens to take as well (bits: 1 lonely, 2 isotopic,
     * 4 charged, 8 radical, 0x10 mapped, 0x20 wedged, 0x40 bonded to a hydrogen, 0x100 end group
     * of a polymer, 0x200 bonded into an S-group, 0x400 on an atom with a valence error,
     * 0x800 in an S-group, 0x1000 on a bridgehead)
     * @return for each atom of the molecule, by index, whether it is such a hydrogen
     */
    public static boolean[] getImplicitizableHList(Molecule mol, int flag) {
        boolean[] result = new boolean[mol.getAtomCount()];
        for (int i = 0; i < result.length; i++) {
            MolAtom h = mol.getAtom(i);
            if (h.getAtno() == 1) {
                int kinds = kinds(mol, h);
                result[i] = kinds >= 0 && (kinds & ~flag) == 0;
            }
        }
        return result;
    }

    /**
     * The special kinds of the hydrogen atom as flag bits, 0 for a plain one, -1 for one that can
     * not be implicit at all (bonded to more than one atom, by a bond other than a single one,
     * or to an atom that takes no implicit hydrogens).
     */
    private static int kinds(Molecule mol, MolAtom h) {
        int kinds = 0;
        if (h.getMassno() != 0) {
            kinds |= ISOTOPIC;
        }
        if (h.getCharge() != 0) {
            kinds |= CHARGED;
        }
        if (h.getRadical() != 0) {
            kinds |= RADICAL;
        }
        if (h.getAtomMap() != 0) {
            kinds |= MAPPED;
        }
        if (h.getBondCount() == 0) {
            return kinds | LONELY;
        }
        MolBond bond = h.getBond(0);
        MolAtom other = bond.getOtherAtom(h);
        if (h.getBondCount() > 1 || bond.getType() != MolBond.SINGLE || other.getAtno() >= MolAtom.ANY) {
            return -1;
        }
        if ((bond.getFlags() & MolBond.STEREO1_MASK) != 0) {
            kinds |= WEDGED;
        }
        if (other.getAtno() == 1) {
            kinds |= H_CONNECTED;
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.hasAtom(h)) {
                kinds |= SGROUP;
            } else if (sg.hasAtom(other)) {
                kinds |= POLYMER_TYPES.contains(sg.getType()) ? POLYMER_END_GROUP : SGROUP_END;
            }
        }
        other.valenceCheck();
        if (other.hasValenceError()) {
            kinds |= VALENCE_ERROR;
        }
        int ringBonds = 0;
        for (int i = 0; i < other.getBondCount(); i++) {
            if (mol.isRingBond(mol.indexOf(other.getBond(i)))) {
                ringBonds++;
            }
        }
        if (ringBonds >= 3) {
            kinds |= BRIDGEHEAD;
        }
        return kinds;
    }

    /**
     * Makes the explicit hydrogen atoms that getImplicitizableHList finds with the flag implicit:
     * each is removed and counted in the implicit hydrogens of its neighbour; one without a
     * neighbour is removed.
     * @param mol the molecule
     * @param flag the kinds of special hydrogens to take as well, as at getImplicitizableHList
     */
    public static void convertExplicitHToImplicit(Molecule mol, int flag) {
        boolean[] implicitizable = getImplicitizableHList(mol, flag);
        MolAtom[] atoms = mol.getAtomArray();
        boolean[] lonely = new boolean[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            lonely[i] = atoms[i].getBondCount() == 0;
        }
        for (int i = 0; i < atoms.length; i++) {
            MolAtom h = atoms[i];
            if (!implicitizable[i]) {
                continue;
            }
            if (h.getBondCount() == 0) {
                // a hydrogen left alone by the removal of its hydrogen neighbour carries that one
                if (lonely[i]) {
                    mol.removeAtom(h);
                }
                continue;
            }
            MolAtom other = h.getLigand(0);
            int count = other.getImplicitHcount() + 1;
            mol.removeAtom(h);
            if (other.getImplicitHcount() != count) {
                other.setImplicitHFixed(count);
            }
        }
    }
}
