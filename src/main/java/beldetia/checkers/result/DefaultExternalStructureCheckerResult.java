/*
 * Represents a checker finding whose kind is given by a free-form error code instead of a fixed
 * error type. The full constructor sets the type to EXTERNAL. The short constructor takes the
 * type, the texts and the icon from the source checker's descriptor. Equality and hashing extend
 * the inherited field-by-field comparison with the error code.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class DefaultExternalStructureCheckerResult extends DefaultStructureCheckerResult  
                                                   implements ExternalStructureCheckerResult {
    
    private final String errorCode;

    public DefaultExternalStructureCheckerResult(StructureChecker source, 
                               List atoms, 
                               List bonds, 
                               Molecule molecule, 
                               String description, 
                               String name, 
                               String localMenuName,
                               String helpText,
                               String errorCode,
                               Icon icon) {
        super(source, atoms, bonds, StructureCheckerErrorType.EXTERNAL, molecule, description, name, localMenuName, helpText, icon);
        this.errorCode = errorCode;
    }

    public DefaultExternalStructureCheckerResult(StructureChecker source, 
            List atoms, 
            List bonds, 
            Molecule molecule,
            String errorCode) {
        // Uses the descriptor-based base constructor, so source must be non-null, and the error
        // type comes from source.getErrorType(), not from EXTERNAL.
        super(source, atoms, bonds, molecule);
        this.errorCode = errorCode;
    }
    
    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean equals(Object obj) {
    	
        if(!super.equals(obj)) {
            return false;
        } 
        // The cast cannot fail: the inherited equals returns true only for a non-null object of
        // exactly the same runtime class.
        DefaultExternalStructureCheckerResult other = (DefaultExternalStructureCheckerResult)obj;
        if (errorCode==null) {
        	if (other.errorCode!=null) {
        		return false;
        	}
        } else if (!errorCode.equals(other.errorCode)) {
        	return false;
        }
        return true;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The code hash is added to the base hash, not chained onto it, so a null code adds 0 and
		// such a result hashes like its base fields alone.
		result = result
				+ prime
				* ((errorCode == null) ? 0 : errorCode.hashCode());
		return result;
	}

    
    
}
