/*
 * Replacement of the toolkit's reaction performer factory (outside code that can't be had): a
 * transform of a reaction SMARTS, handed to CDK's SMIRKS.
 */
package beldetia.util.reaction;

import beldetia.struc.Molecule;
import beldetia.util.ModuleNotAvailableException;

import org.openscience.cdk.isomorphism.Transform;
import org.openscience.cdk.smirks.Smirks;
import org.openscience.cdk.smirks.SmirksOption;

public final class ReactionPerformerFactory {

    private ReactionPerformerFactory() {
    }

    /**
     * The transform of a reaction imported from SMARTS, whose name keeps the SMARTS text; it is
     * parsed by CDK as SMIRKS, with the hydrogens of changed atoms counted anew by their valence.
     * @throws IllegalArgumentException if CDK can not take the text as SMIRKS
     */
    public static ReactionPerformer createTransformer(Molecule reaction) throws ModuleNotAvailableException {
        Transform transform = new Transform();
        if (!Smirks.parse(transform, reaction.getName(), SmirksOption.RECOMPUTE_HYDROGENS)) {
            throw new IllegalArgumentException("Invalid reaction SMARTS \"" + reaction.getName() + "\": " + transform.message());
        }
        return new ReactionPerformer(transform);
    }
}
