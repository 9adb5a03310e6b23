/*
 * Flags bonds whose type falls in the range of query bond types, reporting them as warnings under
 * the action token querybond.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Detects query bonds.
 */
@CheckerInfo(
    name = "Query Bond Checker",
    localMenuName = "Query Bond",
    description = "Detects query bonds",
    noErrorMessage = "No query bond found",
    oneErrorMessage = "query bond found",
    moreErrorMessage = "query bonds found",
    actionStringToken = "querybond",
    helpText = "Checker detects query bonds: single or double, single or aromatic, double or aromatic and any bonds"
)
public class QueryBondChecker extends BondChecker {

    public QueryBondChecker() {
        super(StructureCheckerErrorType.QUERY_BOND);
    }

    /**
     * The test relies on the query type constants forming one consecutive range from
     * SINGLE_OR_DOUBLE to ANY. Any type outside that range is not reported, so the check is only
     * as complete as that ordering of the constants.
     */
    @Override
    protected boolean check(final Molecule mol, final MolBond bond) {
        // the query bond types run from SINGLE_OR_DOUBLE to ANY
        return bond.getType() >= MolBond.SINGLE_OR_DOUBLE && bond.getType() <= MolBond.ANY;
    }

}
