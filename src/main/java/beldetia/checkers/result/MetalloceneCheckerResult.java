/*
 * Extends a finding with a list of rings, each ring itself a list of atoms, and a separate list of
 * metal atoms. convert first lets the base class move the atoms, bonds and molecule. It then
 * rebuilds both extra lists through the same atom map, keeping the order of the rings and the
 * order of the atoms within each ring. Both lists are stored as given, are replaceable through
 * setters, and are compared and hashed after the base fields.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class MetalloceneCheckerResult extends DefaultStructureCheckerResult {
    
    private List fiveLongRings;
    private List metalAtoms;

    
    public MetalloceneCheckerResult(StructureChecker source, 
            List atoms, 
            List bonds,
            StructureCheckerErrorType errorType,
            Molecule molecule, 
            String description,
            String name,
            String localMenuName,
            String helpText,
            Icon icon,
            List fiveLongRings,
            List metalAtoms) {
        // Unlike most other results, this one passes the error type through from the caller; the
        // base constructor turns null into NO_ERROR.
        super(source, atoms, bonds, errorType, molecule, description, name,
                localMenuName, helpText, icon);
        this.fiveLongRings = fiveLongRings;
        this.metalAtoms = metalAtoms;
    }

    /**
     * @return the fiveLongRings
     */
    public List getFiveLongRings() {
        return fiveLongRings;
    }

    /**
     * @param fiveLongRings the fiveLongRings to set
     */
    public void setFiveLongRings(List fiveLongRings) {
        this.fiveLongRings = fiveLongRings;
    }

    /**
     * @return the metalAtoms
     */
    public List getMetalAtoms() {
        return metalAtoms;
    }

    /**
     * @param metalAtoms the metalAtoms to set
     */
    public void setMetalAtoms(List metalAtoms) {
        this.metalAtoms = metalAtoms;
    }


    @Override
    public void convert(Molecule molecule, Map maps) {

        // Base conversion runs first with the same maps. Of those maps, only the atom map is
        // needed again for the extra lists.
        super.convert(molecule, maps);
        Map atomMap = (Map)maps.get("atomAtomMap");

        List newRings = new ArrayList();
        // Each ring is rebuilt as a new list, so the old ring lists are left untouched. A null
        // ring list here, or a null metal list below, fails because the constructor stores them as
        // given.
        for (Object ring : getFiveLongRings()) {
            List newRing = new ArrayList();
            for (Object atom : (List)ring) {
                MolAtom orig = (MolAtom)atom;
                // An atom absent from the map is stored as null, at the same position in its ring.
                newRing.add(atomMap.get(orig));
            }
            newRings.add(newRing);
        }
        setFiveLongRings(newRings);

        List newMetalAtoms = new ArrayList();
        // Metal atoms go through the same atom map, so a metal atom that also appears in a ring
        // maps to the same new atom in both places.
        for (Object atom : getMetalAtoms()) {
            MolAtom orig = (MolAtom)atom;
            newMetalAtoms.add(atomMap.get(orig));
        }
        setMetalAtoms(newMetalAtoms);
        
    }
    
    public int hashCode() {
        
        final int prime = 31;
        int result = super.hashCode();
        // Rings and then metal atoms are chained after the base hash with the 31 multiplier; a
        // null list contributes 0.
        result = prime * result + ((fiveLongRings == null) ? 0 : fiveLongRings.hashCode());
        result = prime * result + ((metalAtoms == null) ? 0 : metalAtoms.hashCode());
        return result;
    }


    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // super.equals already compared the classes, so this test repeats that check and the cast
        // below cannot fail.
        if (getClass() != obj.getClass())
            return false;
        MetalloceneCheckerResult other = (MetalloceneCheckerResult) obj;
        if (fiveLongRings == null) {
            if (other.fiveLongRings != null)
                return false;
        } else if (!fiveLongRings.equals(other.fiveLongRings))
            return false;
        if (metalAtoms == null) {
            if (other.metalAtoms != null)
                return false;
        } else if (!metalAtoms.equals(other.metalAtoms))
            return false;
        return true;
    }

    
}
