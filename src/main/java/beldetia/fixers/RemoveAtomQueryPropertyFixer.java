/*
 * Removes query properties from atoms. For an atom query property result, every property name it
 * lists is set to null on every atom it lists. Any other result type is left untouched and
 * reported as not fixed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.Iterator;
import java.util.List;

@Fixes(StructureCheckerErrorType.ATOM_QUERY_PROPERTY)
@FixerInfo(description = "Removes atom query property.",
		name = "Remove Atom Query Property",
		actionStringToken = "removeatomqueryproperty")
public class RemoveAtomQueryPropertyFixer extends AbstractStructureFixer {

	private void removeProperties(List atoms, List props) {
		Iterator it = atoms.iterator();
		while (it.hasNext()) {
			MolAtom a = (MolAtom) it.next();
			for (int i = 0; i < props.size(); i++) {				
				// Each atom gets every listed name, so the work grows as atoms times names.
				a.setQProp((String) props.get(i), null);
			}
		}
	}
	
	public boolean fix(StructureCheckerResult result) {
		if (result instanceof AtomQueryPropertyCheckerResult) {
			AtomQueryPropertyCheckerResult qpResult = (AtomQueryPropertyCheckerResult) result;			
			removeProperties(qpResult.getAtoms(), qpResult.getProperties());
			return true;
		}
		
		return false;
	}
}
