/*
 * Converts a covalent counterion to ionic form by assigning charges to the listed atoms and then
 * deleting the listed bonds; special atoms keep their charge.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

@Fixes({StructureCheckerErrorType.COVALENT_COUNTER_ION })
@FixerInfo(name = "Convert to Ionic Form",
        description = "Converts covalent counerion to ionic form.",
        actionStringToken = "converttoionicform")
public class ConvertToIonicFormFixer extends AbstractStructureFixer {
    @Override
    public boolean fix(StructureCheckerResult res) {
        for (MolAtom a : res.getAtoms()) {
            if (StructureCheckerUtility.isSpecialAtom(a)) {
                continue;
            }
            // Charges are set before the bonds go, because the bond count read below would be 0
            // afterwards; for example, a sodium bonded once to an oxygen ends at +1 and the oxygen
            // at -1.
            if (a.getAtno() == 7 || a.getAtno() == 8 || a.getAtno() == 16) {
                a.setCharge(-1);
            } else {
                a.setCharge(a.getBondCount());
            }
        }
        for (MolBond b : res.getBonds()) {
            res.getMolecule().removeBond(b);
        }
        return true;
    }
}
