package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class AtomQueryPropertyCheckerResult extends DefaultStructureCheckerResult {
    
	private final List properties;
	
	/**
	 * A result for <code>AtomQueryPropertyChecker</code>.
	 * 
	 * @param source the result instance creater
	 * @param atoms arrays of the effected atoms
	 * @param molecule result related molecule
	 * @param description result description
	 * @param properties vector of the effected atom and their detailed query properties
	 * 
	 * @see {@link StructureCheckerDescriptor}
	 */
	public AtomQueryPropertyCheckerResult(StructureChecker source, 
	                                   List atoms,
	                                   Molecule molecule,
	                                   String description,
	                                   List properties,
	                                   String name, 
	                                   String localMenuName,
	                                   String helpText,
	                                   Icon icon) {
	    // No bonds are passed, so the parent stores an empty bond list.
	    super(source, atoms, null, StructureCheckerErrorType.ATOM_QUERY_PROPERTY, molecule, description, name, localMenuName, helpText, icon);
	    
	    this.properties = properties;
    }


	public List getProperties() {
		return properties;
	}
	
	public boolean equals(Object obj) {
        
	    // Uses instanceof rather than getClass, but the parent's equals already demands the same
	    // runtime class.
	    if(super.equals(obj) && obj instanceof AtomQueryPropertyCheckerResult) {
            // Throws NullPointerException if this result was built with null properties.
            return this.properties
                    .equals(((AtomQueryPropertyCheckerResult)obj).properties);
        } else {
            return false;
        }
	}


    public int hashCode() {
    	final int prime = 31;
        // Added, not multiplied into the parent hash; properties must be non-null or this throws.
        int hash = super.hashCode() + prime * properties.hashCode();
        return hash;
    }
	
}
