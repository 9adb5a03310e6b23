package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.Iterator;

/**
 * Removes problematic atoms.
 */
@Fixes( { StructureCheckerErrorType.ALIAS, StructureCheckerErrorType.ALIAS_ATOM,
		StructureCheckerErrorType.ALIAS_GROUP, StructureCheckerErrorType.ALIAS_NONE,
		StructureCheckerErrorType.ATTACHED_DATA, StructureCheckerErrorType.ATOM_VALUE,
		StructureCheckerErrorType.PSEUDO, StructureCheckerErrorType.PSEUDO_NO_GROUP,
		StructureCheckerErrorType.MULTI_CENTER, StructureCheckerErrorType.STAR, 
		StructureCheckerErrorType.EXPLICIT_LONE_PAIR, StructureCheckerErrorType.ATOM_TYPE,
		StructureCheckerErrorType.SOLVENT})
@FixerInfo(description = "Deletes atom.",
		name = "Delete Atom",
		actionStringToken = "removeatom")
public class RemoveAtomFixer extends AbstractStructureFixer {
 
	// Every listed atom is deleted, except S-group atoms, which are skipped.
	public boolean fix(final StructureCheckerResult result) {
		Molecule mol = result.getMolecule();

		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			
			int atno = a.getAtno();
			// For a multicenter atom, any multicenter Sgroup centred on it is ungrouped before the
			// atom is removed. Ungrouping inside the index loop can shift the Sgroups that follow.
			if (atno == MolAtom.SGROUP) {
				continue;
			} else if (atno == MolAtom.MULTICENTER) {
				// remove multicenter
				for (int i = 0; i < mol.getSgroupCount(); i++) {
					Sgroup sg = mol.getSgroup(i);
					if (sg instanceof MulticenterSgroup
							&& ((MulticenterSgroup) sg).getCentralAtom() == a) {
						mol.ungroupSgroup(sg);
					}
				}
			}
			
			// The flag value 16 is passed to removeAtom unchanged.
			mol.removeAtom(a, 16);
		}

		return true;
	}

}
