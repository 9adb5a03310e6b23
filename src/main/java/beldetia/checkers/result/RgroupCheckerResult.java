/*
 * Keeps a list of RgroupInfo entries alongside the finding, each entry holding atoms and member
 * molecules. convert lets the base class remap the atoms, bonds and molecule. It then rewrites
 * every entry in place, swapping its atoms through the atom map and its members through the rgroup
 * map. Unlike the other remapped lists, the group list itself is final: its entries are edited,
 * not replaced.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class RgroupCheckerResult extends DefaultStructureCheckerResult {

	private final List groups;
	
	public RgroupCheckerResult(StructureChecker source,
	                           List atoms,
	                           List bonds,
	                           List groups,
	                           StructureCheckerErrorType errorType,
	                           Molecule molecule,
	                           String description,
	                           String name,
	                           String localMenuName,
	                           String helpText,
	                           Icon icon) {
		super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon);
		this.groups = groups;
	}

	
	public List getRgroups() {
		return groups;
	}


	public void convert(Molecule molecule, Map maps) {

		// The base conversion uses the same maps, so they must also contain the atom and bond
		// entries it reads.
		super.convert(molecule, maps);

        Map atomMap = (Map)maps.get("atomAtomMap");
        // maps must also contain "rgroupRgroupMap", keyed by the old member molecules, whenever
        // any group has members.
        Map rgroupMap = (Map)maps.get("rgroupRgroupMap");

        List groups = this.groups;

        // A null groups list fails here, because the constructor stores it without substitution.
        for(int i=0, n=groups.size();i<n;i++){

            RgroupInfo info = (RgroupInfo)groups.get(i);

            // Replacements are collected into separate lists first, because the entry's own lists
            // are cleared below.
            List newAtoms = new ArrayList(info.getAtoms().size());
            List newMembers = new ArrayList(info.getMembers().size());

            for(Iterator it = info.getAtoms().iterator(); it.hasNext(); ) {
                MolAtom atom = (MolAtom)it.next();
                newAtoms.add(atomMap.get(atom));
            }

            for(Iterator it = info.getMembers().iterator(); it.hasNext(); ){
                Molecule member = (Molecule)it.next();
                newMembers.add(rgroupMap.get(member));
            }

            // The clear and addAll calls act on the lists returned by getAtoms and getMembers, so
            // each entry keeps its place in groups while its contents switch to the new atoms and
            // members; unmapped items become null.
            info.getAtoms().clear();
            info.getMembers().clear();


            info.getAtoms().addAll(newAtoms);
            info.getMembers().addAll(newMembers);
        }

	}

	public int hashCode() {
		
		final int prime = 31;
        int result = super.hashCode();
        // The groups list is chained after the base hash and contributes 0 when it is null.
        result = prime * result + ((groups == null) ? 0 : groups.hashCode());
        return result;
    }


    public boolean equals(Object obj) {
        
    	if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        RgroupCheckerResult other = (RgroupCheckerResult) obj;
        if (groups == null) {
            if (other.groups != null)
                return false;
        } else if (!groups.equals(other.groups))
            return false;
        return true;
    }
	
}
