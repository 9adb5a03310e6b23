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

    public void setValenceCheckState(ValenceCheckState state) {
        this.valenceCheckState = state;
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
        moveCisTransReferences(atom);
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
    public boolean ungroupSgroup(Sgroup sgroup) {
        if (sgroup instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sgroup).expand(0);
        }
        return sgroups.remove(sgroup);
    }

    public boolean ungroupSgroups() {
        boolean all = true;
        for (Sgroup sg : getSgroupArray()) {
            all &= ungroupSgroup(sg);
        }
        return all;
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
            c.setCTAtoms(atomMap.get(b.getCTAtom1()), atomMap.get(b.getCTAtom4()));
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
        return new HashGeneratorMaker().elemental().charged().isotopic().encode(BONDS).depth(8).molecular().generate(c);
    }

    /**
     * The MDL parity of the atom: odd (1), even (2), or 0 where no tetrahedral stereo is
     * defined; from wedges and coordinates (CDK) in 2D and 3D, from the atom's parity in 0D.
     */
    public int getParity(int i) {
        return getParities()[i];
    }

    /**
     * The MDL parities of all atoms, as getParity gives them, from one perception.
     */
    public int[] getParities() {
        int[] parities = new int[getAtomCount()];
        if (getDim() == 0) {
            for (int i = 0; i < parities.length; i++) {
                parities[i] = getAtom(i).getFlags() & MolAtom.PARITY_MASK;
            }
            return parities;
        }
        IAtomContainer c = CDKBridge.toCDKWithStereo(this);
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                parities[c.indexOf(((ITetrahedralChirality) se).getChiralAtom())] = CDKBridge.parity(c, (ITetrahedralChirality) se);
            }
        }
        return parities;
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
        List<int[]> joins = new ArrayList<>();
        if (type == 1) {
            for (Sgroup sg : sgroups) {
                if (sg instanceof beldetia.struc.sgroup.MulticenterSgroup
                    && ((beldetia.struc.sgroup.MulticenterSgroup) sg).getCentralAtom() != null) {
                    int centre = indexOf(((beldetia.struc.sgroup.MulticenterSgroup) sg).getCentralAtom());
                    for (MolAtom a : sg.atoms) {
                        joins.add(new int[] {centre, indexOf(a)});
                    }
                }
            }
        }
        return countFragments(joins);
    }

    private static String withoutSingleLineBreak(String text) {
        return text.endsWith("\n") && text.indexOf('\n') == text.length() - 1 ? text.substring(0, text.length() - 1) : text;
    }

    /** Aromatization methods; the CDK models they are handed to are named at aromatize(int). */
    public static final int AROM_BASIC = 1;
    public static final int AROM_GENERAL = 2;
    public static final int AROM_LOOSE = 3;

    /**
     * Encodes for CDK's hashes (getGrinvCC, getGrinv) what its own encoders leave out: the
     * implicit hydrogens of the atom, and the type and stereo mark of each of its bonds, with the
     * end the bond starts from; so changing a bond type or a wedge, wiggly or crossed bond
     * changes the hashes.
     */
    private static final org.openscience.cdk.hash.AtomEncoder BONDS = (atom, c) -> {
        var bonds = c.getConnectedBondsList(atom);
        int[] codes = new int[bonds.size()];
        for (int i = 0; i < codes.length; i++) {
            var b = bonds.get(i);
            int order = b.isAromatic() ? 4 : b.getOrder() == null ? 0 : b.getOrder().numeric();
            int display = b.getDisplay() == null ? 0 : b.getDisplay().ordinal();
            codes[i] = (order * 64 + display) * 2 + (b.getBegin() == atom ? 0 : 1);
        }
        java.util.Arrays.sort(codes);
        Integer h = atom.getImplicitHydrogenCount();
        return 31 * java.util.Arrays.hashCode(codes) + (h == null ? 0 : h);
    };

    /**
     * Fills the array with a graph invariant of each atom (CDK's atom hash of elements, charges,
     * isotopes, hydrogens and bonds), folded to an int: atoms in the same place of equal
     * structures get equal values.
     */
    public void getGrinv(int[] grinv) {
        long[] h = new HashGeneratorMaker().elemental().charged().isotopic().encode(BONDS).depth(8).atomic()
            .generate(CDKBridge.toCDK(this));
        for (int i = 0; i < Math.min(grinv.length, h.length); i++) {
            grinv[i] = (int) (h[i] ^ (h[i] >>> 32));
        }
    }

    /**
     * Turns the aromatic bonds into single and double bonds (CDK's Kekulization), each aromatic
     * system on its own, keeping the hydrogen counts; the bonds of a system that has no Kekule
     * form stay aromatic.
     * @return true if no aromatic bond is left
     */
    public boolean dearomatize() {
        int[] hydrogens = implicitHydrogens();
        boolean all = true;
        for (List<Integer> system : aromaticSystems()) {
            IAtomContainer c = kekuleFormOf(system);
            if (c == null) {
                all = false;
                continue;
            }
            for (int i : system) {
                boolean dbl = c.getBond(i).getOrder() == org.openscience.cdk.interfaces.IBond.Order.DOUBLE;
                getBond(i).setType(dbl ? MolBond.DOUBLE : MolBond.SINGLE);
            }
        }
        keepImplicitHydrogens(hydrogens);
        return all;
    }

    private int[] implicitHydrogens() {
        return atoms.stream().mapToInt(MolAtom::getImplicitHcount).toArray();
    }

    /**
     * Fixes the hydrogen count of the atoms whose count by the valence rules changed from the
     * given one with their bond types (as an N-H of a ring does when it turns aromatic).
     */
    private void keepImplicitHydrogens(int[] hydrogens) {
        for (int i = 0; i < hydrogens.length; i++) {
            if (getAtom(i).getImplicitHcount() != hydrogens[i]) {
                getAtom(i).setImplicitHFixed(hydrogens[i]);
            }
        }
    }

    /**
     * The molecule for CDK with the given aromatic bonds in a Kekule form and the other aromatic
     * bonds single; null if those bonds have no Kekule form.
     */
    private IAtomContainer kekuleFormOf(List<Integer> system) {
        IAtomContainer c = CDKBridge.toCDK(this);
        for (var a : c.atoms()) {
            a.setIsAromatic(false);
        }
        for (var b : c.bonds()) {
            if (b.isAromatic() && !system.contains(c.indexOf(b))) {
                b.setIsAromatic(false);
                b.setOrder(org.openscience.cdk.interfaces.IBond.Order.SINGLE);
            }
        }
        for (int i : system) {
            c.getBond(i).getBegin().setIsAromatic(true);
            c.getBond(i).getEnd().setIsAromatic(true);
        }
        try {
            org.openscience.cdk.aromaticity.Kekulization.kekulize(c);
            return c;
        } catch (org.openscience.cdk.exception.CDKException e) {
            return null;
        }
    }

    /**
     * The aromatic bonds, as bond indexes, in systems joined by shared atoms.
     */
    private List<List<Integer>> aromaticSystems() {
        List<List<Integer>> systems = new ArrayList<>();
        java.util.Set<MolBond> seen = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (MolBond first : bonds) {
            if (first.getType() != MolBond.AROMATIC || !seen.add(first)) {
                continue;
            }
            List<Integer> system = new ArrayList<>();
            java.util.Deque<MolBond> queue = new java.util.ArrayDeque<>(List.of(first));
            while (!queue.isEmpty()) {
                MolBond b = queue.poll();
                system.add(indexOf(b));
                for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                    for (MolBond n : a.bonds) {
                        if (n.getType() == MolBond.AROMATIC && seen.add(n)) {
                            queue.add(n);
                        }
                    }
                }
            }
            systems.add(system);
        }
        return systems;
    }

    /**
     * Aromatizes by the general method.
     */
    public void aromatize() {
        aromatize(AROM_GENERAL);
    }

    /**
     * Perceives aromaticity anew on the Kekule form (aromatic systems are dearomatized first; one
     * with no Kekule form stays aromatic) and makes the bonds found aromatic aromatic-type bonds,
     * keeping the hydrogen counts.
     * The methods are handed to CDK's models: AROM_BASIC to ElectronDonation.cdk() over the
     * smallest rings one by one (Cycles.mcb); AROM_GENERAL to ElectronDonation.daylight() over
     * all rings and ring systems (Cycles.all, or rings up to 6 where there are too many);
     * AROM_LOOSE to the bonds that daylight() or cdkAllowingExocyclic() finds over all rings.
     * @param method AROM_BASIC, AROM_GENERAL or AROM_LOOSE
     */
    public void aromatize(int method) {
        dearomatize();
        int[] hydrogens = implicitHydrogens();
        IAtomContainer c = kekuleFormOf(List.of());
        var cdk = org.openscience.cdk.aromaticity.ElectronDonation.cdk();
        var exocyclic = org.openscience.cdk.aromaticity.ElectronDonation.cdkAllowingExocyclic();
        var daylight = org.openscience.cdk.aromaticity.ElectronDonation.daylight();
        var all = org.openscience.cdk.graph.Cycles.or(org.openscience.cdk.graph.Cycles.all(),
            org.openscience.cdk.graph.Cycles.all(6));
        java.util.Set<org.openscience.cdk.interfaces.IBond> found = new java.util.HashSet<>();
        try {
            if (method != AROM_GENERAL) {
                org.openscience.cdk.tools.manipulator.AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
                found.addAll(method == AROM_BASIC
                    ? new org.openscience.cdk.aromaticity.Aromaticity(cdk, org.openscience.cdk.graph.Cycles.mcb()).findBonds(c)
                    : new org.openscience.cdk.aromaticity.Aromaticity(exocyclic, all).findBonds(c));
            }
            if (method != AROM_BASIC) {
                found.addAll(new org.openscience.cdk.aromaticity.Aromaticity(daylight, all).findBonds(c));
            }
        } catch (org.openscience.cdk.exception.CDKException e) {
            throw new IllegalStateException("Aromaticity can not be perceived: " + e.getMessage(), e);
        }
        for (var b : found) {
            getBond(c.indexOf(b)).setType(MolBond.AROMATIC);
        }
        keepImplicitHydrogens(hydrogens);
    }

    /**
     * The cis/trans state of a double bond that can be cis or trans (CDK's Stereocenters), seen
     * from its reference atoms (those of the cis/trans mark in 0D, else the first ligand of each
     * end): see MolBond.calcStereo2; 0 for a bond that can not be cis or trans.
     */
    public int getStereo2(MolBond b) {
        var centres = org.openscience.cdk.stereo.Stereocenters.of(CDKBridge.toCDK(this));
        MolAtom e1 = b.getAtom1();
        MolAtom e2 = b.getAtom2();
        if (b.getType() != MolBond.DOUBLE || !centres.isStereocenter(indexOf(e1)) || !centres.isStereocenter(indexOf(e2))) {
            return 0;
        }
        MolAtom r1 = getDim() == 0 ? b.getCTAtom1() : null;
        MolAtom r4 = getDim() == 0 ? b.getCTAtom4() : null;
        for (int i = 0; i < e1.getBondCount() && r1 == null; i++) {
            r1 = e1.getLigand(i) == e2 ? null : e1.getLigand(i);
        }
        for (int i = 0; i < e2.getBondCount() && r4 == null; i++) {
            r4 = e2.getLigand(i) == e1 ? null : e2.getLigand(i);
        }
        return b.calcStereo2(r1, r4);
    }

    /**
     * The cis/trans state of the double bond seen from the given ligands of its ends: see
     * MolBond.calcStereo2.
     */
    public int getStereo2(MolBond b, MolAtom a1, MolAtom a4) {
        return b.calcStereo2(a1, a4);
    }

    /**
     * A deep copy, as cloneMolecule(); there is no editor document to take along.
     */
    public Molecule cloneMoleculeWithDocument() {
        return cloneMolecule();
    }

    /**
     * Removes the atom as removeAtom(MolAtom) does.
     * @param atom the atom
     * @param cleanupFlags what else the toolkit tidies up after the removal; the replacement
     * always leaves bonds, S-groups and cis/trans marks in order and does no more, whatever the
     * flags
     */
    public void removeAtom(MolAtom atom, int cleanupFlags) {
        removeAtom(atom);
    }

    /**
     * Makes the cis/trans marks of the double bonds that refer to the atom, a ligand of one of
     * their ends, refer to the other ligand of that end, the mark turned over; a mark that no other
     * ligand can carry is cleared.
     */
    private void moveCisTransReferences(MolAtom atom) {
        for (MolBond b : bonds) {
            int ct = b.getFlags() & MolBond.STEREO2_MASK;
            MolAtom r1 = b.getCTAtom1();
            MolAtom r4 = b.getCTAtom4();
            if ((ct != MolBond.CIS && ct != MolBond.TRANS) || (r1 != atom && r4 != atom)
                || b.getAtom1() == atom || b.getAtom2() == atom) {
                continue;
            }
            MolAtom end = r1 == atom ? b.getAtom1() : b.getAtom2();
            MolAtom other = null;
            for (MolAtom l : end.getLigands()) {
                if (l != atom && l != b.getOtherAtom(end)) {
                    other = l;
                }
            }
            if (other == null) {
                b.setCTAtoms(null, null);
                b.setFlags(0, MolBond.STEREO2_MASK);
            } else {
                b.setCTAtoms(r1 == atom ? other : r1, r4 == atom ? other : r4);
                b.setFlags(ct == MolBond.CIS ? MolBond.TRANS : MolBond.CIS, MolBond.STEREO2_MASK);
            }
        }
    }

    /**
     * Whether an atom of the molecule has a valence error, each atom checked anew.
     */
    public boolean hasValenceError() {
        boolean error = false;
        for (MolAtom a : atoms) {
            a.valenceCheck();
            error |= a.hasValenceError();
        }
        return error;
    }

    /**
     * Places the wedges of a 2D molecule anew (CDK's StructureDiagramGenerator.generateWedges): the
     * tetrahedral stereo that its wedges and coordinates define at true stereocentres (CDK's
     * StereoElementFactory, the graph's symmetry checked) is kept, shown by wedges that start at
     * the stereocentres; wedges that define none are dropped.
     * @return true if the wedges were placed, false for a molecule without 2D coordinates
     */
    public boolean stereoClean() {
        if (getDim() != 2) {
            return false;
        }
        IAtomContainer c = CDKBridge.toCDK(this);
        for (IStereoElement<?, ?> se : org.openscience.cdk.stereo.StereoElementFactory.using2DCoordinates(c).checkSymmetry(true).createAll()) {
            c.addStereoElement(se);
        }
        new org.openscience.cdk.layout.StructureDiagramGenerator().generateWedges(c);
        CDKBridge.wedgesFromCDK(c, this);
        return true;
    }

    /**
     * The MDL parity that the atom's own surroundings give it, as getParity(i): from its wedges
     * and its neighbours' places in 2D and 3D, from its parity flags in 0D; the symmetry of the
     * whole graph is not asked.
     */
    public int getLocalParity(int i) {
        return getParity(i);
    }
}
