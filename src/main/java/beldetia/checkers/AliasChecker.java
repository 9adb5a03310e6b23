package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
   Structure checker for aliases.<br>
*/
@CheckerInfo(
	name = "Alias Checker",
	localMenuName = "Atom Alias",
	description = "Detects atom aliases",
	noErrorMessage = "No atom alias found",
	oneErrorMessage = "atom alias found",
	moreErrorMessage = "atom aliases found",
	actionStringToken = "alias",
	helpText = "Checker detects atom aliases in structure"
)
public class AliasChecker extends AtomChecker {
	public AliasChecker() {
		super(StructureCheckerErrorType.ALIAS);
	}

	
	/**
	   Checks the pseudo-type and aliastr of MolAtom.<br>
	   @param molecule the molecule
	   @param atom the atom in molecule
	   @return true if the atom is not pseudo and its aliasstr is not null
	*/
	@Override
	protected boolean check(Molecule molecule, MolAtom atom) {
		// Pseudo atoms are excluded even if they carry an alias string.
		return !atom.isPseudo() && (atom.getAliasstr() != null);
	}

	
	/**
	   Creates the {@link StructureCheckerResult}.<br>
	   The error type depends on whether the aliases name atoms, abbreviated groups or both.<br>
	   @param molecule the molecule
	   @param atoms the atom in molecule
	   @return structureCheckerResult, or null if there are no atoms
	*/
	@Override
	protected StructureCheckerResult createResult(Molecule molecule, List atoms) {
		if (atoms.isEmpty()) {
			return null;
		}

		
		// The alias is classified against both the periodic table and the default abbreviation
		// set. An alias may count as both an atom and a group.
		AbbrevGroupStorage defaultAbbrevgroups = StructureCheckerHelper.getDefaultAbbrevgroups();
		boolean hasAtom = false;
		boolean hasGroup = false;
		
		
		for (Iterator i = atoms.iterator(); i.hasNext();) {
			MolAtom atom = (MolAtom) i.next();
			
			// findAtomicNumber can throw for an unknown symbol; that is treated as "not an atom"
			// and the loop goes on.
			try {
				if (atom.getAliasstr().equals("*") || (PeriodicSystem.findAtomicNumber(atom.getAliasstr()) != -1)) {
					hasAtom = true;
				}
			} catch(IllegalArgumentException iae) {
			}
				
			if (defaultAbbrevgroups.getAbbrevGroup(atom.getAliasstr()) != null) {
				hasGroup = true;
			}
		}

		StructureCheckerErrorType errorType;
		if (hasAtom && !hasGroup) {
			errorType = StructureCheckerErrorType.ALIAS_ATOM;
		} else if (hasGroup && !hasAtom) {
			errorType = StructureCheckerErrorType.ALIAS_GROUP;
		} else if (hasAtom && hasGroup) {
			errorType = StructureCheckerErrorType.ALIAS;
		} else {
			// ALIAS_NONE: aliases exist, but none names an element, "*", or a known group.
			errorType = StructureCheckerErrorType.ALIAS_NONE;
		}
		
		
		
		return new DefaultStructureCheckerResult(this, atoms,
                                                        new ArrayList(), errorType,
							molecule, getErrorDescription(atoms.size()),
							getName(), getLocalMenuName(), getHelpText(), getIcon());
	}
}
