/*
 * Reports a molecule whose atom charges do not sum to zero, highlighting charged atoms that are
 * not cancelled by a single oppositely charged neighbour. Reaction molecules are skipped. For each
 * charged atom, findChargedPartners uses getChargedLigands to decide whether that atom and its
 * charged neighbours are added to the highlighted list.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(
        name="Molecule Charge Checker",
        localMenuName="Molecule Charge",
        description="Detects non-neutral molecules in which the total charge is not zero",
        noErrorMessage="No charged molecule found",
        oneErrorMessage="charged molecule found",
        moreErrorMessage="charged molecules found",
        actionStringToken="moleculecharge",
        helpText="Checker detects molecules in which total charge is not zero"
)
public class MoleculeChargeChecker extends AbstractStructureChecker {
    public MoleculeChargeChecker() {
        super(StructureCheckerErrorType.MOLECULE_CHARGE);
    }

    protected StructureCheckerResult check1(Molecule m) {
        if (m instanceof RxnMolecule) {
            return null;
        } else {
            int totalCharge = 0;
            List chargedAtoms = new ArrayList();

            for(int i = 0; i < m.getAtomCount(); ++i) {
                int charge = m.getAtom(i).getCharge();
                List partners;
                // Example: N+ bonded to one O- cancels, so findChargedPartners returns null and
                // neither atom is added; an isolated Na+ gets an empty list and is added alone.
                // Two adjacent +1 atoms each add themselves and each other, so atoms can appear
                // more than once.
                if (charge != 0 && (partners = this.findChargedPartners(m, i)) != null) {
                    chargedAtoms.add(m.getAtom(i));
                    chargedAtoms.addAll(partners);
                }

                // Every charge is summed, including those of atoms left out of the list.
                totalCharge += charge;
            }

            // The description count is the size of the atom list, not the net charge.
            return totalCharge == 0 ? null : new DefaultStructureCheckerResult(this, chargedAtoms, new ArrayList(), StructureCheckerErrorType.MOLECULE_CHARGE, m, this.getErrorDescription(chargedAtoms.size()), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
        }
    }

    private List findChargedPartners(Molecule m, int i) {
        int charge = m.getAtom(i).getCharge();
        List chargedLigands = this.getChargedLigands(m, i);
        // With zero or several charged neighbours, the list is returned as is; only a single
        // charged neighbour is tested for cancellation.
        if (chargedLigands.size() != 1) {
            return chargedLigands;
        } else {
            int otherCharge = ((MolAtom)chargedLigands.get(0)).getCharge();
            return charge + otherCharge != 0 ? chargedLigands : null;
        }
    }

    private List getChargedLigands(Molecule m, int i) {
        ArrayList chargedLigands = new ArrayList();

        for (MolAtom atom : m.getAtom(i).getLigands()) {
            if (atom.getCharge() != 0) {
                chargedLigands.add(atom);
            }
        }

        return chargedLigands;
    }
}
