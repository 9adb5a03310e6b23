/*
 * Auto-maps the atoms of the reaction that holds the checked molecule. One AutoMapper, built in
 * the constructor with mapping style 2, is reused for every call.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.modules.AutoMapper;
import beldetia.marvin.modules.AutoMapperException;
import beldetia.struc.RxnMolecule;

/**
 * Fixes structure warning: sets atom mapping in reaction.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.INVALID_REACTION_MAP)
@FixerInfo(name = "Map Reaction", description = "Maps the corresponding atoms of the reaction scheme.", actionStringToken = "mapreaction")
public class MapReactionFixer extends AbstractStructureFixer {
	private final AutoMapper mapper;

	public MapReactionFixer() {
		mapper = new AutoMapper();
		mapper.setMappingStyle(2);
	}

	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		try {
			RxnMolecule rxn = RxnMolecule.getReaction(structureCheckerResult.getMolecule());
			// When no reaction is found, nothing is mapped, yet the fix still returns true.
			if (rxn != null) mapper.map(rxn);
		} catch (AutoMapperException e) {
			// A mapper failure is reported as an unsuccessful fix.
			return false;
		}
		return true;
	}
}
