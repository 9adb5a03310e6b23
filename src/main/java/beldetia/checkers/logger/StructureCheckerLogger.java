package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Receives the events of a checker runner on a molecule: the first check, each fix attempt, and
 * the last check. In check mode the first and last check get the same results.
 */
public interface StructureCheckerLogger {

    /**
     * Called after the first check of a molecule; each call starts a new molecule.
     *
     * @param molecule the checked molecule
     * @param results the list of {@link StructureCheckerResult} objects
     */
    void onFirstCheck(Molecule molecule, List results);

    /**
     * Called after a fixer has run on a result.
     *
     * @param original the molecule before the fix
     * @param fixed the molecule after the fix
     * @param result the fixed result
     * @param fixer the fixer
     * @param success true if the fixer succeeded
     */
    void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer, boolean success);

    /**
     * Called after the last check of a molecule.
     *
     * @param molecule the checked (in fix mode: fixed) molecule
     * @param results the list of {@link StructureCheckerResult} objects still found
     */
    void onLastCheck(Molecule molecule, List results);

    /**
     * Called when no more molecules come.
     */
    void close();
}
