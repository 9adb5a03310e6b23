/*
 * Applies the reaction SMARTS carried by a substructure checker result to that result's molecule.
 * The SMARTS is imported as a molecule, a transformer is built from it, and the transformer is run
 * on the checked molecule. Any other result type, a SMARTS that cannot be imported, or a missing
 * transformer module makes fix return false before the molecule is touched.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.ModuleNotAvailableException;
import beldetia.util.reaction.ReactionPerformer;
import beldetia.util.reaction.ReactionPerformerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixes substructures.
 */
@Fixes(StructureCheckerErrorType.SUBSTRUCTURE)
@FixerInfo(name = "Transform", description = "Modifies substructures.", actionStringToken = "transform")
public class SubstructureFixer extends AbstractStructureFixer {

    /**
     * Log records from this fixer go under the SubstructureChecker class name, not this class's
     * name.
     */
    private static final Logger LOG = Logger.getLogger(SubstructureChecker.class.getName());

    @Override
    public boolean fix(final StructureCheckerResult checkerResult) {
        if (checkerResult instanceof SubstructureCheckerResult) {
            String reaction = ((SubstructureCheckerResult) checkerResult).getReactionSmarts();
            final Molecule transform;
            try {
                // An import failure is logged with the offending SMARTS and ends the fix with
                // false.
                transform = MolImporter.importMol(reaction, "smarts");
            } catch (MolFormatException e) {
                if (LOG.isLoggable(Level.WARNING)) {
                    LOG.log(Level.WARNING, "Cannot import SMARTS: " + reaction, e);
                }
                return false;
            }
            ReactionPerformer transformation;
            try {
                // When the required module is absent, this throws ModuleNotAvailableException, and
                // fix logs it and returns false.
                transformation =
                        ReactionPerformerFactory.createTransformer(transform);
            } catch (ModuleNotAvailableException e) {
                if (LOG.isLoggable(Level.WARNING)) {
                    LOG.log(Level.WARNING, "Substructure fixer cannot be initialized. " +
                            "JChem module is not available.", e);
                }
                return false;
            }
            Molecule m = checkerResult.getMolecule();
            // The result of performReaction is not checked, so fix returns true once the
            // transformation has been built and run.
            transformation.performReaction(m);
            return true;
        }
        return false;
    }

}
