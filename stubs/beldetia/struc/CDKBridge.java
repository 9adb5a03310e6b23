/*
 * Part of the toolkit replacement (outside code that can't be had): converts the replacement's
 * molecules to CDK atom containers and back, for the work that CDK does. Atom and bond i of the
 * container are atom and bond i of the graph.
 */
package beldetia.struc;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.StereoElementFactory;
import org.openscience.cdk.stereo.TetrahedralChirality;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public final class CDKBridge {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private CDKBridge() {
    }

    public static IChemObjectBuilder getBuilder() {
        return BUILDER;
    }

    /**
     * The graph as a CDK container: elements, charges, isotopes, hydrogens, radicals, maps,
     * coordinates, bond orders (aromatic bonds flagged, query and coordinate bonds single) and
     * wedge displays.
     */
    public static IAtomContainer toCDK(MoleculeGraph g) {
        IAtomContainer c = BUILDER.newAtomContainer();
        for (int ai = 0; ai < g.getAtomCount(); ai++) {
            MolAtom a = g.getAtom(ai);
            IAtom atom;
            if (a.getAtno() > 0 && a.getAtno() < 128) {
                atom = BUILDER.newAtom();
                atom.setAtomicNumber(a.getAtno());
                atom.setSymbol(PeriodicSystem.getSymbol(a.getAtno()));
            } else {
                IPseudoAtom p = BUILDER.newInstance(IPseudoAtom.class);
                p.setLabel(a.getAtno() == MolAtom.STAR ? "*"
                    : a.getAliasstr() != null ? a.getAliasstr() : a.getSymbol());
                p.setAtomicNumber(0);
                atom = p;
            }
            atom.setFormalCharge(a.getCharge());
            if (a.getMassno() > 0) {
                atom.setMassNumber(a.getMassno());
            }
            atom.setImplicitHydrogenCount(a.getAtno() < 128 ? a.getImplicitHcount() : 0);
            if (g.dim == 3) {
                atom.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            }
            if (g.dim != 0) {
                atom.setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            if (a.getAtomMap() > 0) {
                atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            c.addAtom(atom);
            int electrons = a.getRadical() == MolAtom.RAD_DOUBLET ? 1 : a.getRadical() == 0 ? 0 : 2;
            for (int i = 0; i < electrons; i++) {
                c.addSingleElectron(c.getAtomCount() - 1);
            }
        }
        for (int bi = 0; bi < g.getBondCount(); bi++) {
            MolBond b = g.getBond(bi);
            int i1 = g.indexOf(b.getAtom1());
            int i2 = g.indexOf(b.getAtom2());
            IBond bond = BUILDER.newInstance(IBond.class, c.getAtom(i1), c.getAtom(i2));
            switch (b.getType()) {
                case MolBond.DOUBLE:
                    bond.setOrder(IBond.Order.DOUBLE);
                    break;
                case MolBond.TRIPLE:
                    bond.setOrder(IBond.Order.TRIPLE);
                    break;
                case MolBond.AROMATIC:
                    bond.setOrder(IBond.Order.UNSET);
                    bond.setIsAromatic(true);
                    bond.getBegin().setIsAromatic(true);
                    bond.getEnd().setIsAromatic(true);
                    break;
                default:
                    bond.setOrder(IBond.Order.SINGLE);
            }
            int stereo1 = b.getFlags() & MolBond.STEREO1_MASK;
            if (stereo1 == MolBond.UP) {
                bond.setDisplay(IBond.Display.WedgeBegin);
            } else if (stereo1 == MolBond.DOWN) {
                bond.setDisplay(IBond.Display.WedgedHashBegin);
            } else if (stereo1 == MolBond.WAVY) {
                bond.setDisplay(IBond.Display.Wavy);
            } else if ((b.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC) {
                bond.setDisplay(IBond.Display.Crossed);
            }
            c.addBond(bond);
        }
        return c;
    }

    /**
     * Adds the atoms and bonds of the CDK container to the graph; aromatic bonds become
     * aromatic-type bonds. An atom keeps a hydrogen count of its own only where the count differs
     * from the valence rules.
     */
    public static void fromCDK(IAtomContainer c, MoleculeGraph g) {
        MolAtom[] atoms = new MolAtom[c.getAtomCount()];
        boolean coords = false;
        for (int i = 0; i < atoms.length; i++) {
            IAtom atom = c.getAtom(i);
            int atno = atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber();
            MolAtom a;
            if (atno == 0 || atom instanceof IPseudoAtom) {
                String label = atom instanceof IPseudoAtom ? ((IPseudoAtom) atom).getLabel() : "*";
                a = new MolAtom("*".equals(label) || label == null ? MolAtom.STAR : MolAtom.PSEUDO);
                if (a.getAtno() == MolAtom.PSEUDO) {
                    a.setAliasstr(label);
                }
            } else {
                a = new MolAtom(atno);
            }
            if (atom.getFormalCharge() != null) {
                a.setCharge(atom.getFormalCharge());
            }
            if (atom.getMassNumber() != null) {
                a.setMassno(atom.getMassNumber());
            }
            if (atom.getPoint3d() != null) {
                a.setXYZ(atom.getPoint3d().x, atom.getPoint3d().y, atom.getPoint3d().z);
                coords = true;
            } else if (atom.getPoint2d() != null) {
                a.setXYZ(atom.getPoint2d().x, atom.getPoint2d().y, 0);
                coords = true;
            }
            Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            if (map != null) {
                a.setAtomMap(map);
            }
            int electrons = c.getConnectedSingleElectronsCount(atom);
            a.setRadical(electrons == 1 ? MolAtom.RAD_DOUBLET : electrons == 2 ? MolAtom.RAD_TRIPLET : 0);
            atoms[i] = a;
            g.add(a);
        }
        for (IBond bond : c.bonds()) {
            g.add(new MolBond(atoms[c.indexOf(bond.getBegin())], atoms[c.indexOf(bond.getEnd())], bondType(bond)));
        }
        for (int i = 0; i < atoms.length; i++) {
            Integer h = c.getAtom(i).getImplicitHydrogenCount();
            if (h != null && atoms[i].getAtno() < 128 && atoms[i].getImplicitHcount() != h) {
                atoms[i].setImplicitHFixed(h);
            }
        }
        if (coords && g.dim == 0) {
            g.dim = 2;
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                atoms[c.indexOf(tc.getFocus())].setFlags(parity(c, tc), MolAtom.PARITY_MASK);
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) se;
                IBond bond = db.getStereoBond();
                IBond[] refs = db.getBonds();
                MolBond b = g.getBond(c.indexOf(bond));
                MolAtom a1 = atoms[c.indexOf(refs[0].getOther(bond.getBegin()))];
                MolAtom a4 = atoms[c.indexOf(refs[1].getOther(bond.getEnd()))];
                if (b.getAtom1() != atoms[c.indexOf(bond.getBegin())]) {
                    MolAtom t = a1;
                    a1 = a4;
                    a4 = t;
                }
                b.setCTAtoms(a1, a4);
                b.setFlags(db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER ? MolBond.CIS : MolBond.TRANS,
                    MolBond.STEREO2_MASK);
            }
        }
    }

    /**
     * The bond type of a CDK bond: aromatic where CDK flags it aromatic without an order, else
     * its order; other orders single.
     */
    public static int bondType(IBond bond) {
        if (bond.isAromatic() && (bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET)) {
            return MolBond.AROMATIC;
        }
        return bond.getOrder() == IBond.Order.DOUBLE ? MolBond.DOUBLE : bond.getOrder() == IBond.Order.TRIPLE ? MolBond.TRIPLE : MolBond.SINGLE;
    }

    /**
     * The container with the stereo elements of the molecule: from the wedges and coordinates
     * of a 2D or 3D molecule (CDK), from the atom parities of a 0D one.
     */
    public static IAtomContainer toCDKWithStereo(MoleculeGraph g) {
        IAtomContainer c = toCDK(g);
        if (g.getDim() == 2 || g.getDim() == 3) {
            StereoElementFactory f = g.getDim() == 2 ? StereoElementFactory.using2DCoordinates(c)
                : StereoElementFactory.using3DCoordinates(c);
            for (IStereoElement<?, ?> se : f.createAll()) {
                c.addStereoElement(se);
            }
        } else {
            for (int i = 0; i < g.getBondCount(); i++) {
                MolBond b = g.getBond(i);
                int ct = b.getFlags() & MolBond.STEREO2_MASK;
                if (b.getType() == MolBond.DOUBLE && (ct == MolBond.CIS || ct == MolBond.TRANS) && b.getCTAtom1() != null) {
                    IBond bond = c.getBond(i);
                    IBond r1 = c.getBond(c.getAtom(g.indexOf(b.getAtom1())), c.getAtom(g.indexOf(b.getCTAtom1())));
                    IBond r4 = c.getBond(c.getAtom(g.indexOf(b.getAtom2())), c.getAtom(g.indexOf(b.getCTAtom4())));
                    if (r1 != null && r4 != null) {
                        c.addStereoElement(new DoubleBondStereochemistry(bond, new IBond[] {r1, r4},
                            ct == MolBond.CIS ? IDoubleBondStereochemistry.Conformation.TOGETHER
                                : IDoubleBondStereochemistry.Conformation.OPPOSITE));
                    }
                }
            }
            for (int i = 0; i < g.getAtomCount(); i++) {
                int p = g.getAtom(i).getFlags() & MolAtom.PARITY_MASK;
                if (p == MolAtom.PARITY_ODD || p == MolAtom.PARITY_EVEN) {
                    IAtom focus = c.getAtom(i);
                    IAtom[] ordered = ligandsByParityOrder(c, focus);
                    if (ordered != null) {
                        c.addStereoElement(new TetrahedralChirality(focus, ordered,
                            p == MolAtom.PARITY_ODD ? ITetrahedralChirality.Stereo.ANTI_CLOCKWISE : ITetrahedralChirality.Stereo.CLOCKWISE));
                    }
                }
            }
        }
        return c;
    }

    /**
     * The neighbours of the centre ordered as MDL parity takes them: the highest-numbered (a
     * hydrogen counts highest, an explicit one or an implicit one standing as the centre itself)
     * first, then the others in increasing order; null if the centre has no four ligands.
     */
    private static IAtom[] ligandsByParityOrder(IAtomContainer c, IAtom focus) {
        java.util.List<IAtom> ligands = new java.util.ArrayList<>(c.getConnectedAtomsList(focus));
        Integer h = focus.getImplicitHydrogenCount();
        if (ligands.size() == 3 && h != null && h == 1) {
            ligands.add(focus);
        }
        if (ligands.size() != 4) {
            return null;
        }
        ligands.sort((a, b) -> rank(c, focus, a) - rank(c, focus, b));
        return new IAtom[] {ligands.get(3), ligands.get(0), ligands.get(1), ligands.get(2)};
    }

    private static int rank(IAtomContainer c, IAtom focus, IAtom a) {
        return a == focus || Integer.valueOf(1).equals(a.getAtomicNumber()) ? Integer.MAX_VALUE : c.indexOf(a);
    }

    /**
     * The MDL parity (odd or even) of a tetrahedral centre.
     */
    static int parity(IAtomContainer c, ITetrahedralChirality tc) {
        IAtom[] carriers = tc.getLigands();
        IAtom[] ordered = ligandsByParityOrder(c, tc.getChiralAtom());
        if (ordered == null) {
            return 0;
        }
        // the number of swaps that sort the carriers into the parity order
        IAtom[] work = carriers.clone();
        int swaps = 0;
        for (int i = 0; i < 4; i++) {
            if (work[i] != ordered[i]) {
                for (int k = i + 1; k < 4; k++) {
                    if (work[k] == ordered[i]) {
                        work[k] = work[i];
                        work[i] = ordered[i];
                        swaps++;
                        break;
                    }
                }
            }
        }
        boolean anti = tc.getStereo() == ITetrahedralChirality.Stereo.ANTI_CLOCKWISE;
        if (swaps % 2 == 1) {
            anti = !anti;
        }
        return anti ? MolAtom.PARITY_ODD : MolAtom.PARITY_EVEN;
    }

    /**
     * Takes the wedges of the graph from the container's bonds (CDK's up and down stereo, the
     * narrow end at the atom it starts from): the graph's bonds lose their wedges and hashes, and
     * each wedged bond of the container gets its mark, turned to start where CDK's starts.
     * Wiggly and crossed bonds stay as they are.
     */
    public static void wedgesFromCDK(IAtomContainer c, MoleculeGraph g) {
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            int s1 = b.getFlags() & MolBond.STEREO1_MASK;
            if (s1 == MolBond.UP || s1 == MolBond.DOWN) {
                b.setFlags(0, MolBond.STEREO1_MASK);
            }
            IBond bond = c.getBond(i);
            IBond.Stereo stereo = bond.getStereo();
            IAtom start;
            if (stereo == IBond.Stereo.UP || stereo == IBond.Stereo.DOWN) {
                start = bond.getBegin();
            } else if (stereo == IBond.Stereo.UP_INVERTED || stereo == IBond.Stereo.DOWN_INVERTED) {
                start = bond.getEnd();
            } else {
                continue;
            }
            if (b.getAtom1() != g.getAtom(c.indexOf(start))) {
                b.swap();
            }
            boolean up = stereo == IBond.Stereo.UP || stereo == IBond.Stereo.UP_INVERTED;
            b.setFlags(up ? MolBond.UP : MolBond.DOWN, MolBond.STEREO1_MASK);
        }
    }
}
