/*
 * Sets the mass number of each atom listed in the result to 0, dropping its isotope label; only
 * listed atoms change, and success is always reported.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

@Fixes({StructureCheckerErrorType.ISOTOPE })
@FixerInfo(name = "Convert to Element",
        description = "Converts isotope to elemental atom.",
        actionStringToken = "converttoelementalform")
public class ConvertToElementalFormFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        for (MolAtom atom : res.getAtoms()) {
            atom.setMassno(0);
        }
        return true;
    }
}
