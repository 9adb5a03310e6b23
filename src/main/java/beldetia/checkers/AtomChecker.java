/*
 * Binds the component-based checker to atoms: the count and the lookup by index come from the
 * molecule's atom list. createResult wraps the atoms flagged by a subclass's check in a default
 * result, or returns null when none are flagged. Bonds are never reported here, so an empty list
 * fills the bond slot.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for checkers whose components are atoms.
 *
 */
public abstract class AtomChecker extends ComponentChecker {

    public AtomChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }

    @Override
    protected int getComponentCount(Molecule molecule) {
        // Valid componentIndex values for getComponent run from 0 to this count minus one.
        return molecule.getAtomCount();
    }

    @Override
    protected MolAtom getComponent(Molecule molecule, int componentIndex) {
        return molecule.getAtom(componentIndex);
    }

    @Override
    @SuppressWarnings ( "unchecked" )
    protected StructureCheckerResult createResult(Molecule molecule, List errorComponents) {
        return !errorComponents.isEmpty()? new DefaultStructureCheckerResult(
                this,
                errorComponents,
                new ArrayList(),
                errorType,
                molecule,
                this.getErrorDescription(errorComponents.size()),
                this.getName(),         // localized name
                this.getLocalMenuName(),
                this.getHelpText(),     // localized help text
                this.getIcon()          // default icon
        ) : null;
    }
}
