package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains much used static functions which are used by more than 1 checkers.
 */
public class StructureCheckerHelper {
   
    /**
     * The value of the minimal allowed atom distance.
     */
    public static final double MINIMAL_ATOM_DISTANCE_LIMIT = 0.77;
    /**
     * The value of the minimal allowed bond distance.
     */
    public static final double MINIMAL_DISTANCE_LIMIT = 1.2320000000000002;

    /**
     * The value of the maximal allowed bond distance.
     */
    public static final double MAXIMAL_DISTANCE_LIMIT = 1.8479999999999999;
	
	/**
	 * default abbrevgroup file path String
	 */
	private static final String DEFAULT_ABBREVGROUP_FILE = "/beldetia/marvin/templates/default.abbrevgroup";

	private static AbbrevGroupStorage storage = null;
    
    /**
     * Get the distance between two 3D points/atoms (x, y and z coordinates). 
     * @param a1_ First atom.
     * @param a2_ Second atom.
     * @return The distance between the two atoms.
     */
    public static double distance(MolAtom a1_, MolAtom a2_){     
        // Uses all three coordinates, so for 2D structures z is expected to be equal for both
        // atoms.
        return Math.sqrt(((a1_.getX()-a2_.getX())*(a1_.getX()-a2_.getX()))
                +((a1_.getY()-a2_.getY())*(a1_.getY()-a2_.getY()))
                +((a1_.getZ()-a2_.getZ())*(a1_.getZ()-a2_.getZ()))
        );        
    } // distance
    
    /**
     * Returns the neighbour bond(s) of a specified bond. It uses the bond's two
     * atoms to get the bonds around it.
     * @param molecule_ the molecule containing the bond (used only when 
     * <code>ringBondsExcluded_</code> is set to <code>true</code>)
     * @param bond_ the specified bond
     * @param ringBondsExcluded_ if this parameter is set to <code>true</code>, then the ring bonds will
     * not be added to the list
     * @return the list of the bonds of both atoms of this bond (the specified bond included)
     */
     public static List createNeighbourBonds(final Molecule molecule_, final MolBond bond_, 
    		 final boolean ringBondsExcluded_) {
        // The given bond sits at both of its ends and is therefore added twice unless it is
        // excluded as a ring bond.
        ArrayList list = new ArrayList();
        MolAtom am1 = bond_.getAtom1();
        for (int i = 0; i < am1.getBondCount(); i++) { // collecting bonds around the 1st end of the bond
            MolBond mb = am1.getBond(i);
            // molecule_ is used only when ringBondsExcluded_ is true, so it may be null otherwise.
            if (!ringBondsExcluded_ || !molecule_.isRingBond(molecule_.indexOf(mb))) {
                list.add(mb);
            }
        }
        MolAtom am2 = bond_.getAtom2();
        for (int i = 0; i < am2.getBondCount(); i++) { // collecting bonds around the 2nd end of the bond
            MolBond mb = am2.getBond(i);
            if (!ringBondsExcluded_ || !molecule_.isRingBond(molecule_.indexOf(mb))) {
                list.add(mb);
            }
        }
        return list;
    } // createNeighbourBonds()
      
	/**
	 * Synchronized so that only one storage is created; the first caller blocks until preload has
	 * finished.
	 */
	public synchronized static AbbrevGroupStorage getDefaultAbbrevgroups() {
		if (storage == null) {
			storage = new AbbrevGroupStorage(DEFAULT_ABBREVGROUP_FILE);
			storage.setUserAbbreviationsAllowed(true);
			storage.prepareLoading();
			storage.startPreload();
			try {
				// If interrupted, the storage is still cached and returned, possibly before
				// loading completes; the interrupt flag is restored.
				storage.joinPreload();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		return storage;
	} // getDefaultAbbrevgroups()
      
    /**
     * Checking whether any of the atoms of the specified bond is terminal atom.
     * @param bond_ the specified bond 
     * @return <code>true</code> if one of the bond's atoms is terminal (bond count == 1) 
     * <code>false</code> otherwise
     */
     public static boolean isTerminal(final MolBond bond_) {
    	 return bond_.getAtom1().isTerminalAtom() || bond_.getAtom2().isTerminalAtom();
     } // isTerminal

    /**
     * Returns true if the molecule has an atom with parity 1 or 2 
     * whose stereo group type is 0.
    */
  	public static boolean isAbsoluteStereoRelevant(Molecule molecule_) {
	// Stops at the first atom with parity 1 or 2 whose stereo group type is 0.
	for(int i=molecule_.getAtomCount()-1; i>=0; i--) {
	    int parity = molecule_.getParity(i);
	    if((parity == MolAtom.PARITY_ODD || parity == MolAtom.PARITY_EVEN) && 
		molecule_.getAtom(i).getStereoGroupType() == MolAtom.STGRP_NONE) {
		return true;
	    }
	}
	return false;
    }
      
    /**
     * Returns <code>true</code> if there is at least one chiral center in the
     * molecule, <code>false</code> otherwise.
     * @param molecule_ the molecule to be checked for chirality
     * @return returns boolean value 
     */
    public static boolean isChiral(final Molecule molecule_) {
        for (int i=0 ; i < molecule_.getAtomCount(); i++) {
           	int chirality = molecule_.getChirality(i);
           	// Only S and R chirality values count as chiral centres.
           	if (chirality == Molecule.CHIRALITY_S || chirality == Molecule.CHIRALITY_R) {
           		return true;
           	}
        } // for i
        return false;
    } // isChiral
	
    /**
     * Returns <code>true</code> if every bond between the atoms are aromatic, otherwise
     * <code>false</code>.
     * @param atoms_ int array of atom indexes, which atoms must be checked
     * @param molecule_ Molecule object
     * @return boolean value of the survey
     */
    public static boolean isAromatic(final int[] atoms_, final Molecule molecule_) {
        // Only consecutive pairs are checked, not last to first, so a ring array has to repeat its
        // first atom to have the closing bond checked; a missing bond between neighbours throws
        // NullPointerException.
        for (int i = 0; i < (atoms_.length-1); i++){  
            if (molecule_.getAtom(atoms_[i]).getBondTo(molecule_.getAtom(atoms_[i+1])).getType() != MolBond.AROMATIC ){
                return false;
            }
        }
        return true;
    } 
    
	/**
	 * Checks that no ring atom has more than 3 bonds, and that every ring atom
	 * with 3 bonds is bonded to the given atom.
	 * @param ring_ int array of the ring atoms' index
	 * @param mol_ molecule object
	 * @param excludeAtom the only atom allowed as the third neighbour
	 * @return true if every ring atom satisfies the condition, otherwise false
	 */
	public static boolean ringHasOnlyOneNeighbour(final int[] ring_, final Molecule mol_, MolAtom excludeAtom) {
		for (int i = 0; i < ring_.length; i++) {
			MolAtom atom = mol_.getAtom(ring_[i]);
			// Atoms with two bonds always pass; an atom with three bonds passes only if one of
			// them goes to excludeAtom.
			if (atom.getBondCount() > 3 ||
					(atom.getBondCount() == 3 && atom.getBondTo(excludeAtom) == null)) {
				return false;
			}
		}
		return true;
	} // ringHasOnlyOneNeighbour
	
	public static double calculateCosAFromScalarMul(final MolBond bond1_, final MolBond bond2_){
		double scalarMul = 0.0;
		// Each branch orients both vectors away from the shared atom, using only x and y. Example:
		// bonds from (0,0) to (1,0) and from (0,0) to (0,1) give 0.
		if(bond1_.getAtom1() == bond2_.getAtom1()){
			scalarMul = (bond1_.getAtom2().getX()-bond1_.getAtom1().getX()) * (bond2_.getAtom2().getX()-bond2_.getAtom1().getX()) +
					(bond1_.getAtom2().getY()-bond1_.getAtom1().getY()) * (bond2_.getAtom2().getY()-bond2_.getAtom1().getY());
		}else if(bond1_.getAtom2() == bond2_.getAtom1()){
			scalarMul = (bond1_.getAtom1().getX()-bond1_.getAtom2().getX()) * (bond2_.getAtom2().getX()-bond2_.getAtom1().getX()) +
					(bond1_.getAtom1().getY()-bond1_.getAtom2().getY()) * (bond2_.getAtom2().getY()-bond2_.getAtom1().getY());
		}else if(bond1_.getAtom1() == bond2_.getAtom2()){
			scalarMul = (bond1_.getAtom2().getX()-bond1_.getAtom1().getX()) * (bond2_.getAtom1().getX()-bond2_.getAtom2().getX()) +
					(bond1_.getAtom2().getY()-bond1_.getAtom1().getY()) * (bond2_.getAtom1().getY()-bond2_.getAtom2().getY());
		}else if(bond1_.getAtom2() == bond2_.getAtom2()){
			scalarMul = (bond1_.getAtom1().getX()-bond1_.getAtom2().getX()) * (bond2_.getAtom1().getX()-bond2_.getAtom2().getX()) +
					(bond1_.getAtom1().getY()-bond1_.getAtom2().getY()) * (bond2_.getAtom1().getY()-bond2_.getAtom2().getY());
		}

		// Bonds that share no atom give 0; a bond of zero length divides by zero and yields NaN or
		// infinity.
		return (scalarMul)/bond1_.getLength()/bond2_.getLength();   
	} // calculateCosAFromScalarMul
	
	public static boolean isDaylightFormatWithoutOptions(final String format_) {
		// Matches only by suffix, so a format string with options appended after the name does not
		// match.
		return format_ != null && (format_.endsWith("smiles") || format_.endsWith("smarts"));
	} // isDaylightFormatWithoutOptions
} // StructureCheckerHelper
