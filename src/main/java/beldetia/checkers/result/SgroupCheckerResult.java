/*
 * Records a finding that also lists the Sgroup objects it concerns. convert moves the base atoms,
 * bonds and molecule. It then replaces the group list with a new one, built by looking up each old
 * Sgroup in the "sgroupSgroupMap" entry and keeping the original order. The group list takes part
 * in equality and hashing after the base fields.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class SgroupCheckerResult extends DefaultStructureCheckerResult {
    
    /**
     * The constructor overwrites this initializer, so passing null leaves groups null.
     */
    private List groups = new ArrayList();

    
    public SgroupCheckerResult(StructureChecker source, 
                               List atoms, 
                               List bonds,
                               StructureCheckerErrorType errorType,
                               Molecule molecule, 
                               String description,
                               List groups,
                               String name,
                               String localMenuName,
                               String helpText,
                               Icon icon) {
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon);
        this.groups = groups;
    }

    
    /**
     * @return the sgroups
     */
    public List getSgroups() {
        return groups;
    }

    
    /**
     * @param groups the sgroups to set
     */
    public void setSrgoups(List groups) {
        this.groups = groups;
    }


    public int hashCode() {
    
        final int prime = 31;
        int result = super.hashCode();
        // The group list is chained after the base hash and contributes 0 when it is null.
        result = prime * result + ((groups == null) ? 0 : groups.hashCode());
        return result;
    }


    public boolean equals(final Object obj) {
        
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        SgroupCheckerResult other = (SgroupCheckerResult) obj;
        if (groups == null) {
            if (other.groups != null)
                return false;
        } else if (!groups.equals(other.groups))
            return false;
        return true;
    }


    public void convert(Molecule molecule, Map maps) {

        // The base conversion runs first and needs the atom and bond maps from the same argument.
        super.convert(molecule, maps);

        List newSgroups = new ArrayList();
        Map sgroupMap = (Map)maps.get("sgroupSgroupMap");
        
        // A null groups list fails here; a group that is absent from the map becomes null at the
        // same position.
        for (Object sgroup : getSgroups()) {
            Sgroup original = (Sgroup)sgroup;
            newSgroups.add(sgroupMap.get(original));
        }

        // A new list is set, so the previous list object keeps the old Sgroups.
        setSrgoups(newSgroups);
    }



}
