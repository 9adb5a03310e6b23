package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * Detects structures without atoms.
 */
@CheckerInfo(
    name = "Empty Structure Checker",
    localMenuName = "Empty Structure",
    description = "Detects empty structures",
    noErrorMessage = "No empty structure found",
    oneErrorMessage = "empty structure found",
    moreErrorMessage = "empty structures found",
    actionStringToken = "empty",
    helpText = "Checker detects items without atoms"
)
public class EmptyStructureChecker extends AbstractStructureChecker {

    public EmptyStructureChecker() {
        super(StructureCheckerErrorType.EMPTY);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // There is no atom or bond to point at: the result marks the molecule itself, a reaction
        // also where a reactant or product of it has no atom.
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        // Only reactants and products are looked at in a reaction. A molecule with no atoms always
        // fails, reaction or not.
        if (molecule.getAtomCount() != 0 && (rxn == null
                || Stream.concat(Stream.of(rxn.getReactants()), Stream.of(rxn.getProducts())).allMatch(c -> c.getAtomCount() != 0))) {
            return null;
        }
        // The count passed is always 1: one empty structure per checked molecule, however many
        // reactants or products of a reaction are empty.
        return new DefaultStructureCheckerResult(this, new ArrayList(), new ArrayList(), errorType, molecule,
                getErrorDescription(1), getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

}
