/*
 * Flags bonds of a 2D structure that cross another bond or come closer to it than a fixed
 * distance. check1 skips structures of dimension 0 or 3 and passes any other structure to the base
 * class. check tests one bond against every other bond, calling bondsCross first and areTooClose
 * second. Both geometric helpers read only the x and y atom coordinates.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

@CheckerInfo(
    name = "Overlapping Bonds Checker",
    localMenuName = "Overlapping Bonds",
    description = "Detects bonds that are too close to each other",
    noErrorMessage = "No overlapping bond found",
    oneErrorMessage = "overlapping bond found",
    moreErrorMessage = "overlapping bonds found",
    actionStringToken = "overlappingbonds",
    helpText = "Checker detects overlapping bonds: bonds crossing each other or bonds closer to "
               + "each other than the set minimal value"
)
public class OverlappingBondsChecker extends BondChecker {

    public OverlappingBondsChecker() {
        super(StructureCheckerErrorType.OVERLAPPING_BONDS);
    }

    @Override
    protected StructureCheckerResult check1(Molecule structure) {
        if (structure.getDim() == 0 || structure.getDim() == 3) {
            return null;
        } else {
            return super.check1(structure);
        }
    }

    @Override
    protected boolean check(Molecule struct, MolBond bond) {
        // coordinate bonds are not checked
        if (bond.getType() == MolBond.COORDINATE) {
            return false;
        } else {
            // Bonds in this list are skipped as partners below, together with the bond itself.
            List neighbourBonds = StructureCheckerHelper.createNeighbourBonds(struct, bond, false);
            // Scans all bonds and returns at the first offending partner, so one bond costs at
            // most one pass over the bond list.
            for (int j = 0; j < struct.getBondCount(); j++) {
                MolBond b = struct.getBond(j);
                // Coordinate bonds are skipped on both sides of the pair, not only as the bond
                // under test.
                if (b.getType() != MolBond.COORDINATE
                        && !bond.equals(b) && !neighbourBonds.contains(b)) {
                    if (bondsCross(bond, b)) {
                        return true;
                    } else if (areTooClose(bond, b)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Intersects the two lines through the bonds, then requires the intersection point to lie
     * inside the bounding boxes of both bonds. Example: (0,0)-(2,2) against (0,2)-(2,0) gives
     * denominator -8, ua 0.5 and point (1,1), which is inside both boxes, so the result is true.
     */
    private boolean bondsCross(MolBond b1, MolBond b2) {
        double x1 = b1.getAtom1().getX();
        double x2 = b1.getAtom2().getX();
        double x3 = b2.getAtom1().getX();
        double x4 = b2.getAtom2().getX();

        double y1 = b1.getAtom1().getY();
        double y2 = b1.getAtom2().getY();
        double y3 = b2.getAtom1().getY();
        double y4 = b2.getAtom2().getY();
        double denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        // A zero denominator means the lines are parallel or collinear. Such pairs are never
        // reported as crossing here and can only be caught by areTooClose.
        if (denominator == 0){
            return false;
        } else {
            double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator;
            double x = x1 + ua * (x2 - x1);
            double y = y1 + ua * (y2 - y1);
            return Math.min(x1, x2) <= x && Math.max(x1, x2) >= x
                && Math.min(y1, y2) <= y && Math.max(y1, y2) >= y
                && Math.min(x3, x4) <= x && Math.max(x3, x4) >= x
                && Math.min(y3, y4) <= y && Math.max(y3, y4) >= y;
        }
    }

    /**
     * Returns the distance from the atom to the nearest point of the bond segment by projecting
     * the atom onto the bond. param is the position along the bond, 0 at atom1 and 1 at atom2.
     * Example: atom (1,1) and bond (0,0)-(2,0) give param 0.5, nearest point (1,0) and distance 1.
     */
    private double distanceToBond(MolAtom atom, MolBond bond) {
        double c = bond.getAtom2().getX() - bond.getAtom1().getX();
        double d = bond.getAtom2().getY() - bond.getAtom1().getY();

        double a = atom.getX() - bond.getAtom1().getX();
        double b = atom.getY() - bond.getAtom1().getY();

        // When both coordinate deltas are zero the bond has no direction, so the distance to its
        // first atom is used; this also avoids dividing by a zero sq below.
        if (Double.valueOf(c).equals(0.0) && Double.valueOf(c).equals(d)) {
            return Math.hypot(a, b);
        } else {
            final double dot = a * c + b * d;
            final double sq =  c * c + d * d;
            double param = dot / sq;

            double dx;
            double dy;

            // A projection before atom1 or past atom2 is clamped to the nearer endpoint.
            if (param < 0) {
                dx = a;
                dy = b;
            } else if (param > 1) {
                dx = atom.getX() - bond.getAtom2().getX();
                dy = atom.getY() - bond.getAtom2().getY();
            } else {
                dx = atom.getX() - (bond.getAtom1().getX() + param * c);
                dy = atom.getY() - (bond.getAtom1().getY() + param * d);
            }
            return Math.hypot(dx, dy);
        }
    }

    /**
     * Takes the smallest of the four endpoint-to-other-bond distances and compares it strictly
     * with the fixed threshold. This catches close parallel bonds that bondsCross leaves out.
     */
    private boolean areTooClose(MolBond b1, MolBond b2) {
        double minDistance = 0.8213333333333335;
        double distance =  Math.min(distanceToBond(b1.getAtom1(), b2),
                Math.min(distanceToBond(b1.getAtom2(), b2),
                        Math.min(distanceToBond(b2.getAtom1(), b1),
                                distanceToBond(b2.getAtom2(), b1))));
        return distance < minDistance;
    }
}
