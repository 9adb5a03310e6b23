package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a report filled from a {@link CheckerLogPattern}, one entry per line.
 * <p>
 * Each {@link #onFirstCheck} starts a new molecule. On {@link #onLastCheck} the logger writes one
 * entry per result of the last check if the pattern is result dependent; otherwise, or when the
 * last check found nothing, it writes one entry for the molecule with empty checker and error
 * fields.
 * <p>
 * On a result entry "fixed" is the outcome of the last fixer run reported by onFix for the
 * result's checker, or empty if none was reported. On a molecule entry it is "true" if a fixer
 * succeeded on the molecule or the first check found problems that the last check no longer
 * finds, and empty otherwise; in check mode both checks find the same, so it stays empty.
 * <p>
 * The stream is flushed by {@link #close()} but not closed.
 */
public class TemplateBasedLogger implements StructureCheckerLogger {

    /**
     * Input name used when no input was given.
     */
    public static final String STANDARD_INPUT = "System.in";

    /**
     * Default molecule format of the report.
     */
    public static final String DEFAULT_FORMAT = "smiles";

    private final CheckerLogPattern pattern;

    private final PrintStream out;

    private String input = STANDARD_INPUT;

    private String format = DEFAULT_FORMAT;

    /**
     * Number of the current molecule; 0 before the first one.
     */
    private long index = 0;

    /**
     * Outcome (Boolean) of the last fixer run on the current molecule, keyed by the checker of the
     * fixed result. Results of one checker are new objects in each check, but the checker stays
     * the same, so it tells which results a fix belongs to. Identity is used, as two configured
     * checkers of one class may be equal.
     */
    private final Map fixOutcomes = new IdentityHashMap();

    /**
     * True if a fixer succeeded on the current molecule.
     */
    private boolean anyFixed = false;

    /**
     * True if the first check of the current molecule found problems.
     */
    private boolean firstCheckFound = false;

    /**
     * @param pattern the template of the entries
     * @param out the stream to write to
     * @throws IllegalArgumentException if pattern or out is null
     */
    public TemplateBasedLogger(CheckerLogPattern pattern, PrintStream out) {
        if (pattern == null || out == null) {
            throw new IllegalArgumentException("Pattern and output stream must not be null");
        }
        this.pattern = pattern;
        this.out = out;
    }

    /**
     * Sets the input names written into the "input" field. Molecules are counted over all inputs
     * together, so with several inputs the logger cannot tell which input a molecule came from and
     * writes all the names joined by ",".
     *
     * @param inputs names of the inputs; null or empty means standard input
     */
    public void setEntryInfo(List<String> inputs) {
        if (inputs == null || inputs.isEmpty()) {
            input = STANDARD_INPUT;
        } else {
            input = String.join(",", inputs);
        }
    }

    /**
     * Sets the format of the molecules in the report.
     *
     * @param format a molecule format, e.g. "smiles" or "mol"; null means the default
     */
    public void setFormat(String format) {
        this.format = format == null ? DEFAULT_FORMAT : format;
    }

    @Override
    public void onFirstCheck(Molecule molecule, List results) {
        // It is incremented before any entry is written, so the first molecule is numbered 1.
        index++;
        // Per-molecule state is reset here so that fixes of the previous molecule do not leak into
        // this one's entries.
        fixOutcomes.clear();
        anyFixed = false;
        firstCheckFound = results != null && !results.isEmpty();
    }

    @Override
    public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer,
            boolean success) {
        // A later fix for the same checker overwrites the earlier outcome, so only the last run
        // counts.
        fixOutcomes.put(fixKey(result), Boolean.valueOf(success));
        // Once true, this stays true for the molecule even if later fixers fail.
        anyFixed |= success;
    }

    @Override
    public void onLastCheck(Molecule molecule, List results) {
        // The map is reused for every entry of this molecule; each result overwrites the checker,
        // error and fixed values.
        Map<String, String> values = new HashMap<String, String>();
        values.put(CheckerLogPattern.INPUT, input);
        values.put(CheckerLogPattern.INDEX, String.valueOf(index));
        // The molecule is converted only when the pattern shows it.
        if (pattern.usesField(CheckerLogPattern.MOLECULE)) {
            values.put(CheckerLogPattern.MOLECULE, moleculeText(molecule));
        }
        // Null or empty results fall through to a single molecule entry even for a
        // result-dependent pattern.
        if (pattern.isResultDependent() && results != null && !results.isEmpty()) {
            for (Iterator it = results.iterator(); it.hasNext();) {
                StructureCheckerResult result = (StructureCheckerResult) it.next();
                values.put(CheckerLogPattern.CHECKER, PropertyCheckerLogger.checkerName(result));
                values.put(CheckerLogPattern.ERROR, result.getDescription());
                // A result without a source is keyed by itself, so it matches only if the very
                // same object was fixed.
                Boolean outcome = (Boolean) fixOutcomes.get(fixKey(result));
                values.put(CheckerLogPattern.FIXED, outcome == null ? "" : outcome.toString());
                out.println(pattern.format(values));
            }
        } else {
            values.put(CheckerLogPattern.CHECKER, "");
            values.put(CheckerLogPattern.ERROR, "");
            boolean noneLeft = results == null || results.isEmpty();
            // Example: the first check found 2 problems, every fixer failed, and the last check
            // found none, which gives "true". If the last check still finds problems and nothing
            // succeeded, the value is empty.
            values.put(CheckerLogPattern.FIXED, anyFixed || (firstCheckFound && noneLeft) ? "true" : "");
            out.println(pattern.format(values));
        }
    }

    /**
     * Flushes the stream; the stream is not closed.
     */
    @Override
    public void close() {
        // The stream is not closed, because the caller owns it, for example System.out.
        out.flush();
    }

    /**
     * The checker of the result, or the result itself when it has no checker.
     */
    private static Object fixKey(StructureCheckerResult result) {
        return result.getSource() != null ? (Object) result.getSource() : result;
    }

    /**
     * The molecule in the report format, without trailing line breaks.
     */
    private String moleculeText(Molecule molecule) {
        String text = molecule.toFormat(format);
        if (text == null) {
            return "";
        }
        int end = text.length();
        // Only trailing CR and LF are stripped so that println ends the entry. Line breaks inside
        // multi-line formats such as mol remain.
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(0, end);
    }
}
