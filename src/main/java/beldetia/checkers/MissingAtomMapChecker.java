package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects atoms without map numbers.
 */
@CheckerInfo(
    name = "Missing Atom Map Checker",
    localMenuName = "Missing Atom Map",
    description = "Detects atoms without atom map numbers",
    noErrorMessage = "No unmapped atom found",
    oneErrorMessage = "unmapped atom found",
    moreErrorMessage = "unmapped atoms found",
    actionStringToken = "missingatommap",
    helpText = "Checker detects atoms without map numbers"
)
public class MissingAtomMapChecker extends AtomChecker {

    public MissingAtomMapChecker() {
        super(StructureCheckerErrorType.MISSING_ATOM_MAP);
    }

    /**
     * The isRealAtom test comes first, so atoms it rejects are never reported here, even with map
     * number 0.
     */
    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // Only real atoms take a map number, as MapMoleculeFixer gives them; map number 0 means
        // the atom is unmapped.
        return StructureCheckerUtility.isRealAtom(atom) && atom.getAtomMap() == 0;
    }
}
