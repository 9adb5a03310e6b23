package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

/**
 * Detects invalid coordination systems: an atom bonded to the central atom of a multicenter
 * S-group and also, by separate bonds, to members of the same group.
 */
@CheckerInfo(
    name = "Coordination System Error Checker",
    localMenuName = "Coordination System Error",
    description = "Detects invalid coordination systems",
    noErrorMessage = "No invalid coordination system found",
    oneErrorMessage = "invalid coordination system bond found",
    moreErrorMessage = "invalid coordination system bonds found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "coordsystem",
    helpText = "Checker detects bonds that join an atom to members of a multicenter group whose center it is already bonded to"
)
public class CoordinationSystemErrorChecker extends BondChecker {

    public CoordinationSystemErrorChecker() {
        super(StructureCheckerErrorType.INVALID_COORD_SYSTEM);
    }

    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        // Every S-group is scanned for every bond, so the cost grows with bonds times S-groups.
        // The first matching multicenter group ends the test with true.
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
                final MulticenterSgroup sg = (MulticenterSgroup) mol.getSgroup(i);
                // A group without a central atom has no coordination to repeat and is skipped.
                // Either end of the bond may be the group member: atom1 in the group with atom2
                // bonded to the center, or the reverse.
                final MolAtom center = sg.getCentralAtom();
                // the bond repeats the coordination of a member that the center already gives
                if (center != null
                        && (sg.hasAtom(bond.getAtom1()) && center.getBondTo(bond.getAtom2()) != null
                        || sg.hasAtom(bond.getAtom2()) && center.getBondTo(bond.getAtom1()) != null)) {
                    return true;
                }
            }
        }
        return false;
    }

}
