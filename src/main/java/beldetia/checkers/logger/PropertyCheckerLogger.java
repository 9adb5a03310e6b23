package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.List;

/**
 * Writes a short report of the last check into a property of the molecule, so that it is
 * exported with the molecule. The report is "name: description" for each result, joined by "; ";
 * it is empty when nothing was found.
 */
public class PropertyCheckerLogger implements StructureCheckerLogger {

    /**
     * Key of the molecule property holding the report.
     */
    public static final String PROPERTY_NAME = "StructureCheckerReport";

    public PropertyCheckerLogger() {
    }

    /**
     * Does nothing.
     */
    @Override
    public void onFirstCheck(Molecule molecule, List results) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer,
            boolean success) {
    }

    /**
     * Example: two results "A"/"x" and "B"/"y" give "A: x; B: y".
     */
    @Override
    public void onLastCheck(Molecule molecule, List results) {
        StringBuilder sb = new StringBuilder();
        // With null or no results the property is still set, to the empty text.
        if (results != null) {
            for (Iterator it = results.iterator(); it.hasNext();) {
                StructureCheckerResult result = (StructureCheckerResult) it.next();
                // The separator goes only between entries, never before the first or after the
                // last.
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(checkerName(result)).append(": ").append(result.getDescription());
            }
        }
        molecule.setProperty(PROPERTY_NAME, sb.toString());
    }

    /**
     * Does nothing.
     */
    @Override
    public void close() {
    }

    /**
     * The name of the result, or of its checker when the result has none.
     */
    static String checkerName(StructureCheckerResult result) {
        // This returns null when the result has neither a name nor a source, and callers must cope
        // with that.
        if (result.getName() == null && result.getSource() != null) {
            return result.getSource().getName();
        }
        return result.getName();
    }
}
