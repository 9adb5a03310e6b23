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
    public static final int CIS = 0x80;
    public static final int TRANS = 0x40;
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

    /**
     * The arrangement of two ligands across this double bond, one ligand of each end: CIS or
     * TRANS; CTUNSPEC where the bond is crossed, a wiggly bond starts at an end, or the drawing
     * does not tell (a straight double bond); 0 for another bond type, for atoms that are not
     * ligands of the two ends, and for a 0D bond without a cis/trans mark. From the coordinates
     * in 2D and 3D, from the mark and its reference atoms (getCTAtom1/getCTAtom4) in 0D.
     */
    public int calcStereo2(MolAtom a1, MolAtom a4) {
        MolAtom e1 = atom1;
        MolAtom e2 = atom2;
        if (!isLigand(e1, e2, a1) || !isLigand(e2, e1, a4)) {
            e1 = atom2;
            e2 = atom1;
        }
        if (getType() != DOUBLE || !isLigand(e1, e2, a1) || !isLigand(e2, e1, a4)) {
            return 0;
        }
        if ((flags & STEREO2_MASK) == CTUNSPEC || hasWigglyBond(e1) || hasWigglyBond(e2)) {
            return CTUNSPEC;
        }
        if (atom1.getParent() == null || atom1.getParent().getDim() == 0) {
            int ct = flags & STEREO2_MASK;
            if ((ct != CIS && ct != TRANS) || ctAtom1 == null || ctAtom4 == null) {
                return 0;
            }
            MolAtom r1 = e1 == atom1 ? ctAtom1 : ctAtom4;
            MolAtom r4 = e1 == atom1 ? ctAtom4 : ctAtom1;
            return (a1 != r1) == (a4 != r4) ? ct : CIS + TRANS - ct;
        }
        double[] p1 = sideOf(e1, e2, a1);
        double[] p4 = sideOf(e2, e1, a4);
        if (p1 == null || p4 == null) {
            return CTUNSPEC;
        }
        double cos = (p1[0] * p4[0] + p1[1] * p4[1] + p1[2] * p4[2])
            / Math.sqrt((p1[0] * p1[0] + p1[1] * p1[1] + p1[2] * p1[2]) * (p4[0] * p4[0] + p4[1] * p4[1] + p4[2] * p4[2]));
        return Math.abs(cos) < 0.1 ? CTUNSPEC : cos > 0 ? CIS : TRANS;
    }

    private static boolean isLigand(MolAtom end, MolAtom partner, MolAtom a) {
        return a != null && a != partner && end.getBondTo(a) != null;
    }

    /** Whether a wiggly bond starts at the atom. */
    private boolean hasWigglyBond(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            if (b != this && b.getAtom1() == a && (b.getFlags() & STEREO1_MASK) == WAVY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The part of the end-to-ligand vector square to the double bond; where the ligand lies on
     * the bond's line, the opposite of another ligand's part; null where no ligand tells the side.
     */
    private static double[] sideOf(MolAtom end, MolAtom partner, MolAtom ligand) {
        double[] p = square(end, partner, ligand);
        if (p != null) {
            return p;
        }
        for (int i = 0; i < end.getBondCount(); i++) {
            MolAtom other = end.getLigand(i);
            if (other != partner && other != ligand && (p = square(end, partner, other)) != null) {
                return new double[] {-p[0], -p[1], -p[2]};
            }
        }
        return null;
    }

    private static double[] square(MolAtom end, MolAtom partner, MolAtom ligand) {
        double[] u = {partner.getX() - end.getX(), partner.getY() - end.getY(), partner.getZ() - end.getZ()};
        double[] v = {ligand.getX() - end.getX(), ligand.getY() - end.getY(), ligand.getZ() - end.getZ()};
        double uu = u[0] * u[0] + u[1] * u[1] + u[2] * u[2];
        double vv = v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
        double k = (u[0] * v[0] + u[1] * v[1] + u[2] * v[2]) / uu;
        double[] p = {v[0] - k * u[0], v[1] - k * u[1], v[2] - k * u[2]};
        // less than about 6 degrees off the bond's line counts as on the line
        return p[0] * p[0] + p[1] * p[1] + p[2] * p[2] < 0.01 * vv ? null : p;
    }
}
