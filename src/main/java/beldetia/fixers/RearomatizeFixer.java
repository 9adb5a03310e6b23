/*
 * Repairs an aromaticity problem by dearomatizing the result's molecule and aromatizing it again.
 * When the result carries an aromaticity type, that type is used.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.AromaticityCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

@Fixes(StructureCheckerErrorType.AROMATICITY)
@FixerInfo(description = "Rearomatizes rings.", 
		name = "Rearomatize",
		actionStringToken = "rearomatize")
public class RearomatizeFixer extends AbstractStructureFixer {
	
	public boolean fix(StructureCheckerResult result) {
		Molecule mol = result.getMolecule();
		// The whole molecule is dearomatized, not only the reported atoms, and the method returns
		// true on every path.
		mol.dearomatize();
		if (result instanceof AromaticityCheckerResult) 
			mol.aromatize(((AromaticityCheckerResult) result).getAromataType());		
		else
			mol.aromatize();
		return true;
	}
}
