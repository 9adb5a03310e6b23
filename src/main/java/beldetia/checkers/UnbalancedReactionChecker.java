/*
 * Flags a reaction when the molecular formula of all its reactants together differs from that of
 * all its products, so both atom counts and element types must agree.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;

/**
 * Detects reaction schemes having more atoms on one
 * side of the reaction arrow than on the other.
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Unbalanced Reaction Checker"
        ,localMenuName = "Unbalanced Reaction"
                ,description = "Detects reaction schemes having more atoms on one side of the reaction arrow than on the other"
                ,noErrorMessage = "No unbalanced reaction found"
                ,oneErrorMessage = "unbalanced reaction found"
                ,moreErrorMessage = "unbalanced reactions found"
    ,helpText = "Checker detects reaction scheme with differing total atom numbers or atom types on the two sides of the reaction arrow"
    ,actionStringToken = "unbalancedreaction"
)
public class UnbalancedReactionChecker extends AbstractStructureChecker {

    /**
     * Default constructor, do nothing.
     */
    public UnbalancedReactionChecker() {
        super(StructureCheckerErrorType.UNBALANCED_REACTION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Non-reaction molecules yield no result.
        if (!mol.isReaction()) {
            return null;
        }
        // A clone is split and fused so the caller's molecule is not changed by the fusing.
        RxnMolecule reaction = RxnMolecule.getReaction(mol.cloneMolecule());
        Molecule left = new Molecule();
        Molecule[] reactants = reaction.getReactants();
        for (Molecule reactant : reactants) {
            left.fuse(reactant, false);
        }

        String leftFormula = left.getFormula();
        Molecule right = new Molecule();
        Molecule[] products = reaction.getProducts();
        for (Molecule product : products) {
            right.fuse(product, false);
        }

        // Formula strings are compared as text. For example, reactants C2H6O and product C2H4
        // differ, so the reaction is reported.
        if (!leftFormula.equals(right.getFormula())) {
            // The whole molecule is reported with empty atom and bond lists and the fixed
            // description rather than a count.
            return new DefaultStructureCheckerResult(this, new ArrayList(), new ArrayList(), getErrorType(), mol, getDescription(), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
        } else {
            return null;
        }
    }
}
