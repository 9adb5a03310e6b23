/*
 * Runs the command line's report, log and error options end to end through the shared run helper.
 * Each test passes an argument array to run, then reads either the files named by -rf, -l or -o or
 * the second printed text that run returns, where the error messages are looked for. The file and
 * read helpers write and read text under a temporary directory, so every path a test builds
 * resolves against dir.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.count;
import static beldetia.checkers.CheckerTestSupport.resource;
import static beldetia.checkers.CheckerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report, log and error options of the command line, run through main.
 */
public class StructureCheckOptionsTest {

    /**
     * Expected whenever a check of a molecule is refused; tests count it to show one refusal per
     * molecule and that the run goes on.
     */
    private static final String REFUSAL = "Checking/fixing molecule caused error: beldetia.license.LicenseException";

    /**
     * JUnit injects a fresh directory for each test, so one test's outputs never meet another's.
     */
    @TempDir
    Path dir;

    private String file(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.writeString(p, text);
        return p.toString();
    }

    private String read(String path) throws Exception {
        return Files.readString(Path.of(path));
    }

    @Test
    public void reports() throws Exception {
        String report = dir.resolve("report.txt").toString();
        String sdf = resource("two.sdf");
        // The pattern's \\t reaches the program as an escaped tab. two.sdf gives indexes 1 and 2
        // and the SMILES argument continues as 3, with checker and fixed empty because nochecker
        // finds nothing.
        run("-c", "nochecker", "-rt", "${index}\\t${molecule}|${checker}|${fixed}", "-rf", report, sdf, "CCN");
        assertEquals("1\tCCO||\n2\t[NH3+]C||\n3\tCCN||\n", read(report));
        // -re mol puts the molecule in the report as molfile text, so the entry starts with the
        // input and its index, then the molfile's blank first line.
        run("-c", "nochecker", "-rt", "${input} ${index}:\\n${molecule}", "-re", "mol", "-rf", report, "CCN");
        assertTrue(read(report).startsWith("CCN 1:\n\n  beldetia"), read(report));

        // a check reaches the licence refusal: no entry, the run goes on
        String[] printed = run("-c", "bondlength", "-rt", "${index}", "-rf", report, sdf);
        // The earlier report is overwritten, and neither refused molecule adds a line.
        assertEquals("", read(report));
        assertEquals(2, count(printed[1], REFUSAL));

        String out = dir.resolve("out.smi").toString();
        // the report's column alone, not the input's own properties
        run("-c", "nochecker", "-rp", "-o", out, sdf);
        // With nochecker each SMILES line gets a tab and an empty report column.
        assertEquals("CCO\t\n[NH3+]C\t\n", read(out));
        run("-c", "nochecker", "-rp", "-f", "sdf", "-o", out, "CCN");
        // In SDF output the report becomes a data field whose value is empty, hence the blank line
        // after its header.
        assertTrue(read(out).contains("> <StructureCheckerReport>\n\n"));
    }

    @Test
    public void unreadableMoleculesAreLoggedAndSkipped() throws Exception {
        // The first and third entries are unreadable, so only CCO and CCN should reach the output.
        String in = file("in.smi", "C1CC ring\nCCO\nC(( broken\nCCN\n");
        String out = dir.resolve("out.smi").toString();
        String log = dir.resolve("run.log").toString();
        String[] printed = run("-c", "nochecker", "-g", "-l", log, "-o", out, in);
        assertEquals("CCO\nCCN\n", read(out));
        // Indexes count the unreadable entries too, so the failures are reported as molecules 1
        // and 3, not renumbered.
        assertTrue(printed[1].contains("Error occured at input [" + in + "] in molecule [1]:\nImporting molecule"));
        assertTrue(printed[1].contains("Error occured at input [" + in + "] in molecule [3]:\nImporting molecule"));
        // The log adds the exception class and the parser message with the fragment that failed.
        assertTrue(read(log).contains("in molecule [3]: \nImporting molecule caused error: "
            + "beldetia.formats.MolFormatException, message: Invalid SMILES \"C((\""));

        // without -g the run stops at the first molecule that can't be read
        printed = run("-c", "nochecker", "-o", out, file("in2.smi", "CCO\nC1CC\nCCN\n"));
        // Only the molecule before the failure is written.
        assertEquals("CCO\n", read(out));
        assertTrue(printed[1].contains("Error occured: Importing molecule caused error"));
    }

    @Test
    public void configurationErrorsAndUrls() throws Exception {
        String config = file("config.xml", "<checkers><NoSuchChecker/><BondLengthChecker long=\"true\"/></checkers>");
        // Without -ic the unknown element stops the configuration before any check, so no refusal
        // appears.
        String[] printed = run("-c", config, "CCO");
        assertTrue(printed[1].contains("Checker defined by \"NoSuchChecker\" can not have parameters!"));
        assertFalse(printed[1].contains(REFUSAL));
        // With -ic the same message is still printed, but the valid checker is reached and
        // refused.
        printed = run("-c", config, "-ic", "CCO");
        assertTrue(printed[1].contains("Checker defined by \"NoSuchChecker\""));
        assertTrue(printed[1].contains(REFUSAL));

        // A file URI works as -c like a path, and an unreadable URI gets its own message.
        String url = Path.of(file("url.xml", "<checkers><BondLengthChecker/></checkers>")).toUri().toString();
        assertTrue(run("-c", url, "CCO")[1].contains(REFUSAL));
        assertTrue(run("-c", url + ".missing", "CCO")[1].contains("Configuration URL is not readable!"));
    }

    @Test
    public void scanErrorCheckMeetsTheRefusalForEachMolecule() throws Exception {
        // Each input counts its molecules from 1, so both refusals are reported as molecule 1.
        String[] printed = run("-c", "nochecker", "-ocr", "-o", dir.resolve("out.smi").toString(), "CCO", "CCN");
        assertTrue(printed[1].contains("input [CCO] in molecule [1]:\n" + REFUSAL));
        assertTrue(printed[1].contains("input [CCN] in molecule [1]:\n" + REFUSAL));
    }
}
