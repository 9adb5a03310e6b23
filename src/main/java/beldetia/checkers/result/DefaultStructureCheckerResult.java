/*
 * Holds one checker finding: the atoms and bonds it concerns, the molecule they belong to, an
 * error type, and display texts (name, description, menu name, help text) plus an icon. One
 * constructor takes all of these explicitly. The other derives the type and texts from the source
 * checker and builds the description from the number of affected atoms and bonds. Atoms, bonds and
 * molecule can be replaced, so convert can move the result onto another molecule by looking up
 * each old atom and bond in maps supplied by the caller. Equality and hashing cover every field
 * and require the same runtime class.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class DefaultStructureCheckerResult implements StructureCheckerResult {
	
    private final StructureChecker source;

    /**
     * Mutable, unlike most fields, because the setters and convert replace it.
     */
    private List atoms;

    private List bonds;

    private final StructureCheckerErrorType errorType;

    private Molecule molecule;

    private final String description;
    
    private final String name;
    
    private final String localMenuName;
    
    private final String helpText;
    
    private final Icon icon;
    
    
    /**
     * 
     * @param source the result instance creater
     * @param atoms arrays of the effected atoms
     * @param bonds arrays of the effected bonds
     * @param molecule result related molecule
     * @param description result description
     * @see {@link StructureCheckerDescriptor}
     */

    public DefaultStructureCheckerResult(StructureChecker source, 
                               List atoms, 
                               List bonds,
                               StructureCheckerErrorType errorType,
                               Molecule molecule, 
                               String description,
                               String name,
                               String localMenuName,
                               String helpText,
			                   Icon icon) {
	
		// Both constructors reject a null molecule before any field is set.
		if (molecule==null)
			throw new IllegalArgumentException("Molecule can not be null"); 
		
		this.source = source;
		
		// A null atom or bond list becomes a new empty list, so right after construction getAtoms
		// and getBonds never return null; the setters can still store null later.
		this.atoms = atoms==null ? new ArrayList() : atoms;
		
		this.bonds = bonds==null ? new ArrayList() : bonds;
		
		// A missing error type defaults to NO_ERROR instead of staying null.
		this.errorType = errorType==null ? StructureCheckerErrorType.NO_ERROR : errorType;
		
		this.molecule = molecule;
		
		this.description = description;
		
		this.name = name;
		
		this.localMenuName = localMenuName;
		
		this.helpText = helpText;
		
		this.icon = icon;
	}
    

    public DefaultStructureCheckerResult(StructureChecker source, 
            List atoms, 
            List bonds, 
            Molecule molecule) {
    	
    	if (molecule==null) {
    		throw new IllegalArgumentException("Molecule can not be null"); 
    	}
    	// count adds the atom and bond list sizes, and a null list counts as zero. For example, 2
    	// atoms and 1 bond give 3, which selects the plural message.
    	int count = 0;
    	if (atoms!=null) {
    		count += atoms.size();
    	}
    	if (bonds!=null) {
    		count += bonds.size();
    	}
    	
		this.source = source;
		
		this.atoms = atoms==null ? new ArrayList() : atoms;
		
		this.bonds = bonds==null ? new ArrayList() : bonds;
		
		// source and its descriptor are dereferenced here and below without null checks, so this
		// constructor needs a non-null checker that has a descriptor.
		this.errorType = source.getErrorType()==null ? StructureCheckerErrorType.NO_ERROR : source.getErrorType();
		
		this.molecule = molecule;
		
		this.name = source.getDescriptor().getName();
		
		// The description is never taken from the caller here; it is always built from the
		// descriptor's messages and the count above.
		this.description = getErrorDescription(source.getDescriptor(), count);
		
		this.helpText = source.getDescriptor().getHelpText();
		
		this.icon = source.getDescriptor().getIcon();
		
		this.localMenuName = source.getDescriptor().getLocalMenuName();
		
	}


	public StructureChecker getSource() {
		return source;
	}


    public String getHelpText() {
    	return helpText;
    }
    
    
	@Override
	public String getLocalMenuName() {
		return localMenuName;
	}


	public List getAtoms() {
        return atoms;
    }


    public List getBonds() {
        return bonds;
    }


    public String getDescription() {
        return description;
    }


    public Molecule getMolecule() {
        return molecule;
    }


    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }


    public String getName() {
        return name;
    }


	public Icon getIcon() {
		return icon;
	}


	/**
	 * All ten fields are chained with the 31 multiplier in a fixed order, and a null field
	 * contributes 0. The hash follows atoms, bonds and molecule, so replacing them changes it; a
	 * result should not be changed while it is a key in a hashed collection.
	 */
	public int hashCode() {
		
		final int prime = 31;
		int result = 1;
		result = prime * result + ((atoms == null) ? 0 : atoms.hashCode());
		result = prime * result + ((bonds == null) ? 0 : bonds.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((errorType == null) ? 0 : errorType.hashCode());
		result = prime * result
				+ ((helpText == null) ? 0 : helpText.hashCode());
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		result = prime * result
				+ ((localMenuName == null) ? 0 : localMenuName.hashCode());
		result = prime * result
				+ ((molecule == null) ? 0 : molecule.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		return result;
	
	}


	public boolean equals(Object obj) {
        
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass instead of using instanceof means a subclass instance never equals a
		// base instance, which keeps the casts in subclass equals methods from failing.
		if (getClass() != obj.getClass())
			return false;
		
		final DefaultStructureCheckerResult other = (DefaultStructureCheckerResult) obj;
		
		if (atoms == null) {
			if (other.atoms != null)
				return false;
		} else if (!atoms.equals(other.atoms))
			return false;
		if (bonds == null) {
			if (other.bonds != null)
				return false;
		} else if (!bonds.equals(other.bonds))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (errorType == null) {
			if (other.errorType != null)
				return false;
		} else if (!errorType.equals(other.errorType))
			return false;
		if (helpText == null) {
			if (other.helpText != null)
				return false;
		} else if (!helpText.equals(other.helpText))
			return false;
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (localMenuName == null) {
			if (other.localMenuName != null)
				return false;
		} else if (!localMenuName.equals(other.localMenuName))
			return false;
		if (molecule == null) {
			if (other.molecule != null)
				return false;
		} else if (!molecule.equals(other.molecule))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.equals(other.source))
			return false;
		return true;
	
	}


	@Override
	public String toString() {
		return "DefaultStructureCheckerResult [atoms=" + atoms + ", bonds="
				+ bonds + ", description=" + description + ", errorType="
				+ errorType + ", helpText=" + helpText + ", icon=" + icon
				+ ", localMenuName=" + localMenuName + ", molecule=" + molecule
				+ ", name=" + name + ", source=" + source + "]";
	}

	/**
	 * Stores the list as given, without the null-to-empty substitution the constructors apply.
	 */
	@Override
	public void setAtoms(List atoms) {
		this.atoms = atoms;
	}

	@Override
	public void setBonds(List bonds) {
		this.bonds = bonds;
	}

	@Override
	public void setMolecule(Molecule molecule) {
		this.molecule = molecule;
	}

	/**
	 * The default implementation replaces the original atom and bond references
	 * with the reference of the atoms and the bonds of the new molecule.
	 */
	@Override
	public void convert(Molecule molecule, Map maps) {

		// The molecule is switched first, and the old atoms and bonds are still read below through
		// getAtoms and getBonds.
		setMolecule(molecule);
		
		// maps must hold "atomAtomMap" and "bondBondMap" entries keyed by the current atoms and
		// bonds. A missing map fails as soon as there is an atom or bond to look up.
		Map atomMap = (Map)maps.get("atomAtomMap");
		Map bondMap = (Map)maps.get("bondBondMap");
		
		List newAtoms = new ArrayList();
		List newBonds = new ArrayList();

		for (Object atom : getAtoms()) {
			MolAtom orig = (MolAtom)atom;
			// Order is kept, so the i-th new atom corresponds to the i-th old one; an atom absent
			// from the map is stored as null.
			newAtoms.add(atomMap.get(orig));
		}

		for (Object bond : getBonds()) {
			MolBond orig = (MolBond)bond;
			newBonds.add(bondMap.get(orig));
		}
		
		// Fresh lists replace the old ones, so lists previously returned by getAtoms or getBonds
		// keep their old contents.
		setAtoms(newAtoms);
		setBonds(newBonds);
		
	}

    
    /**
     * Chooses the message by count. 0 gives the no-error message alone, 1 gives "1 " followed by
     * the one-error message, and 3 gives "3 " followed by the more-error message.
     */
    protected String getErrorDescription(StructureCheckerDescriptor descriptor, int errorNums) {

        if (errorNums==0) {
            return descriptor.getNoErrorMessage();
        } else if (errorNums==1) {
            return errorNums + " " + descriptor.getOneErrorMessage();
        }
        return errorNums + " " + descriptor.getMoreErrorMessage();
    }



}
