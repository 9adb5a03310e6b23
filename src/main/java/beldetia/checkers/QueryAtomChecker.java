/*
 * Flags atoms that their own isQuery method reports as query atoms, reporting them as warnings
 * under the action token queryatom.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects query atoms.
 */
@CheckerInfo(
    name = "Query Atom Checker",
    localMenuName = "Query Atom",
    description = "Detects query atoms",
    noErrorMessage = "No query atom found",
    oneErrorMessage = "query atom found",
    moreErrorMessage = "query atoms found",
    actionStringToken = "queryatom",
    helpText = "Checker detects query atoms: any atom, hetero atom and atom lists"
)
public class QueryAtomChecker extends AtomChecker {

    public QueryAtomChecker() {
        super(StructureCheckerErrorType.QUERY_ATOM);
    }

    /**
     * Which atom kinds count, such as atom lists, is decided entirely by isQuery; this checker
     * adds no test of its own.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        return atom.isQuery();
    }

}
