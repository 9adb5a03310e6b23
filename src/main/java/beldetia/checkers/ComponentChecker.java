package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class of the checkers that test the components (atoms or bonds) of a molecule one
 * by one. Subclasses tell how to reach the components and build the result; the test of a single
 * component is one of the check(Molecule, MolAtom) and check(Molecule, MolBond) methods.
 */
public abstract class ComponentChecker extends AbstractStructureChecker {

    public ComponentChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }

    /**
     * Returns the number of components of the molecule.
     * @param molecule the molecule
     * @return the number of components
     */
    protected abstract int getComponentCount(Molecule molecule);

    /**
     * Returns a component of the molecule.
     * @param molecule the molecule
     * @param index index of the component, from 0 to getComponentCount(molecule) - 1
     * @return the component
     */
    protected abstract Object getComponent(Molecule molecule, int index);

    /**
     * Builds the result from the components that failed the test.
     * @param molecule the checked molecule
     * @param errorComponents the failing components, in index order; may be empty
     * @return the result, or null if there is nothing to report
     */
    protected abstract StructureCheckerResult createResult(Molecule molecule, List errorComponents);

    /**
     * Tests every component by index and collects the failing ones.
     * @param molecule the molecule to check
     * @return the result built by createResult
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List errorComponents = new ArrayList();
        // The count is read once, before any component is tested. A molecule with no components
        // gives an empty list, and createResult decides what that means.
        int count = getComponentCount(molecule);
        for (int i = 0; i < count; i++) {
            Object component = getComponent(molecule, i);
            // Failing components are appended in index order, as the createResult contract
            // promises its implementations.
            if (checkComponent(molecule, component)) {
                errorComponents.add(component);
            }
        }
        // createResult is called even when nothing failed, with an empty list; returning null
        // there means there is nothing to report.
        return createResult(molecule, errorComponents);
    }

    /**
     * Calls the test matching the type of the component; other components never fail.
     */
    private boolean checkComponent(Molecule molecule, Object component) {
        // Atoms are tested before bonds. A component of any other type from getComponent is never
        // reported, whatever the subclass overrides.
        if (component instanceof MolAtom) {
            return check(molecule, (MolAtom) component);
        } else if (component instanceof MolBond) {
            return check(molecule, (MolBond) component);
        }
        return false;
    }

    /**
     * Tests an atom. Atom checkers override this.
     * @param molecule the molecule of the atom
     * @param atom the atom
     * @return true if the atom has the problem; false by default
     */
    protected boolean check(Molecule molecule, MolAtom atom) {
        return false;
    }

    /**
     * Tests a bond. Bond checkers override this.
     * @param molecule the molecule of the bond
     * @param bond the bond
     * @return true if the bond has the problem; false by default
     */
    protected boolean check(Molecule molecule, MolBond bond) {
        return false;
    }
}
