/*
 * Flags bonds whose angles to neighbouring bonds stray from preferred values, for molecules whose
 * dimension is neither 0 nor 3. Each bond goes through one of three tests. At a four-bond atom
 * with two ring bonds, the two exocyclic bonds must make matching angles with the ring bonds. At a
 * three-bond atom with two other ring bonds, an angle collection decides. Otherwise each
 * neighbouring bond's angle must lie within tolerance of an allowed value, chosen from the bond
 * orders and the shared atom's bond count.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@CheckerInfo(name = "Bond Angle Checker", localMenuName = "Bond Angle", description = "Detects unpreferred bond angles in structural formulas", 
        noErrorMessage = "No bonds found with wrong angle", oneErrorMessage = "wrong bond angle found", moreErrorMessage = "wrong bond angles found", 
        actionStringToken = "bondangle", helpText = "Checker detects bonds NOT matching the defined bond angle rules")
public class BondAngleChecker extends BondChecker {
    
    /**
     * Allowed angles are Double values in radians, static and shared by all instances;
     * getAllowedAnglesForBonds picks one list for each bond pair.
     */
    private static List allowedAngles = new ArrayList();
    private static List allowedAnglesForDoubleBond = new ArrayList();
    private static List allowedAnglesForTripleBond = new ArrayList();
    private static List allowedAnglesForNodeWith3Bonds = new ArrayList();
    private static List allowedAnglesForNodeWith4Bonds = new ArrayList();
    /**
     * Maximum allowed difference in radians; the default 0.02 is about 1.15 degrees.
     */
    private final double tolerance;

    static {
        allowedAngles.add(new Double(2.0943951023931953D)); // 120
        allowedAnglesForNodeWith3Bonds.add(new Double(2.0943951023931953D)); // 120
        allowedAnglesForNodeWith4Bonds.add(new Double(Math.PI)); // 180
        allowedAnglesForNodeWith4Bonds.add(new Double(Math.PI / 2)); // 90
        allowedAnglesForNodeWith4Bonds.add(new Double(Math.PI / 3)); // 60
        allowedAnglesForNodeWith4Bonds.add(new Double(2.0943951023931953D)); // 120
        allowedAnglesForDoubleBond.add(new Double(Math.PI)); // 180
        allowedAnglesForDoubleBond.add(new Double(Math.PI / 2)); // 90
        allowedAnglesForDoubleBond.add(new Double(2.0943951023931953D)); // 120

        allowedAnglesForTripleBond.add(new Double(Math.PI)); // 180
    }

    public BondAngleChecker() {
        super(StructureCheckerErrorType.BOND_ANGLE);
        this.tolerance = 0.02D;
    }

    public BondAngleChecker(double tolerance) {
        super(StructureCheckerErrorType.BOND_ANGLE);
        this.tolerance = tolerance;
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Only dimensions other than 0 and 3 are checked; the others yield null.
        if (mol.getDim() != 3 && mol.getDim() != 0) {
            return super.check1(mol);
        }
        return null;
    }
    
    /**
     * Returns true when the bond has an unpreferred angle. Ring bonds and coordinate bonds are
     * never reported.
     */
    @Override
    protected boolean check(Molecule mol, MolBond mb) {
        
        if (mol.isRingBond(mol.indexOf(mb)) || mb.getType() == MolBond.COORDINATE) {
            return false;
        }
        
        // 4 bonds: case of sp3 hybrid (tetrahedrality)
        MolAtom atomWith4Bonds = null;
        if (mb.getAtom1().getBondCount() == 4) {
            atomWith4Bonds = mb.getAtom1();
        } else if (mb.getAtom2().getBondCount() == 4) {
            atomWith4Bonds = mb.getAtom2();
        }
        
        // Reached only for a non-ring bond at a four-bond atom with exactly two other ring bonds,
        // so the atom holds mb, one other non-ring bond and two ring bonds.
        if (atomWith4Bonds != null && hasTwoRingBondsExcluding(mol, mb, atomWith4Bonds)) {
            MolBond nonRingBond = null;
            List angles = new ArrayList();
            
            for (int k = 0; k < atomWith4Bonds.getBondCount(); ++k) {
                MolBond bond = atomWith4Bonds.getBond(k);
                
                if (!bond.equals(mb) && !mol.isRingBond(mol.indexOf(bond))) {
                    nonRingBond = bond;
                    continue;
                }
                
                if (!bond.equals(mb)) {
                    // Stores the cosines between mb and each ring bond as the reference values for
                    // the other exocyclic bond.
                    angles.add(StructureCheckerHelper.calculateCosAFromScalarMul(mb, bond));
                }
            }
            for (int k = 0; k < atomWith4Bonds.getBondCount(); ++k) {
                MolBond bond = atomWith4Bonds.getBond(k);
                double angle = StructureCheckerHelper.calculateCosAFromScalarMul(nonRingBond, bond);
                
                // Each cosine between the other exocyclic bond and a ring bond must match a stored
                // cosine within tolerance, and a match removes that value so it cannot be used
                // twice. Example: stored values 0.5 and -0.3 accept 0.49 then -0.31, but not 0.5
                // twice.
                if (!bond.equals(nonRingBond) && mol.isRingBond(mol.indexOf(bond)) && !matchesAllowedAngle(angle, angles, true)) {
                    return true;
                }
            }
            
            return false;
        }
        
        // 3 bonds (sp2 hybrid) with 2 other ring bonds
        MolAtom atomWith3Bonds = null;
        if (mb.getAtom1().getBondCount() == 3) {
            atomWith3Bonds = mb.getAtom1();
        } else if (mb.getAtom2().getBondCount() == 3) {
            atomWith3Bonds = mb.getAtom2();
        }
        
        // Applies when an endpoint has three bonds and both of its other bonds are ring bonds; any
        // cosine left in the collected list marks the bond.
        if (atomWith3Bonds != null && hasTwoOtherRingBonds(mol, mb, atomWith3Bonds)) {
            List angles = new ArrayList();
            
            for (int k = 0; k < atomWith3Bonds.getBondCount(); ++k) {
                MolBond bond = atomWith3Bonds.getBond(k);
                if (mb.equals(bond)) {
                    continue;
                }
                double angle = StructureCheckerHelper.calculateCosAFromScalarMul(mb, bond);
                if (!matchesAllowedAngle(angle, angles, true)) {
                    angles.add(angle);
                }
            }
            
            if (!angles.isEmpty()) {
                return true;
            }
            return false;
        }
        
        // other cases: compare the angles with the neighbour bonds
        List neighbourBonds = StructureCheckerHelper.createNeighbourBonds(mol, mb, true);
        for (int i = 0; i < mol.getBondCount(); ++i) {
            MolBond secondBond = mol.getBond(i);

            if (mb.equals(secondBond) || !neighbourBonds.contains(secondBond)) {
                continue;
            }
            
            if (isAngleUnpreferred(mb, secondBond)) {
                return true;
            }
            
        }
        
        return false;
    }

    private boolean hasTwoOtherRingBonds(Molecule mol, MolBond mb, MolAtom atom) {
        int ringBonds = 0;
        for (int k = 0; k < atom.getBondCount(); ++k) {
            MolBond bond = atom.getBond(k);
            if (mb.equals(bond)) {
                continue;
            }
            if (mol.isRingBond(mol.indexOf(bond))) {
               ringBonds++;
            }
        }
        return ringBonds == 2;
    }

    private boolean hasTwoRingBondsExcluding(Molecule mol, MolBond mb, MolAtom atomWith4Bonds) {
        int ringBonds = 0;
        for (int k = 0; k < atomWith4Bonds.getBondCount(); ++k) {
            MolBond bond = atomWith4Bonds.getBond(k);
            if (bond.equals(mb)) {
                continue;
            }
            if (mol.isRingBond(mol.indexOf(bond))) {
               ringBonds++;
            }
        }
        return ringBonds == 2;
    }

    /**
     * Returns the index of the first SSSR ring whose bond list contains mb, or -1 when mb lies in
     * no ring.
     */
    public static int getRingIndex(Molecule mol, MolBond mb) {
        int index = mol.indexOf(mb);
        int[][] ssrBonds = mol.getSSSRBonds();
        for (int i = 0; i < ssrBonds.length; ++i) {
            int[] ss = ssrBonds[i];
            for (int j = 0; j < ss.length; ++j) {
              if (ss[j] == index) {
                  return i;
              }
            }
        }
        return -1;
    }

    private boolean isAngleUnpreferred(MolBond mb, MolBond secondBond) {
        double cos = StructureCheckerHelper.calculateCosAFromScalarMul(mb, secondBond);
        // Rounding can push the cosine just outside [-1, 1], where Math.acos returns NaN; a NaN
        // would match no allowed angle and the bond would be reported.
        if (cos < -1.0D) {
            cos = -1.0D;  //too accurate
        } else if (cos > 1.0D) {
            cos = 1.0D;  //too accurate
        }
        List allowed = getAllowedAnglesForBonds(mb, secondBond);
        if (matchesAllowedAngle(Math.acos(cos), allowed, false)) {
            return false;
        }

        return true;
    }

    private List getAllowedAnglesForBonds(MolBond mb, MolBond secondBond) {
        // A triple bond takes precedence over a double bond, so a triple-double pair must be
        // linear (180 degrees).
        if (mb.getType() == MolBond.TRIPLE || secondBond.getType() == MolBond.TRIPLE) {
            return allowedAnglesForTripleBond;
        }
        if (mb.getType() == MolBond.DOUBLE || secondBond.getType() == MolBond.DOUBLE) {
            return allowedAnglesForDoubleBond;
        }
        
        MolAtom commonAtom = null;
        // The shared atom is atom1 of mb if secondBond touches it; otherwise atom2 is assumed.
        if (mb.getAtom1() == secondBond.getAtom1() || mb.getAtom1() == secondBond.getAtom2()) {
            commonAtom = mb.getAtom1();
        } else {
            commonAtom = mb.getAtom2();
        }
        // Example: two single bonds meeting at a three-bond atom must make 120 degrees, at a
        // four-bond atom 60, 90, 120 or 180, and at atoms with any other bond count 120.
        if (commonAtom.getBondCount() == 3){
            return allowedAnglesForNodeWith3Bonds;
        } else if (commonAtom.getBondCount() == 4) {
            return allowedAnglesForNodeWith4Bonds;
        }

        return allowedAngles;
    }

    /**
     * Returns on the first allowed value closer than tolerance; with remove set, that value is
     * deleted from the list so repeated calls use up matches one at a time.
     */
    private boolean matchesAllowedAngle(double angle, List allowed, boolean remove) {
        for (Iterator iter = allowed.iterator(); iter.hasNext();) {
            double allowedAngle = ((Double) iter.next()).doubleValue();
            if (Math.abs(angle - allowedAngle) < tolerance) {
                if (remove) {
                    allowed.remove(allowedAngle);
                }
                return true;
            }
        }

        return false;
    }
}
