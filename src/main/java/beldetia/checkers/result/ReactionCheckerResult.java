/*
 * Records a finding that also carries a list of component ids. The list takes part in equality and
 * hashing. Because convert is inherited unchanged, only the atoms, bonds and molecule are
 * remapped, and the component ids stay as they were.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class ReactionCheckerResult extends DefaultStructureCheckerResult {
    
	private final List componentIds;

	public ReactionCheckerResult(StructureChecker source, 
	                             List atoms, 
	                             List bonds,
	                             List componentIds, 
	                             StructureCheckerErrorType errorType, 
                                 Molecule molecule, 
                                 String description,
                                 String name,
                                 String localMenuName,
                                 String helpText,
                                 Icon icon) {
	  super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon);
	  // Stored as given, including null; equals and hashCode both handle a null list.
	  this.componentIds = componentIds;
	}

	public List getComponentIds() {
		return componentIds;
	}

    public int hashCode() {
        
        final int prime = 31;
        int result = super.hashCode();
        // Chained after the base hash: a base hash h and a list hash c give 31*h + c, with c = 0
        // when the list is null.
        result = prime * result
                + ((componentIds == null) ? 0 : componentIds.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
    
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The earlier class comparison makes this cast safe.
        ReactionCheckerResult other = (ReactionCheckerResult) obj;
        if (componentIds == null) {
            if (other.componentIds != null)
                return false;
        } else if (!componentIds.equals(other.componentIds))
            return false;
        return true;
    }

	
	
}
