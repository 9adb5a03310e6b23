package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

@Fixes({StructureCheckerErrorType.ALIAS, StructureCheckerErrorType.ALIAS_ATOM })
@FixerInfo(name = "Convert to Atom",
        description = "Converts to an atom.",
        actionStringToken = "aliastoatom")
public class ConvertToAtomFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Only atoms listed in the result are changed. Special atoms and atoms with an empty alias
        // are skipped.
        for (MolAtom a : result.getAtoms()) {
            if (!StructureCheckerUtility.isSpecialAtom(a) && a.getAliasstr() != null && !a.getAliasstr().isEmpty()) {
                try {
                    // "*" maps to a star atom; any other alias is looked up as an element
                    // symbol. An unknown symbol, whether it returns -1 or throws, leaves the atom
                    // as it was while success is still reported.
                    int atno = a.getAliasstr().equals("*") ? MolAtom.STAR : PeriodicSystem.findAtomicNumber(a.getAliasstr());
                    if (atno != -1) {
                        a.setAliasstr(null);
                        a.setAtno(atno);
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return true;
   }
}
