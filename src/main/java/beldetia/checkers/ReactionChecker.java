/*
 * Runs a wrapped checker on each reactant and product of a reaction and merges the failing results
 * into one. check1 gathers component IDs, reactants first and products second, checks each
 * component, and keeps the results that isCorrect rejects. createResult then unions the atoms and
 * bonds of those results. Subclasses supply isCorrect, which decides what counts as a failure
 * among the wrapped checker's results.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract class for detecting incorrect reactions.
 */
public abstract class ReactionChecker extends AbstractStructureChecker {
    private final StructureChecker checker;

    public ReactionChecker(StructureCheckerErrorType type, StructureChecker checker) {
        super(type);
        this.checker = checker;
    }

    @Override
    protected StructureCheckerResult check1(Molecule structure) {
        RxnMolecule reaction = RxnMolecule.getReaction(structure);
        // A structure that is not a reaction gives no result.
        if (reaction != null) {
            List<StructureCheckerResult> checkResults = new ArrayList<>();
            // All IDs are collected before any component is checked, and only reactants and
            // products are included.
            List<Long> cids = new ArrayList<>();
            for (int i = 0; i < reaction.getReactantCount(); i++) {
                Molecule reactant = reaction.getReactant(i);
                cids.add(reaction.getComponentID(reactant));
            }
            for (int i = 0; i < reaction.getProductCount(); i++) {
                Molecule product = reaction.getProduct(i);
                cids.add(reaction.getComponentID(product));
            }
            for (Long id : cids) {
                Molecule mol = reaction.getComponent(id);
                StructureCheckerResult res = checker.check(mol);
                // A null result from the wrapped checker means no issue and is never passed to
                // isCorrect.
                if (res != null && !isCorrect(res)) {
                    checkResults.add(res);
                }
            }
            return createResult(structure, checkResults);
        } else {
            return null;
        }
    }

    protected abstract boolean isCorrect(StructureCheckerResult res);

    protected StructureCheckerResult createResult(Molecule structure,
                                                  List<StructureCheckerResult> checkResults) {
        if (!checkResults.isEmpty()) {
            // LinkedHashSet drops atoms and bonds shared between results while keeping first-seen
            // order. The error description counts failing components, not atoms.
            Set<MolAtom> atoms = new LinkedHashSet<>();
            Set<MolBond> bonds = new LinkedHashSet<>();
            for (StructureCheckerResult checkResult : checkResults) {
                atoms.addAll(checkResult.getAtoms());
                bonds.addAll(checkResult.getBonds());
            }
            // create results
            return new DefaultStructureCheckerResult(this, new ArrayList<>(atoms), new ArrayList<>(bonds), errorType,
                    structure, getErrorDescription(checkResults.size()), getName(), getLocalMenuName(),
                    getHelpText(), getIcon());
        } else {
            return null;
        }
    }
}
