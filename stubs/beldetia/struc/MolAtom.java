/*
 * Replacement of the toolkit's atom (outside code that can't be had): an atom object of its own
 * that keeps its identity; element data come from CDK's Elements table.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

public class MolAtom {

    /** Query atom: any atom. */
    public static final int ANY = 128;
    /** Query atom: any hetero atom. */
    public static final int HETERO = 129;
    /** Lone pair. */
    public static final int LP = 130;
    /** Query atom: atom list. */
    public static final int LIST = 131;
    /** Query atom: negated atom list. */
    public static final int NOTLIST = 132;
    /** Star atom. */
    public static final int STAR = 133;
    /** R-atom, referencing an R-group definition. */
    public static final int RGROUP = 134;
    /** Superatom of a contracted S-group. */
    public static final int SGROUP = 135;
    /** Pseudo atom, its label is the alias string. */
    public static final int PSEUDO = 136;
    /** Centre of a multicentre S-group. */
    public static final int MULTICENTER = 137;
    /** Attachment point atom. */
    public static final int ATTACHMENT = 138;

    /** Radical values, as the MDL RAD property numbers them. */
    public static final int RAD_OFF = 0;
    public static final int RAD_SINGLET = 1;
    public static final int RAD_DOUBLET = 2;
    public static final int RAD_TRIPLET = 3;

    /** Stereo group types of enhanced stereo. */
    public static final int STGRP_NONE = 0;
    public static final int STGRP_ABS = 1;
    public static final int STGRP_OR = 2;
    public static final int STGRP_AND = 3;

    /** Parity bits of the atom flags, and the MDL parities. */
    public static final int PARITY_MASK = 7;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;

    MoleculeGraph parent;
    final List<MolBond> bonds = new ArrayList<>();

    private int atno;
    private double x;
    private double y;
    private double z;
    private int charge;
    private int massno;
    private int radical;
    private String aliasstr;
    private String extraLabel;
    private int atomMap;
    private final Map<String, Object> qprops = new LinkedHashMap<>();
    private int valenceProp = -1;
    private int implicitHFixed = -1;
    private int rgroup;
    private int attach;
    private int rgroupAttachmentPointOrder;
    private int stereoGroupType;
    private int stereoGroupNumber;
    private int flags;
    private int[] list;
    private boolean valenceError;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A copy of the atom's own properties, without bonds and parent.
     */
    public MolAtom cloneAtom() {
        MolAtom a = newInstance();
        a.copyFrom(this);
        return a;
    }

    protected MolAtom newInstance() {
        return new MolAtom(atno);
    }

    protected void copyFrom(MolAtom o) {
        atno = o.atno;
        x = o.x;
        y = o.y;
        z = o.z;
        charge = o.charge;
        massno = o.massno;
        radical = o.radical;
        aliasstr = o.aliasstr;
        extraLabel = o.extraLabel;
        atomMap = o.atomMap;
        qprops.clear();
        qprops.putAll(o.qprops);
        valenceProp = o.valenceProp;
        implicitHFixed = o.implicitHFixed;
        rgroup = o.rgroup;
        attach = o.attach;
        rgroupAttachmentPointOrder = o.rgroupAttachmentPointOrder;
        stereoGroupType = o.stereoGroupType;
        stereoGroupNumber = o.stereoGroupNumber;
        flags = o.flags;
        list = o.list == null ? null : o.list.clone();
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    /**
     * The element symbol, or the label of a special atom.
     */
    public String getSymbol() {
        return PeriodicSystem.getSymbol(atno);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3d getLocation() {
        return new Point3d(x, y, z);
    }

    public void setLocation(Point3d p) {
        setXYZ(p.x, p.y, p.z);
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    public boolean hasQProps() {
        return !qprops.isEmpty();
    }

    public Object getQProp(String name) {
        return qprops.get(name);
    }

    /**
     * Sets a query property; a null value removes it.
     */
    public void setQProp(String name, Object value) {
        if (value == null) {
            qprops.remove(name);
        } else {
            qprops.put(name, value);
        }
    }

    /**
     * The valence property (MDL valence field), -1 when unset.
     */
    public int getValenceProp() {
        return valenceProp;
    }

    public void setValenceProp(int valenceProp) {
        this.valenceProp = valenceProp;
    }

    public void setImplicitHFixed(int count) {
        this.implicitHFixed = count;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /**
     * Attachment point flags of an R-group member atom: 1 first, 2 second, 3 both.
     */
    public int getAttach() {
        return attach;
    }

    public void setAttach(int attach) {
        this.attach = attach;
    }

    public int getRgroupAttachmentPointOrder() {
        return rgroupAttachmentPointOrder;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        this.rgroupAttachmentPointOrder = order;
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    public void setStereoGroup(int type, int number) {
        this.stereoGroupType = type;
        this.stereoGroupNumber = number;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Sets the flag bits selected by the mask.
     */
    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    /**
     * The element numbers of a LIST or NOTLIST query atom.
     */
    public int[] getList() {
        return list;
    }

    public void setList(int[] list) {
        this.list = list;
    }

    public boolean isPseudo() {
        return atno == PSEUDO;
    }

    public boolean isQuery() {
        return atno == ANY || atno == HETERO || atno == LIST || atno == NOTLIST;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolAtom[] getLigands() {
        MolAtom[] ligands = new MolAtom[bonds.size()];
        for (int i = 0; i < ligands.length; i++) {
            ligands[i] = getLigand(i);
        }
        return ligands;
    }

    public boolean isTerminalAtom() {
        return bonds.size() == 1;
    }

    /**
     * The sum of the bond orders; aromatic bonds count by their orders in the Kekule structure
     * that CDK finds for the molecule, or, where it finds none, two aromatic bonds give 3.
     */
    int getBondOrderSum() {
        int sum = 0;
        int aromatic = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            if (t == MolBond.AROMATIC) {
                aromatic++;
            } else if (t == MolBond.SINGLE || t == MolBond.DOUBLE || t == MolBond.TRIPLE) {
                sum += t;
            } else if (t != MolBond.COORDINATE) {
                sum += 1;
            }
        }
        int kekule = aromatic > 0 ? getKekuleOrderSum() : -1;
        return sum + (kekule >= 0 ? kekule : aromatic >= 2 ? aromatic + 1 : aromatic);
    }

    private int radicalElectrons() {
        return radical == RAD_DOUBLET ? 1 : (radical == RAD_SINGLET || radical == RAD_TRIPLET) ? 2 : 0;
    }

    /**
     * The implicit hydrogen count: the fixed count if set, else the lowest valence of the
     * element (by the valence property, or the periodic table's rules for its charge) that covers
     * the bonds, less the bonds and radical electrons.
     */
    public int getImplicitHcount() {
        if (implicitHFixed >= 0) {
            return implicitHFixed;
        }
        int used = getBondOrderSum() + radicalElectrons();
        if (valenceProp >= 0) {
            return Math.max(0, valenceProp - used);
        }
        int[] valences = PeriodicSystem.getValences(atno, charge);
        if (valences == null) {
            return 0;
        }
        for (int v : valences) {
            if (v >= used) {
                return v - used;
            }
        }
        return 0;
    }

    /**
     * The valence of the atom: bond orders plus implicit hydrogens.
     */
    public int getValence() {
        return getBondOrderSum() + getImplicitHcount();
    }

    /**
     * Computes the valence error flag: the bonds, fixed hydrogens and radical electrons exceed the
     * highest valence that the valence property or the periodic table's rules allow.
     */
    public void valenceCheck() {
        int used = getBondOrderSum() + radicalElectrons() + Math.max(0, implicitHFixed);
        if (valenceProp >= 0) {
            valenceError = used > valenceProp;
            return;
        }
        int[] valences = PeriodicSystem.getValences(atno, charge);
        valenceError = valences != null && used > valences[valences.length - 1];
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    /**
     * The oxidation state of an element that a valence property means; the lowest common valence
     * of the element, 0 for an unknown one.
     */
    public static int oxstateOf(int atno, int charge) {
        int[] valences = PeriodicSystem.getValences(atno, charge);
        return valences == null ? 0 : valences[0];
    }

    @Override
    public String toString() {
        return getSymbol() + (parent == null ? "" : String.valueOf(parent.indexOf(this) + 1));
    }

    /**
     * The sum of the orders of the atom's aromatic bonds in the Kekule structure of its graph,
     * -1 where there is none.
     */
    private int getKekuleOrderSum() {
        int[] orders = parent == null ? null : parent.getKekuleOrders();
        if (orders == null) {
            return -1;
        }
        int sum = 0;
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                int i = parent.indexOf(b);
                if (i < 0) {
                    return -1;
                }
                sum += orders[i];
            }
        }
        return sum;
    }

    /**
     * The implicit hydrogen count of an atom with aromatic bonds as an aromatic SMILES atom takes
     * it: the lowest valence of the element, less the bonds (one each, and one more for the
     * aromatic system) and the radical electrons.
     */
    int getAromaticHcount() {
        if (implicitHFixed >= 0) {
            return implicitHFixed;
        }
        int[] valences = PeriodicSystem.getValences(atno, charge);
        if (valences == null) {
            return 0;
        }
        int used = 1 + radicalElectrons();
        for (MolBond b : bonds) {
            int t = b.getType();
            used += t == MolBond.DOUBLE || t == MolBond.TRIPLE ? t : t == MolBond.COORDINATE ? 0 : 1;
        }
        return Math.max(0, valences[0] - used);
    }
}
