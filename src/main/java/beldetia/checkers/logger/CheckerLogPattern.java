package beldetia.checkers.logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Template of a report entry written by {@link TemplateBasedLogger}.
 * <p>
 * Syntax: literal text with fields written as <code>${name}</code>. The fields are:
 * <ul>
 * <li><code>input</code> - name of the input (file name or "System.in"; comma-separated names
 * when several inputs were given)</li>
 * <li><code>index</code> - number of the molecule, starting from 1</li>
 * <li><code>molecule</code> - the molecule in the report format (default: smiles)</li>
 * <li><code>checker</code> - name of the checker of the result</li>
 * <li><code>error</code> - description of the result</li>
 * <li><code>fixed</code> - "true" or "false": whether the fixer run for the result's checker
 * succeeded; empty if no fixer ran (always empty in check mode)</li>
 * </ul>
 * In the literal text <code>\t</code> stands for a tab, <code>\n</code> for a newline,
 * <code>\\</code> for a backslash and <code>\$</code> for a dollar sign (so <code>\${</code> is
 * no field). Any other backslash, and a "$" not followed by "{", is kept as it is.
 * <p>
 * A pattern using <code>checker</code>, <code>error</code> or <code>fixed</code> is result
 * dependent: one entry is written per result, otherwise one per molecule.
 * <p>
 * Example: <code>${index}\t${checker}\t${error}</code>
 */
public final class CheckerLogPattern {

    /**
     * The field names below are matched exactly, case included, against the text between "${" and
     * "}".
     */
    public static final String INPUT = "input";
    public static final String INDEX = "index";
    public static final String MOLECULE = "molecule";
    public static final String CHECKER = "checker";
    public static final String ERROR = "error";
    public static final String FIXED = "fixed";

    /**
     * All field names a pattern may use.
     */
    public static final List FIELDS = Collections.unmodifiableList(
            Arrays.asList(new String[] {INPUT, INDEX, MOLECULE, CHECKER, ERROR, FIXED}));

    /**
     * Fields whose value belongs to a result, not to the molecule.
     */
    private static final List RESULT_FIELDS = Arrays.asList(new String[] {CHECKER, ERROR, FIXED});

    /**
     * A field reference in the parsed pattern.
     */
    private static final class Field {
        private final String name;

        private Field(String name) {
            this.name = name;
        }
    }

    /**
     * The pattern as given to parse.
     */
    private final String pattern;

    /**
     * Literal texts (String) and fields (Field) in order.
     */
    private final List parts;

    private CheckerLogPattern(String pattern, List parts) {
        this.pattern = pattern;
        this.parts = parts;
    }

    /**
     * Parses a pattern.
     *
     * @param pattern the pattern, see the class description
     * @return the parsed pattern
     * @throws IllegalArgumentException if the pattern is null, names an unknown field or has a
     *             "${" without closing "}"
     */
    public static CheckerLogPattern parse(String pattern) throws IllegalArgumentException {
        if (pattern == null) {
            throw new IllegalArgumentException("Report pattern must not be null");
        }
        // Example: "${index}\t${checker}" parses to [index field, tab text, checker field];
        // formatting with index 3 and checker "X" gives "3", a tab, then "X".
        List parts = new ArrayList();
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // A backslash as the last character fails this test and is kept as literal text.
            if (c == '\\' && i + 1 < pattern.length()) {
                char next = pattern.charAt(i + 1);
                if (next == 't') {
                    literal.append('\t');
                } else if (next == 'n') {
                    literal.append('\n');
                } else if (next == '\\' || next == '$') {
                    literal.append(next);
                } else {
                    // unknown escape: kept as it is
                    literal.append(c).append(next);
                }
                i += 2;
            } else if (c == '$' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '{') {
                // The search starts after "${", so "${}" yields an empty name and is rejected as
                // unknown. "${a${b}" yields the name "a${b".
                int end = pattern.indexOf('}', i + 2);
                if (end == -1) {
                    throw new IllegalArgumentException("Unterminated field in report pattern at position " + i
                            + ": \"" + pattern.substring(i) + "\"");
                }
                // The name is not trimmed, so "${ index }" is rejected.
                String name = pattern.substring(i + 2, end);
                if (!FIELDS.contains(name)) {
                    throw new IllegalArgumentException("Unknown field in report pattern: \"" + name
                            + "\" (known fields: " + FIELDS + ")");
                }
                // Pending text is stored before the field to keep the order. Empty texts are never
                // stored, so the parts alternate only where text exists.
                if (literal.length() > 0) {
                    parts.add(literal.toString());
                    literal.setLength(0);
                }
                parts.add(new Field(name));
                i = end + 1;
            } else {
                literal.append(c);
                i++;
            }
        }
        // Text after the last field would otherwise be lost.
        if (literal.length() > 0) {
            parts.add(literal.toString());
        }
        // The raw pattern is kept only for toString.
        return new CheckerLogPattern(pattern, parts);
    }

    /**
     * @param field a field name
     * @return true if the pattern uses the field
     */
    public boolean usesField(String field) {
        for (Iterator it = parts.iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof Field && ((Field) part).name.equals(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the pattern uses a field of a result (checker, error or fixed), so one
     *         entry is written per result
     */
    public boolean isResultDependent() {
        for (Iterator it = RESULT_FIELDS.iterator(); it.hasNext();) {
            if (usesField((String) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the template.
     *
     * @param values field values by field name; a missing or null value is written as empty text
     * @return the filled template
     */
    public String format(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = parts.iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof Field) {
                // A null map is accepted and leaves every field empty.
                String value = values == null ? null : values.get(((Field) part).name);
                if (value != null) {
                    sb.append(value);
                }
            } else {
                sb.append((String) part);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
