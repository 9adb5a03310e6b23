package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

public class AromaticityCheckerResult extends DefaultStructureCheckerResult {

	/**
	 * Included in equals and hashCode, so two results differing only in this value are not equal.
	 */
	private final int aromataType;

	/**
	 * A result instance for <code>AromaticityChecker</code>
	 *
	 * @param source the result instance creater
	 * @param atoms arrays of the effected atoms
	 * @param molecule result related molecule
	 * @param description result description
	 * @param aromataType aromaticity type
	 * 
	 * @see {@link StructureCheckerDescriptor}
	 */
	public AromaticityCheckerResult(StructureChecker source,
			                        List atoms,
			                        List bonds,
			                        Molecule molecule,
			                        String description,
			                        int aromataType,
			                        String name,
			                        String localMenuName,
			                        String helpText,
			                        Icon icon) {
		// The error type is fixed to AROMATICITY whatever the source checker reports.
		super(source, atoms, bonds, StructureCheckerErrorType.AROMATICITY, molecule, description, name, localMenuName, helpText, icon);
		this.aromataType = aromataType;
	}

	/**
	 * @return the aromaticity type 
	 */
	public int getAromataType() {
		return aromataType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes the type into the parent hash so equal objects keep equal hashes.
		result = prime * result + aromataType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match is required, so a subclass instance is never equal to this class.
		if (getClass() != obj.getClass())
			return false;
		AromaticityCheckerResult other = (AromaticityCheckerResult) obj;
		if (aromataType != other.aromataType)
			return false;
		return true;
	}
	
}
