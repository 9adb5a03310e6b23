package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

@Fixes({StructureCheckerErrorType.STAR, StructureCheckerErrorType.PSEUDO, StructureCheckerErrorType.PSEUDO_NO_GROUP, StructureCheckerErrorType.QUERY_ATOM })
@FixerInfo(name = "Convert to Carbon",
        description = "Converts atom to carbon atom.",
        actionStringToken = "aliastocarbon,converttocarbon")
public class ConvertToCarbonFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult result) {
        for (MolAtom a : result.getAtoms()) {
            // Listed star and pseudo atoms, and listed query atoms, become carbon
            // with their alias cleared. Success is always reported.
            if (a.getAtno() == MolAtom.STAR || a.getAtno() == MolAtom.PSEUDO || a.isQuery()) {
                a.setAliasstr(null);
                a.setAtno(6);
            }
        }
        return true;
    }
}
