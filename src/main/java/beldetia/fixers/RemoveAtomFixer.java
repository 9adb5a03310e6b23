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
 
	// Every listed atom is deleted, except atoms with atno 135, which are skipped.
	public boolean fix(final StructureCheckerResult result) {
		Molecule retv = result.getMolecule();

		Iterator it = result.getAtoms().iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			
			int atno = a.getAtno();
			// For atno 137, any multicenter Sgroup centred on this atom is ungrouped before the
			// atom is removed. Ungrouping inside the index loop can shift the Sgroups that follow.
			if (atno == 135) {
				continue;
			} else if (atno == 137) {
				// remove multicenter
				for (int i = 0; i < retv.getSgroupCount(); i++) {
					Sgroup sg = retv.getSgroup(i);
					if (sg instanceof MulticenterSgroup
							&& ((MulticenterSgroup) sg).getCentralAtom() == a) {
						retv.ungroupSgroup(sg);
					}
				}
			}
			
			// The flag value 16 is passed to removeAtom unchanged.
			retv.removeAtom(a, 16);
		}

		return true;
	}

}
