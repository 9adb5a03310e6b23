/*
 * Base for checkers whose components are bonds: it exposes the molecule's bonds by count and index
 * to ComponentChecker and turns the list of flagged bonds into one result.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the bond checkers.
 */
public abstract class BondChecker extends ComponentChecker {
    
    public BondChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }
    
    @Override
    protected int getComponentCount(Molecule mol) {
        return mol.getBondCount();
    }
    
    @Override
    protected MolBond getComponent(Molecule mol, int i) {
        return mol.getBond(i);
    }

    @Override
    protected StructureCheckerResult createResult(Molecule mol, List components) {
        // No flagged bonds means no result at all rather than an empty one.
        if (components.isEmpty()) {
            return null;
        }
        // Bonds are reported with an empty atom list, and the message count equals the number of
        // flagged bonds.
        return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), components, errorType, mol, 
                getErrorDescription(components.size()), getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

}
