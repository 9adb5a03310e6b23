/*
 * Feeds runner events into the two report loggers, the pattern-driven TemplateBasedLogger and
 * PropertyCheckerLogger, and checks what each records. reporter parses a pattern and prints into
 * the shared text buffer, so assertions see everything a test has written so far. Tests either
 * drive an AdvancedCheckerRunner through check or fix, or call the logger callbacks directly in
 * the order onFirstCheck, onFix, onLastCheck to show how ${fixed} is worked out. The last test
 * covers pattern escapes, result dependence and parse errors.
 */
package beldetia.checkers.logger;

import static beldetia.checkers.CheckerTestSupport.behindLicence;
import static beldetia.checkers.CheckerTestSupport.chain;
import static beldetia.checkers.CheckerTestSupport.reader;
import static beldetia.formats.MolExporter.exportToFormat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.CheckerTestSupport.BondRemover;
import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Reports of the checks: the pattern report and the report property, fed by a runner.
 */
public class ReportsTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty buffer;
     * fixedTellsWhatTheFixersDid resets it between its two parts.
     */
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();

    private TemplateBasedLogger reporter(String pattern) {
        return new TemplateBasedLogger(CheckerLogPattern.parse(pattern), new PrintStream(text, true));
    }

    @Test
    public void runnerEventsReachEveryReport() throws Exception {
        TemplateBasedLogger reporter = reporter("${input}\\t${index}\\t${molecule}\\t${checker}\\t${error}\\t${fixed}");
        // ${input} prints all entry names joined by a comma, as the expected lines show.
        reporter.setEntryInfo(List.of("a.sdf", "b.smi"));
        CheckerLoggerGroup group = new CheckerLoggerGroup();
        group.add(reporter);
        group.add(new PropertyCheckerLogger());
        // An empty default-fixer map, since this test only checks.
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(Map.of(), behindLicence(new BondLengthChecker())));
        runner.setLogger(group);
        // The first chain is expected to be flagged for bond length and the second to pass.
        Molecule wrong = chain(0, 3);
        Molecule right = chain(0, 1.5);
        for (Molecule m : List.of(wrong, right)) {
            runner.setMolecule(m);
            runner.checkAndWait();
        }
        group.close();
        // One entry per molecule. The clean one leaves checker and error empty, and fixed is empty
        // in both because checkAndWait runs no fixer.
        assertEquals("a.sdf,b.smi\t1\tCC\tBond Length Checker\t1 bond found with wrong length\t\n"
            + "a.sdf,b.smi\t2\tCC\t\t\t\n", text.toString());

        // -rp: the exporters that StructureCheck builds write the report property out
        assertEquals("CC\tBond Length Checker: 1 bond found with wrong length\n", exportToFormat(wrong, "smiles:T" + PropertyCheckerLogger.PROPERTY_NAME));
        assertEquals("CC\t\n", exportToFormat(right, "smiles:T" + PropertyCheckerLogger.PROPERTY_NAME));
        assertTrue(exportToFormat(wrong, "sdf").contains("> <StructureCheckerReport>\n"
            + "Bond Length Checker: 1 bond found with wrong length\n"));
    }

    @Test
    public void fixedTellsWhatTheFixersDid() throws Exception {
        // fix mode: the configuration's default fixer removes the long bond
        StructureChecker lengths = behindLicence(new BondLengthChecker());
        // Fix mode lets the runner apply the BOND_LENGTH default from the map, here the
        // BondRemover.
        lengths.getDescriptor().setFixMode(FixMode.FIX);
        BondRemover remover = new BondRemover();
        AdvancedCheckerRunner runner = new AdvancedCheckerRunner(
            reader(Map.of(StructureCheckerErrorType.BOND_LENGTH, remover), lengths));
        runner.setLogger(reporter("${index}:${fixed}"));
        runner.setMolecule(chain(0, 3));
        assertTrue(runner.fix());
        runner.setMolecule(chain(0, 1.5));
        assertTrue(runner.fix());
        // Fixed is true for the repaired molecule and empty for the clean one, where no fixer ran.
        // fix returns true for both because both end clean.
        assertEquals("1:true\n2:\n", text.toString());

        // a result entry tells the outcome of the last fix of its checker's results
        text.reset();
        TemplateBasedLogger reporter = reporter("${index}:${checker}:${fixed}");
        Molecule m = chain(0, 3);
        List<StructureCheckerResult> found = List.of(lengths.check(m));
        // The first round has no onFix between its first and last check, so its entry leaves fixed
        // empty.
        reporter.onFirstCheck(m, found);
        reporter.onLastCheck(m, found);
        reporter.onFirstCheck(m, found);
        reporter.onFix(m, m, found.get(0), remover, true);
        // A later false overrides the earlier true, so the entry reports the last fix.
        reporter.onFix(m, m, found.get(0), remover, false);
        reporter.onLastCheck(m, found);
        assertEquals("1:Bond Length Checker:\n2:Bond Length Checker:false\n", text.toString());
    }

    @Test
    public void patternsParse() {
        // Escapes: \$ gives a literal $, \\ gives a backslash, \t and \n give tab and newline. \x
        // and a $ not followed by { pass through unchanged.
        CheckerLogPattern p = CheckerLogPattern.parse("\\${index}=${index}\\t\\\\${molecule}\\n\\x $5 {error}");
        assertEquals("${index}=7\t\\CC\n\\x $5 {error}", p.format(Map.of("index", "7", "molecule", "CC")));
        // index and molecule do not make a pattern result dependent, while fixed does.
        assertFalse(p.isResultDependent());
        assertTrue(CheckerLogPattern.parse("${fixed}").isResultDependent());
        // A trailing lone backslash is kept, and a pattern without fields formats even with a null
        // map.
        assertEquals("a\\", CheckerLogPattern.parse("a\\").format(null));

        // An unknown field name or an unclosed ${ is rejected when the pattern is parsed. The
        // position given is the offset of the ${, here 0.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> CheckerLogPattern.parse("${checker}${mol}"))
            .getMessage().contains("Unknown field in report pattern: \"mol\""));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> CheckerLogPattern.parse("${index"))
            .getMessage().contains("Unterminated field in report pattern at position 0"));
    }
}
