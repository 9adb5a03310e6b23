/*
 * Flags bonds whose length lies outside the limits in StructureCheckerHelper, with separate
 * switches for too short and too long bonds. Molecules with dimension 0 or 3 are skipped;
 * otherwise each bond reaches check through the bond-checker base. A too long bond is still
 * accepted when it sits in a five-membered SSSR ring and both adjacent ring bonds are nearly
 * perpendicular to it.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Map;

@CheckerInfo(name = "Bond Length Checker", localMenuName = "Bond Length", description = "Detects unpreferred bond lengths in structural formulas", 
        noErrorMessage = "No wrong bond length found", oneErrorMessage = "bond found with wrong length", moreErrorMessage = "bonds found with wrong length", 
        actionStringToken = "bondlength", editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.BondLengthCheckerEditor", 
        helpText = "Checker detects bond lengths different than the default setting <table><tr><td>&loz; short bonds</td><td>&loz; long bonds</td><td>&loz; both bonds</td></tr></table>")
public class BondLengthChecker extends BondChecker {
    
    public static final String PROPERTY_KEY_SHORT = "short";
    public static final String PROPERTY_KEY_LONG = "long";
    
    public static final String PROPERTY_KEY_DETECT_TOO_LONG_BONDS = "detectTooLongBonds";
    public static final String PROPERTY_KEY_DETECT_TOO_SHORT_BONDS = "detectTooShortBonds";
    
    /**
     * Both switches are persisted under the aliases long and short, the same keys the map
     * constructor reads.
     */
    @Persistent(alias = PROPERTY_KEY_LONG)	private boolean detectTooLongBonds;
    @Persistent(alias = PROPERTY_KEY_SHORT)	private boolean detectTooShortBonds;
    
    public void setDetectTooLongBonds(boolean value) {
        detectTooLongBonds = value;
    }
    
    public void setDetectTooShortBonds(boolean value) {
        detectTooShortBonds = value;
    }

    public boolean isDetectTooLongBonds() {
        return detectTooLongBonds;
    }

    public boolean isDetectTooShortBonds() {
        return detectTooShortBonds;
    }
    
    public BondLengthChecker() {
        super(StructureCheckerErrorType.BOND_LENGTH);
        detectTooLongBonds = true;
        detectTooShortBonds = true;
    }
    
    /**
     * Values are read as strings; a missing key gives null, which Boolean.parseBoolean turns into
     * false, so an empty map turns off both checks.
     */
    public BondLengthChecker(Map params) {
        super(StructureCheckerErrorType.BOND_LENGTH);
        detectTooShortBonds = Boolean.parseBoolean((String) params.get(PROPERTY_KEY_SHORT));
        detectTooLongBonds = Boolean.parseBoolean((String) params.get(PROPERTY_KEY_LONG));
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        if (mol.getDim() == 0 || mol.getDim() == 3) {
            return null;
        }
        return super.check1(mol);
    }
    
    @Override
    protected boolean check(Molecule mol, MolBond mb) {
        
        // Coordinate bonds are never reported.
        if (mb.getType() == MolBond.COORDINATE) {
            return false;
        }
        
        double length = mb.getLength();
        // a long bond in a five-membered ring is accepted if both neighbouring ring bonds
        // are nearly perpendicular to it
        if (detectTooLongBonds && length > StructureCheckerHelper.MAXIMAL_DISTANCE_LIMIT) {
            
            int[][] sssr = mol.getSSSR();
            
            boolean atom1Found;
            boolean atom2Found;
            int atom1Idx;
            int atom2Idx;
            // Only five-membered rings can exempt a long bond; a bond in several such rings is
            // exempt if any one of them passes the test.
            for (int[] ring : sssr) {
                if (ring.length != 5) {
                    continue;
                }

                atom1Found = false;
                atom2Found = false;
                atom1Idx = -1;
                atom2Idx = -1;
                MolAtom a1 = mb.getAtom1();
                MolAtom a2 = mb.getAtom2();
                // Records the ring positions of both bond atoms; rings missing either atom are
                // skipped.
                for (int i = 0; i < ring.length; i++) {
                    if (mol.getAtom(ring[i]) == a1) {
                        atom1Found = true;
                        atom1Idx = i;
                    } else if (mol.getAtom(ring[i]) == a2) {
                        atom2Found = true;
                        atom2Idx = i;
                    }   
                }
                
                if (atom1Found == false || atom2Found == false) {
                    continue;
                }
                
                MolAtom neighbourAtom1;
                MolAtom neighbourAtom2;

                // Each neighbour is the ring predecessor of a bond atom, or its successor when the
                // predecessor is the other bond atom. Example: ring [a,b,c,d,e] with bond a-b
                // gives neighbour e for a (wrapping from index 0) and c for b (its predecessor is
                // a, so the successor is taken).
                neighbourAtom1 = mol.getAtom(atom1Idx == 0 ? ring[ring.length - 1] : ring[atom1Idx - 1]);
                if (neighbourAtom1.equals(a2)) {
                    neighbourAtom1 = mol.getAtom(atom1Idx == (ring.length - 1) ? ring[0] : ring[atom1Idx + 1]);
                }
                
                neighbourAtom2 = mol.getAtom(atom2Idx == 0 ? ring[ring.length - 1] : ring[atom2Idx - 1]);
                if (neighbourAtom2.equals(a1)) {
                    neighbourAtom2 = mol.getAtom(atom2Idx == (ring.length - 1) ? ring[0] : ring[atom2Idx + 1]);
                }
                
                MolBond neighbourBond1 = a1.getBondTo(neighbourAtom1);
                MolBond neighbourBond2 = a2.getBondTo(neighbourAtom2);
                // If either neighbour bond is missing, this ring gives no exemption.
                if (neighbourBond1 != null && neighbourBond2!= null) {
                    
                    if (isNearlyPerpendicular(mb, neighbourBond1) && isNearlyPerpendicular(mb, neighbourBond2)) {
                        return false;
                    }
                }
            }
        }
        // The limits are tested again here, so a long bond with no exempting ring is reported only
        // when detectTooLongBonds is on, and short bonds never go through the ring test.
        return (detectTooShortBonds && length < StructureCheckerHelper.MINIMAL_DISTANCE_LIMIT) || (detectTooLongBonds && length > StructureCheckerHelper.MAXIMAL_DISTANCE_LIMIT);
    }

    private static boolean isNearlyPerpendicular(MolBond mb, MolBond neighbourBond) {
        // An absolute cosine below 0.02 means an angle within roughly 1.15 degrees of 90.
        return Math.abs(StructureCheckerHelper.calculateCosAFromScalarMul(mb, neighbourBond)) < 0.02D;
    }
    
}
