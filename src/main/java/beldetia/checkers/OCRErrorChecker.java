/*
 * Flags drawings that look like scan debris rather than chemistry. A molecule qualifies only if
 * its dimension is neither 0 nor 3, its element mix passes isOrganicLike, and one of four embedded
 * geometry checkers flags too large a share of its atoms or bonds. The result highlights nothing
 * and uses the checker's own description.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;

@CheckerInfo(
        name="OCR Error Checker",
        localMenuName="OCR Errors",
        description="Detects drawings that are probably not chemical structures, often resulted from incorrect optical scanning of documents",
        noErrorMessage="No OCR error found",
        oneErrorMessage="OCR error found",
        moreErrorMessage="OCR errors found",
        severity= CheckerSeverity.ERROR,
        actionStringToken="ocr",
        helpText="Checker detects structures imported incorrectly from optical character recognition procedure"
)
public class OCRErrorChecker extends AbstractStructureChecker {
    /**
     * The embedded checkers are created once per instance and reused for every molecule; the bond
     * angle checker is constructed with 0.1.
     */
    BondAngleChecker bondAngleChecker = new BondAngleChecker(0.1D);
    BondLengthChecker bondLengthChecker = new BondLengthChecker();
    OverlappingAtomsChecker overlappingAtomsChecker = new OverlappingAtomsChecker();
    OverlappingBondsChecker overlappingBondsChecker = new OverlappingBondsChecker();

    public OCRErrorChecker() {
        super(StructureCheckerErrorType.DOODLE);
        this.setName("OCR Error");
    }

    protected StructureCheckerResult check1(Molecule molecule) {
        // isOrganicLike runs before isDoodle, so the four geometry checkers run only on molecules
        // that already pass the element test.
        return molecule.getDim() != 0 && molecule.getDim() != 3 ? (isOrganicLike(molecule) && this.isDoodle(molecule) ? new DefaultStructureCheckerResult(this, new ArrayList(), new ArrayList(), this.getErrorType(), molecule, this.getDescription(), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon()) : null) : null;
    }

    private boolean isDoodle(Molecule molecule) {
        // Thresholds are above 0.49 of bonds for length, 0.89 of bonds for angle, 0.49 of bonds
        // for overlapping bonds and 0.49 of atoms for overlapping atoms; evaluation stops at the
        // first one exceeded.
        return this.checkRatio(molecule, this.bondLengthChecker, molecule.getBondCount()) > 0.49D || this.checkRatio(molecule, this.bondAngleChecker, molecule.getBondCount()) > 0.89D || this.checkRatio(molecule, this.overlappingBondsChecker, molecule.getBondCount()) > 0.49D || this.checkRatio(molecule, this.overlappingAtomsChecker, molecule.getAtomCount()) > 0.49D;
    }

    private double checkRatio(Molecule molecule, StructureChecker checker, int size) {
        StructureCheckerResult result = checker.check(molecule);
        // The share uses the atom list for AtomChecker instances and the bond list otherwise.
        // Example: 6 flagged bonds out of 10 gives 0.6.
        return result == null ? 0.0D : (double)(checker instanceof AtomChecker ? result.getAtoms() : result.getBonds()).size() / (double)size;
    }

    private static boolean isOrganicLike(Molecule molecule) {
        int numH = 0;
        int numC = 0;
        int numO = 0;
        int numI = 0;
        int numOthers = 0;
        int numSpecialAtoms = 0;

        for(int i = 0; i < molecule.getAtomCount(); ++i) {
            int n = molecule.getAtom(i).getAtno();
            if (n == 1) {
                ++numH;
            } else if (n == 6) {
                ++numC;
            } else if (n == 8) {
                ++numO;
            } else if (n == 53) {
                ++numI;
            } else if (n < 128) {
                ++numOthers;
            } else {
                ++numSpecialAtoms;
            }
        }

        // Atoms with an atomic number of 128 or more are left out of size.
        int size = molecule.getAtomCount() - numSpecialAtoms;
        // Example: 12 atoms with 8 C, 3 H and 1 N give size 12; numOthers is 1, but size exceeds
        // 10 and 1/12 is above 0.015, so the molecule is not organic-like.
        return numO < 4 && numI < 4 && (numOthers == 0 || numOthers == 1 && size <= 10 || (double)numOthers / (double)size < 0.015D) && ((double)(numH + numC) / (double)size > 0.9D || size < 15);
    }
}
