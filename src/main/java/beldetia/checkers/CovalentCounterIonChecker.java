package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects alkali and alkaline earth metals bonded covalently to their counterions.
 */
@CheckerInfo(
    name = "Covalent Counterion Checker",
    localMenuName = "Covalent Counterion",
    description = "Detects covalently bonded counterions",
    noErrorMessage = "No covalent counterion found",
    oneErrorMessage = "covalent counterion found",
    moreErrorMessage = "covalent counterions found",
    actionStringToken = "covalentcounterion",
    helpText = "Checker detects alkali and alkaline earth metals bonded by single bonds to nitrogen, oxygen or sulfur atoms"
)
public class CovalentCounterIonChecker extends AbstractStructureChecker {

    /**
     * Li, Na, K, Rb, Cs, Fr, Mg, Ca, Sr, Ba, Ra.
     */
    private static final int[] METALS = {3, 11, 19, 37, 55, 87, 12, 20, 38, 56, 88};

    public CovalentCounterIonChecker() {
        super(StructureCheckerErrorType.COVALENT_COUNTER_ION);
    }

    /**
     * A metal is reported with its bonds and ligands only when every bond of it is a single bond
     * to N, O or S, so that the ionic form (the metal charged by its bond count, each ligand -1)
     * is the same compound.
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List atoms = new ArrayList();
        List bonds = new ArrayList();
        // count counts reported metals, not atoms or bonds, so the message gives one counterion
        // per metal even though the atom list also holds the ligands.
        int count = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom metal = molecule.getAtom(i);
            if (isCovalentCounterion(metal)) {
                ++count;
                atoms.add(metal);
                for (int j = 0; j < metal.getBondCount(); j++) {
                    MolAtom ligand = metal.getLigand(j);
                    // A ligand shared by two reported metals is listed once. Bonds need no such
                    // test: every bond of a reported metal goes to N, O or S, never to another
                    // metal, so it is added only once.
                    if (!atoms.contains(ligand)) {
                        atoms.add(ligand);
                    }
                    bonds.add(metal.getBond(j));
                }
            }
        }
        // No reported metal means no problem, and null is the no-problem result of check.
        if (count == 0) {
            return null;
        }
        return new DefaultStructureCheckerResult(this, atoms, bonds, errorType, molecule,
                getErrorDescription(count), getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

    private static boolean isCovalentCounterion(MolAtom metal) {
        // A metal that is not on the list, has no bonds or already carries a charge is never
        // reported.
        if (!isMetal(metal) || metal.getBondCount() == 0 || metal.getCharge() != 0) {
            return false;
        }
        for (int j = 0; j < metal.getBondCount(); j++) {
            MolAtom ligand = metal.getLigand(j);
            int atno = ligand.getAtno();
            // One bond that is not single, one ligand other than N (7), O (8) or S (16), or one
            // charged ligand keeps the whole metal out of the report.
            if (metal.getBond(j).getType() != MolBond.SINGLE || (atno != 7 && atno != 8 && atno != 16) || ligand.getCharge() != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean isMetal(MolAtom atom) {
        for (int atno : METALS) {
            if (atom.getAtno() == atno) {
                return true;
            }
        }
        return false;
    }

}
