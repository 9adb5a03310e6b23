/*
 * Replacement of the toolkit's reaction performer (outside code that can't be had): applies a
 * transform (CDK's SMIRKS Transform) to a molecule in place.
 */
package beldetia.util.reaction;

import beldetia.struc.CDKBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.Transform;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public class ReactionPerformer {

    private final Transform transform;

    ReactionPerformer(Transform transform) {
        this.transform = transform;
    }

    /**
     * Transforms every non-overlapping match of the reactant side in the molecule into the
     * product side (CDK). The molecule keeps its atoms and bonds that the transform leaves, with
     * all they carry; changed atoms and bonds take their new element, charge, isotope, hydrogen
     * count and bond type; removed ones are removed, and new ones are added at the end, in a 2D
     * molecule placed by CDK's layout with the other atoms kept where they are.
     */
    public void performReaction(Molecule m) {
        IAtomContainer c = CDKBridge.toCDK(m);
        Map<IAtom, MolAtom> atoms = new IdentityHashMap<>();
        Map<IBond, MolBond> bonds = new IdentityHashMap<>();
        Map<IBond, Integer> types = new IdentityHashMap<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            atoms.put(c.getAtom(i), m.getAtom(i));
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            bonds.put(c.getBond(i), m.getBond(i));
            types.put(c.getBond(i), CDKBridge.bondType(c.getBond(i)));
        }
        IAtom[] before = new IAtom[c.getAtomCount()];
        for (int i = 0; i < before.length; i++) {
            before[i] = c.getAtom(i);
        }
        IBond[] beforeBonds = new IBond[c.getBondCount()];
        for (int i = 0; i < beforeBonds.length; i++) {
            beforeBonds[i] = c.getBond(i);
        }
        if (!transform.apply(c)) {
            return;
        }
        // removed in the order of the molecule, so that what a removal moves does not depend on
        // hash order
        for (int i = 0; i < before.length; i++) {
            if (!c.contains(before[i])) {
                m.removeAtom(atoms.get(before[i]));
            }
        }
        for (int i = 0; i < beforeBonds.length; i++) {
            if (!c.contains(beforeBonds[i]) && m.indexOf(bonds.get(beforeBonds[i])) >= 0) {
                m.removeBond(bonds.get(beforeBonds[i]));
            }
        }
        Set<IAtom> added = new HashSet<>();
        for (IAtom atom : c.atoms()) {
            MolAtom a = atoms.get(atom);
            if (a == null) {
                a = new MolAtom(atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber());
                atoms.put(atom, a);
                added.add(atom);
                m.add(a);
            } else if (!(atom instanceof IPseudoAtom)) {
                a.setAtno(atom.getAtomicNumber());
            }
            a.setCharge(atom.getFormalCharge() == null ? 0 : atom.getFormalCharge());
            a.setMassno(atom.getMassNumber() == null ? 0 : atom.getMassNumber());
        }
        for (IBond bond : c.bonds()) {
            MolBond b = bonds.get(bond);
            int type = CDKBridge.bondType(bond);
            if (b == null) {
                m.add(new MolBond(atoms.get(bond.getBegin()), atoms.get(bond.getEnd()), type));
            } else if (type != types.get(bond)) {
                b.setType(type);
            }
        }
        for (IAtom atom : c.atoms()) {
            MolAtom a = atoms.get(atom);
            Integer h = atom.getImplicitHydrogenCount();
            if (h != null && a.getAtno() < MolAtom.ANY && a.getImplicitHcount() != h) {
                a.setImplicitHFixed(-1);
                if (a.getImplicitHcount() != h) {
                    a.setImplicitHFixed(h);
                }
            }
        }
        if (m.getDim() == 2 && !added.isEmpty()) {
            place(c, atoms, added);
        }
    }

    /**
     * Lays out the added atoms (CDK's structure diagram generator), the others fixed; the layout
     * is made at CDK's bond length, the molecule scaled to it from its mean bond length.
     */
    private static void place(IAtomContainer c, Map<IAtom, MolAtom> atoms, Set<IAtom> added) {
        Set<IAtom> fixed = new HashSet<>();
        Set<IBond> fixedBonds = new HashSet<>();
        for (IAtom atom : c.atoms()) {
            if (!added.contains(atom)) {
                fixed.add(atom);
            }
        }
        double length = 0;
        for (IBond bond : c.bonds()) {
            if (fixed.contains(bond.getBegin()) && fixed.contains(bond.getEnd())) {
                fixedBonds.add(bond);
                length += bond.getBegin().getPoint2d().distance(bond.getEnd().getPoint2d());
            }
        }
        StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        double scale = fixedBonds.isEmpty() || length == 0 ? 1 : sdg.getBondLength() * fixedBonds.size() / length;
        for (IAtom atom : fixed) {
            atom.getPoint2d().scale(scale);
        }
        sdg.setMolecule(c, false, fixed, fixedBonds);
        try {
            sdg.generateCoordinates();
        } catch (CDKException e) {
            throw new IllegalStateException("The added atoms can not be laid out: " + e.getMessage(), e);
        }
        for (IAtom atom : added) {
            atoms.get(atom).setXYZ(atom.getPoint2d().x / scale, atom.getPoint2d().y / scale, 0);
        }
    }
}
