/*
 * Clears valence errors on the reported atoms by removing the hydrogens bonded to them, then
 * trying a one-step charge change on each reported nitrogen. The hydrogens are all gathered before
 * any is removed. The charge search works on each atom's own error flag, which must be refreshed
 * with valenceCheck after every change. The result is the molecule-level valence state after every
 * reported atom is checked again.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * This fixer removes the hydrogens attached to the reported atoms and tries to fix the valence of
 * nitrogen atoms by adjusting the charge.
 *
 */
@Fixes(StructureCheckerErrorType.VALENCE)
@FixerInfo(name = "Fix Valence", description = "Sets hydrogens and charges to correct valence error.", actionStringToken = "fixvalence")
public class ValenceFixer extends AbstractStructureFixer {

    /**
     * Upper bound, not inclusive, on the charge offset. With 2 the loop runs only for i = 1, so a
     * nitrogen is tried at its original charge +1 and then −1.
     */
    private static final int maxChargeStep = 2;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        boolean valid = true;
        /**
         * clean structure
         */
        Molecule mol = result.getMolecule();
        // Hydrogens are collected here and removed after the scan, so that no atom is removed
        // while the connection table of the same molecule is being read by index.
        List<MolAtom> hydrogensToRemove = new ArrayList<MolAtom>();

        // collect the hydrogens bonded to the reported atoms
        for (MolAtom atr : result.getAtoms()) {
            int idx = mol.indexOf(atr);
            int[][] ctable = mol.getCtab();
            for (int i = 0; i < ctable[idx].length; i++) {
                // Atomic number 1 is hydrogen; a hydrogen bonded to two reported atoms is added to
                // the list once for each.
                if (mol.getAtom(ctable[idx][i]).getAtno() == 1) {
                    hydrogensToRemove.add(mol.getAtom(ctable[idx][i]));
                }
            }
        }
        for (MolAtom atr : hydrogensToRemove) {
            mol.removeAtom(atr);
        }
        /**
         * try to modify charge
         */
        for (MolAtom atm : result.getAtoms()) {
            if (atm.getAtno() == 7) {
                // Refreshes the error flag after the hydrogen removal, so the loop condition below
                // sees the current state.
                atm.valenceCheck();

                int originalCharge = atm.getCharge();
                // For a charge of 0: set +1 and recheck; if still wrong, set −1 and recheck. If +1
                // clears the error, −1 is not tried.
                for (int i = 1; i < maxChargeStep && atm.hasValenceError(); i++) {
                    if (atm.hasValenceError()) {
                        atm.setCharge(originalCharge + 1 * i);
                        atm.valenceCheck();
                    }

                    if (atm.hasValenceError()) {
                        atm.setCharge(originalCharge - 1 * i);
                        atm.valenceCheck();
                    }
                }

                // revert charge back to original state
                if (atm.hasValenceError()) {
                    atm.setCharge(originalCharge);
                }
            }
        }
        for (MolAtom atr : result.getAtoms()) {
            atr.valenceCheck();
            // The flag is cleared if the molecule reports a valence error after any of the checks.
            valid &= !mol.hasValenceError();
        }

        return valid;
    }
}
