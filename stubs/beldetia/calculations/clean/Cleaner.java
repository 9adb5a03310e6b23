/*
 * Replacement of the toolkit's cleaner (outside code that can't be had): 2D coordinates for a
 * whole molecule or for the atoms outside a fixed set, laid out by CDK's StructureDiagramGenerator,
 * which keeps the tetrahedral and cis/trans stereo that the molecule had and places the wedges
 * that show it.
 */
package beldetia.calculations.clean;

import beldetia.struc.CDKBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Lays out the whole molecule anew.
     * @param mol the molecule
     * @param dim the dimension of the coordinates: only 2 can be made
     * @param opts unused: no options are defined
     * @return true if the molecule got 2D coordinates
     */
    public static boolean clean(MoleculeGraph mol, int dim, String opts) {
        return partialClean(mol, dim, null, opts);
    }

    /**
     * Lays out the atoms outside the fixed set, the fixed atoms and the bonds between them kept
     * where they are.
     * @param mol the molecule
     * @param dim the dimension of the coordinates: only 2 can be made
     * @param fixed the indexes of the atoms that keep their coordinates, or null for none
     * @param opts unused: no options are defined
     * @return true if the molecule got 2D coordinates
     */
    public static boolean partialClean(MoleculeGraph mol, int dim, int[] fixed, String opts) {
        if (dim != 2) {
            return false;
        }
        IAtomContainer c = CDKBridge.toCDKWithStereo(mol);
        Set<IAtom> afix = new HashSet<>();
        Set<IBond> bfix = new HashSet<>();
        if (fixed != null && mol.getDim() == 2) {
            for (int i : fixed) {
                afix.add(c.getAtom(i));
            }
            for (IBond b : c.bonds()) {
                if (afix.contains(b.getBegin()) && afix.contains(b.getEnd())) {
                    bfix.add(b);
                }
            }
        }
        // CDK lays out nothing around one fixed atom without a fixed bond: the whole is laid out
        // and moved so that the atom is back in its place
        IAtom lone = afix.size() == 1 && bfix.isEmpty() ? afix.iterator().next() : null;
        Point2d place = lone == null ? null : new Point2d(lone.getPoint2d());
        if (lone != null) {
            afix.clear();
        }
        StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        try {
            sdg.setMolecule(c, false, afix, bfix);
            sdg.generateCoordinates();
        } catch (CDKException e) {
            return false;
        }
        if (lone != null) {
            GeometryUtil.translate2D(c, place.x - lone.getPoint2d().x, place.y - lone.getPoint2d().y);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            a.setXYZ(c.getAtom(i).getPoint2d().x, c.getAtom(i).getPoint2d().y, 0);
        }
        mol.setDim(2);
        CDKBridge.wedgesFromCDK(c, mol);
        return true;
    }
}
