/*
 * Marks atoms whose atomic number is the lone-pair code as errors of type EXPLICIT_LONE_PAIR; the
 * per-atom test below is the only logic here, and the rest comes from AtomChecker.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

@CheckerInfo(
    name = "Explicit Lone Pair Checker",
    localMenuName = "Explicit Lone Pair",
    description = "Detects explicit lone pairs",
    noErrorMessage = "No explicit lone pair found",
    oneErrorMessage = "explicit lone pair found",
    moreErrorMessage = "explicit lone pairs found",
    actionStringToken = "explicitlp",
    helpText = "Checker detects explicitly drawn lone pairs"
)
public class ExplicitLonePairChecker extends AtomChecker {

    public ExplicitLonePairChecker() {
        super(StructureCheckerErrorType.EXPLICIT_LONE_PAIR);
    }

    /**
     * Each atom is judged on its own; the molecule argument is not used.
     */
    @Override
    protected boolean check(final Molecule mol, final MolAtom atom) {
        // lone pairs are pseudo atoms with the LP atomic number
        return atom.getAtno() == MolAtom.LP;
    }

}
