/*
 * Flags atoms that have a valence error once the molecule has been set to full valence checking.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Detects valence errors.
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Valence Error Checker"
        ,localMenuName = "Valence Error"
                ,description = "Detects valence errors"
                ,noErrorMessage = "No valence error found"
                ,oneErrorMessage = "valence error found"
                ,moreErrorMessage = "valence errors found"
                ,severity = CheckerSeverity.ERROR
    ,helpText = "Checker detects valence errors"
    ,actionStringToken = "valence,valenceerror"
)
public class ValenceErrorChecker extends AtomChecker {

    /**
     * Default constructor, do nothing.
     */
    public ValenceErrorChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    @Override
    protected boolean check(Molecule m, MolAtom atom) {
        // Set on every call before checking the atom, so the error flag read next comes from a
        // full check rather than from a state left by the caller.
        m.setValenceCheckState(MoleculeGraph.ValenceCheckState.FULL);
        atom.valenceCheck();
        return atom.hasValenceError();
    }
}
