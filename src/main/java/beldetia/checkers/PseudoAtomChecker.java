/*
 * Reports pseudo atoms and chooses the result's error type by whether their aliases name a known
 * abbreviation group. check marks an atom when it is a pseudo atom, and createResult receives the
 * marked atoms and builds one result for all of them.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Detection of pseudo atoms.
 */
@CheckerInfo(
    name = "Pseudo Atom Checker",
    localMenuName = "Pseudo Atom",
    description = "Detects pseudo atoms",
    noErrorMessage = "No pseudo atom found",
    oneErrorMessage = "Pseudo atom found",
    moreErrorMessage = "Pseudo atoms found",
    actionStringToken = "pseudoatom",
    helpText = "Checker detects pseudo atoms"
)
public class PseudoAtomChecker extends AtomChecker {
    public PseudoAtomChecker() {
        super(StructureCheckerErrorType.PSEUDO);
    }

    @Override
    protected boolean check(Molecule struct, MolAtom atom) {
        return atom.isPseudo();
    }

    @Override
    protected StructureCheckerResult createResult(Molecule structure, List atoms) {
        // An empty list of pseudo atoms gives no result.
        if (atoms.isEmpty()) {
            return null;
        } else {
            boolean found = false;
            AbbrevGroupStorage abbrevgroups = StructureCheckerHelper.getDefaultAbbrevgroups();
            // found becomes true if at least one alias resolves in the default abbreviation group
            // storage, and the loop does not stop early. A single match makes the whole result
            // PSEUDO; otherwise it is PSEUDO_NO_GROUP.
            for (Iterator it = atoms.iterator(); it.hasNext();) {
                MolAtom atom = (MolAtom) it.next();
                if (abbrevgroups.getAbbrevGroup(atom.getAliasstr()) != null) {
                    found = true;
                }
            }
            StructureCheckerErrorType detectedErrorType;
            if (found) {
                detectedErrorType = StructureCheckerErrorType.PSEUDO;
            } else {
                detectedErrorType = StructureCheckerErrorType.PSEUDO_NO_GROUP;
            }
            return new DefaultStructureCheckerResult(this, atoms, new ArrayList(), detectedErrorType,
                    structure, getErrorDescription(atoms.size()), getName(), getLocalMenuName(),
                    getHelpText(), getIcon());
        }
    }
}
