/*
 * Converts the aromatic rings of the checked molecule to Kekulé form and passes the boolean from
 * Molecule.dearomatize back as the result of the fix.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes structure warning: dearomatizes molecule.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.AROMATICITY)
@FixerInfo(name = "Dearomatize", description = "Converts aromatic rings to Kekule format.", actionStringToken = "dearomatize")
public class DearomatizeFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		return structureCheckerResult.getMolecule().dearomatize();
	}
}
