/*
 * Replacement of the toolkit's bond (outside code that can't be had): a bond object of its own
 * that keeps its identity. The low four flag bits hold the bond type, the others its stereo
 * marks.
 */
package beldetia.struc;

public class MolBond {

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    /** Query bond types, as MDL numbers them. */
    public static final int SINGLE_OR_DOUBLE = 5;
    public static final int SINGLE_OR_AROMATIC = 6;
    public static final int DOUBLE_OR_AROMATIC = 7;
    public static final int ANY = 8;
    /** Coordinate bond. */
    public static final int COORDINATE = 9;

    public static final int TYPE_MASK = 0xf;
    /** Wedge (up), hash (down) and wiggly (either) single bonds. */
    public static final int STEREO1_MASK = 0x30;
    public static final int UP = 0x10;
    public static final int DOWN = 0x20;
    public static final int WAVY = 0x30;
    /** Cis/trans of a double bond: cis, trans, or unspecified (crossed). */
    public static final int STEREO2_MASK = 0x1c0;
    public static final int CIS = 0x40;
    public static final int TRANS = 0x80;
    public static final int CTUNSPEC = 0xc0;
    /** Stereo search (stereo care box) mark of a double bond. */
    public static final int STEREO_CARE = 0x200;

    private MolAtom atom1;
    private MolAtom atom2;
    private int flags;
    /** The neighbours of the two ends that a cis or trans mark refers to. */
    private MolAtom ctAtom1;
    private MolAtom ctAtom4;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this(atom1, atom2, SINGLE);
    }

    /**
     * @param flags the type and stereo flags
     */
    public MolBond(MolAtom atom1, MolAtom atom2, int flags) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = flags;
        if ((flags & TYPE_MASK) == 0) {
            this.flags |= SINGLE;
        }
    }

    /**
     * A bond with the same flags between the given atoms.
     */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        return new MolBond(a1, a2, flags);
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getCTAtom1() {
        return ctAtom1;
    }

    public MolAtom getCTAtom4() {
        return ctAtom4;
    }

    /**
     * Sets the neighbours of the two ends that the cis or trans mark refers to.
     */
    public void setCTAtoms(MolAtom a1, MolAtom a4) {
        this.ctAtom1 = a1;
        this.ctAtom4 = a4;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        if (atom == atom1) {
            return atom2;
        }
        return atom == atom2 ? atom1 : null;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        setFlags(type, TYPE_MASK);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets the flag bits selected by the mask.
     */
    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    void replaceAtom(MolAtom from, MolAtom to) {
        if (atom1 == from) {
            atom1 = to;
        } else if (atom2 == from) {
            atom2 = to;
        }
    }

    /**
     * Swaps the two ends, so a wedge points from the other atom.
     */
    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    public double getLength() {
        double dx = atom2.getX() - atom1.getX();
        double dy = atom2.getY() - atom1.getY();
        double dz = atom2.getZ() - atom1.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public String toString() {
        return atom1 + (getType() == DOUBLE ? "=" : getType() == TRIPLE ? "#" : "-") + atom2;
    }
}
