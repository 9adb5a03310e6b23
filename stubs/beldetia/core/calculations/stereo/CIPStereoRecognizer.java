/*
 * Replacement of the toolkit's CIP stereo recognizer (outside code that can't be had): finds the
 * stereo units that have CIP descriptors. Atropisomeric axes are taken from the wedges and
 * coordinates by CDK (StereoElementFactory), and kept where CDK's CIP rules (cdk-cip) tell the
 * two ligands of each end of the axis apart.
 */
package beldetia.core.calculations.stereo;

import beldetia.struc.CDKBridge;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.geometry.cip.ILigand;
import org.openscience.cdk.geometry.cip.VisitedAtoms;
import org.openscience.cdk.geometry.cip.rules.CIPLigandRule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.stereo.Atropisomeric;

public final class CIPStereoRecognizer {

    private CIPStereoRecognizer() {
    }

    /**
     * The CIP stereo units of the given kinds in the molecule.
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(Molecule mol,
            Set<CIPStereoDescriptorIface.CIPType> types) {
        List<CIPStereoDescriptorIface> result = new ArrayList<>();
        if (!types.contains(CIPStereoDescriptorIface.CIPType.ATROP)) {
            return result;
        }
        IAtomContainer c = CDKBridge.toCDKWithStereo(mol);
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof Atropisomeric) {
                IBond axis = (IBond) se.getFocus();
                StereoActivePart begin = part(c, axis.getBegin(), se.getCarriers());
                StereoActivePart end = part(c, axis.getEnd(), se.getCarriers());
                if (begin != null && end != null) {
                    result.add(new Descriptor(CIPStereoDescriptorIface.CIPType.ATROP, List.of(begin, end)));
                }
            }
        }
        return result;
    }

    /**
     * The end of the axis with its two ligands among the carriers; null if CIP rules rank the
     * two ligands equal.
     */
    private static StereoActivePart part(IAtomContainer c, IAtom atom, List<?> carriers) {
        int[] ligands = new int[2];
        int n = 0;
        for (Object carrier : carriers) {
            if (n < 2 && c.getBond(atom, (IAtom) carrier) != null) {
                ligands[n++] = c.indexOf((IAtom) carrier);
            }
        }
        int centre = c.indexOf(atom);
        if (n < 2) {
            return null;
        }
        ILigand l1 = CIPTool.defineLigand(c, new VisitedAtoms(), centre, ligands[0]);
        ILigand l2 = CIPTool.defineLigand(c, new VisitedAtoms(), centre, ligands[1]);
        return new CIPLigandRule().compare(l1, l2) != 0 ? new StereoActivePart(centre, ligands) : null;
    }

    private static final class Descriptor implements CIPStereoDescriptorIface {

        private final CIPType type;
        private final List<StereoActivePart> parts;

        Descriptor(CIPType type, List<StereoActivePart> parts) {
            this.type = type;
            this.parts = parts;
        }

        @Override
        public CIPType getType() {
            return type;
        }

        @Override
        public List<StereoActivePart> getStereoActiveParts() {
            return parts;
        }
    }
}
