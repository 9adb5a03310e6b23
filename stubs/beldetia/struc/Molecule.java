/*
 * Replacement of the toolkit's molecule (outside code that can't be had): a graph of atoms and
 * bonds with S-groups, properties (SDF fields), name and chiral flag. The chemistry is handed to
 * CDK through CDKBridge.
 */
package beldetia.struc;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.hash.HashGeneratorMaker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class Molecule extends MoleculeGraph {

    /** CIP labels of stereocentres. */
    public static final int CHIRALITY_S = 8;
    public static final int CHIRALITY_R = 16;

    private String name = "";
    private final Map<String, String> properties = new LinkedHashMap<>();
    final List<Sgroup> sgroups = new ArrayList<>();
    private boolean absStereo;
    private boolean guiContracted;
    private ValenceCheckState valenceCheckState = ValenceCheckState.FULL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Sets a property (an SDF data field); a null value removes it.
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public List<String> getPropertyKeys() {
        return new ArrayList<>(properties.keySet());
    }

    /**
     * The chiral flag.
     */
    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    public void setGUIContracted(boolean contracted) {
        this.guiContracted = contracted;
    }

    public boolean isGUIContracted() {
        return guiContracted;
    }

    public void setValenceCheckState(ValenceCheckState state) {
        this.valenceCheckState = state;
    }

    public ValenceCheckState getValenceCheckState() {
        return valenceCheckState;
    }

    public boolean isReaction() {
        return false;
    }

    /**
     * Adds an atom; a superatom brings its S-group into this molecule.
     */
    @Override
    public void add(MolAtom atom) {
        super.add(atom);
        if (atom instanceof SgroupAtom && ((SgroupAtom) atom).getSgroup() != null) {
            Sgroup sg = ((SgroupAtom) atom).getSgroup();
            if (!sgroups.contains(sg)) {
                sg.parent = this;
                sgroups.add(sg);
            }
        }
    }

    /**
     * Removes the atom with its bonds, and from the S-groups that hold it; an S-group left
     * without atoms is removed.
     */
    @Override
    public void removeAtom(MolAtom atom) {
        super.removeAtom(atom);
        for (int i = sgroups.size() - 1; i >= 0; i--) {
            Sgroup sg = sgroups.get(i);
            if (sg.hasAtom(atom)) {
                sg.removeAtom(atom);
                if (sg.getAtomCount() == 0) {
                    sgroups.remove(i);
                }
            }
        }
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    /**
     * Adds an S-group.
     * @param sgroup the group
     * @param check unused: the group's atoms are not checked
     */
    public void addSgroup(Sgroup sgroup, boolean check) {
        sgroup.parent = this;
        sgroups.add(sgroup);
    }

    /**
     * Removes the S-group and keeps its atoms; a contracted group is expanded first.
     */
    public void ungroupSgroup(Sgroup sgroup) {
        if (sgroup instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sgroup).expand(0);
        }
        sgroups.remove(sgroup);
    }

    public void ungroupSgroups() {
        for (Sgroup sg : getSgroupArray()) {
            ungroupSgroup(sg);
        }
    }

    /**
     * Expands every contracted abbreviated group.
     * @return true if a group was expanded
     */
    public boolean expandSgroups() {
        boolean changed = false;
        for (Sgroup sg : getSgroupArray()) {
            if (sg instanceof SuperatomSgroup) {
                changed |= ((SuperatomSgroup) sg).expand(0);
            }
        }
        return changed;
    }

    /**
     * Contracts every expanded abbreviated group.
     * @return true if a group was contracted
     */
    public boolean contractSgroups() {
        boolean changed = false;
        for (Sgroup sg : getSgroupArray()) {
            if (sg instanceof SuperatomSgroup) {
                changed |= ((SuperatomSgroup) sg).contract(0);
            }
        }
        return changed;
    }

    /**
     * A new molecule of the same kind.
     */
    protected Molecule newInstance() {
        return new Molecule();
    }

    /**
     * A deep copy, keeping the order of atoms, bonds and S-groups.
     */
    public Molecule cloneMolecule() {
        Molecule m = newInstance();
        copyTo(m);
        return m;
    }

    /**
     * Copies the graph, S-groups and properties into the empty molecule.
     */
    protected void copyTo(Molecule m) {
        Map<MolAtom, MolAtom> atomMap = new IdentityHashMap<>();
        Map<MolBond, MolBond> bondMap = new IdentityHashMap<>();
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            atomMap.put(a, c);
            m.atoms.add(c);
            c.parent = m;
        }
        for (Sgroup sg : sgroups) {
            if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).isContracted()) {
                for (MolAtom a : sg.atoms) {
                    MolAtom c = a.cloneAtom();
                    c.parent = m;
                    atomMap.put(a, c);
                }
                for (MolBond b : ((SuperatomSgroup) sg).getInnerBonds()) {
                    MolBond c = b.cloneBond(atomMap.get(b.getAtom1()), atomMap.get(b.getAtom2()));
                    c.getAtom1().bonds.add(c);
                    c.getAtom2().bonds.add(c);
                    bondMap.put(b, c);
                }
            }
        }
        for (MolBond b : bonds) {
            MolBond c = b.cloneBond(atomMap.get(b.getAtom1()), atomMap.get(b.getAtom2()));
            bondMap.put(b, c);
            m.add(c);
        }
        for (Sgroup sg : sgroups) {
            Sgroup c = sg.cloneSgroup(m, atomMap);
            if (sg instanceof SuperatomSgroup) {
                ((SuperatomSgroup) c).copyContractedState((SuperatomSgroup) sg, bondMap);
            }
            m.sgroups.add(c);
        }
        m.dim = dim;
        m.name = name;
        m.properties.putAll(properties);
        m.absStereo = absStereo;
        m.guiContracted = guiContracted;
        m.valenceCheckState = valenceCheckState;
    }

    /**
     * Moves the atoms, bonds and S-groups of the other molecule into this one.
     * @param other the molecule to take the parts of
     * @param check unused: atoms at the same place are not merged
     */
    public void fuse(Molecule other, boolean check) {
        for (MolAtom a : other.atoms) {
            super.add(a);
        }
        bonds.addAll(other.bonds);
        for (Sgroup sg : other.sgroups) {
            sg.parent = this;
            sgroups.add(sg);
        }
        if (dim == 0) {
            dim = other.dim;
        }
        other.atoms.clear();
        other.bonds.clear();
        other.sgroups.clear();
    }

    public void fuse(Molecule other) {
        fuse(other, false);
    }

    /**
     * A graph invariant of the molecule as it is (CDK's hash of elements, charges, isotopes and
     * bonds): a contracted group counts as its superatom, so expanding a group changes it, as
     * AbstractStructureChecker.expandMolecule takes it.
     */
    public long getGrinvCC() {
        IAtomContainer c = CDKBridge.toCDK(this);
        return new HashGeneratorMaker().elemental().charged().isotopic().depth(8).molecular().generate(c);
    }

    /**
     * The MDL parity of the atom: odd (1), even (2), or 0 where no tetrahedral stereo is
     * defined; from wedges and coordinates (CDK) in 2D and 3D, from the atom's parity in 0D.
     */
    public int getParity(int i) {
        if (getDim() == 0) {
            return getAtom(i).getFlags() & MolAtom.PARITY_MASK;
        }
        IAtomContainer c = CDKBridge.toCDKWithStereo(this);
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality && ((ITetrahedralChirality) se).getChiralAtom() == c.getAtom(i)) {
                return CDKBridge.parity(c, (ITetrahedralChirality) se);
            }
        }
        return 0;
    }

    /**
     * The CIP label of the atom (CDK's CIPTool): CHIRALITY_R, CHIRALITY_S, or 0.
     */
    public int getChirality(int i) {
        IAtomContainer c = CDKBridge.toCDKWithStereo(this);
        CIPTool.label(c);
        Object label = c.getAtom(i).getProperty(CDKConstants.CIP_DESCRIPTOR);
        return "R".equals(label) ? CHIRALITY_R : "S".equals(label) ? CHIRALITY_S : 0;
    }

    /**
     * The molecular formula in Hill order, implicit hydrogens included (CDK).
     */
    public String getFormula() {
        return MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(CDKBridge.toCDK(this)));
    }

    /**
     * The molecule as text in the given format; a text of one line (SMILES) without its line
     * break.
     */
    public String toFormat(String format) {
        try {
            return withoutSingleLineBreak(MolExporter.exportToFormat(this, format));
        } catch (MolExportException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        try {
            return MolExporter.exportToFormat(this, "smiles");
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Whether the double bond can be cis or trans: each end carries two different neighbours
     * (CDK's Stereocenters, symmetry checked), and no ring smaller than eight holds the bond.
     */
    public boolean isStereoDoubleBond(MolBond b) {
        int i1 = indexOf(b.getAtom1());
        int i2 = indexOf(b.getAtom2());
        if (b.getType() != MolBond.DOUBLE || i1 < 0 || i2 < 0) {
            return false;
        }
        org.openscience.cdk.stereo.Stereocenters centres = org.openscience.cdk.stereo.Stereocenters.of(CDKBridge.toCDK(this));
        for (int i : new int[] {i1, i2}) {
            if (!centres.isStereocenter(i) || centres.elementType(i) != org.openscience.cdk.stereo.Stereocenters.Type.Tricoordinate) {
                return false;
            }
        }
        for (int[] ring : getSSSR()) {
            if (ring.length < 8 && java.util.Arrays.stream(ring).filter(i -> i == i1 || i == i2).count() == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * The molecule's graph together with those of the structures that belong to it; a plain
     * molecule is its own.
     */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /**
     * The number of fragments, by the kind of counting: 0 by the bonds alone (as getFragCount());
     * 1 with the atoms of each multicentre group joined to its central atom, so that a metal bound
     * to a ring through a multicentre bond makes one fragment with it.
     */
    public int getFragCount(int type) {
        int[] root = new int[getAtomCount()];
        for (int i = 0; i < root.length; i++) {
            root[i] = i;
        }
        for (MolBond b : bonds) {
            join(root, indexOf(b.getAtom1()), indexOf(b.getAtom2()));
        }
        if (type == 1) {
            for (Sgroup sg : sgroups) {
                if (sg instanceof beldetia.struc.sgroup.MulticenterSgroup
                    && ((beldetia.struc.sgroup.MulticenterSgroup) sg).getCentralAtom() != null) {
                    int centre = indexOf(((beldetia.struc.sgroup.MulticenterSgroup) sg).getCentralAtom());
                    for (MolAtom a : sg.atoms) {
                        join(root, centre, indexOf(a));
                    }
                }
            }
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

    private static String withoutSingleLineBreak(String text) {
        return text.endsWith("\n") && text.indexOf('\n') == text.length() - 1 ? text.substring(0, text.length() - 1) : text;
    }
}
