/*
 * Carries a substructure check result that adds a list of structures and a reaction SMARTS string
 * to the default result, and extends equality and hashing with the structures list.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class SubstructureCheckerResult extends DefaultStructureCheckerResult {
    /**
     * Compared in equals and mixed into hashCode, so it must be non-null for either to work.
     */
    private final List structures;
    private final String reactionSmarts;

    public SubstructureCheckerResult(StructureChecker checker, List atoms, List bonds, StructureCheckerErrorType errorType, Molecule molecule, String description, String name, String localMenuName, String helpText, Icon icon, List structures, String reactionSmarts) {
        super(checker, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon);
        this.structures = structures;
        this.reactionSmarts = reactionSmarts;
    }


    /**
     * Returns the structures list.
     *
     * @return the list of structures
     */
    public List getStructures() {
        return structures;
    }

    /**
     * Returns the reaction smarts.
     *
     * @return the reaction smarts
     */
    public String getReactionSmarts() {
        return reactionSmarts;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier combination: a superclass hash of 7 and a structures hash of 3
        // give 31 * 7 + 3 = 220.
        result = 31 * result + structures.hashCode();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }
        if(!super.equals(obj)) {
            return false;
        }
        // An exact class match makes the cast below safe and keeps a subclass instance from
        // equalling this one.
        if(getClass() != obj.getClass()) {
            return false;
        }
        final SubstructureCheckerResult other = (SubstructureCheckerResult) obj;
        if(!structures.equals(other.structures)) {
            return false;
        }
        return true;
    }
}
