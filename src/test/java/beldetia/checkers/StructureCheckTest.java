/*
 * Drives the command-line program through run: help pages, conversion between formats, routing to
 * accepted and discarded outputs, and checker configurations. Tests check either the files written
 * under the per-test temporary directory or the texts run returns. The first printed text holds
 * help and converted output for runs without -o, and the second holds the error messages.
 * smilesFile writes a two-molecule SMILES file, while two.sdf comes from the test resources
 * through resource.
 */
package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.count;
import static beldetia.checkers.CheckerTestSupport.resource;
import static beldetia.checkers.CheckerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line program as main runs it.
 */
public class StructureCheckTest {

    @TempDir
    Path dir;

    private String smilesFile() throws IOException {
        Path smi = dir.resolve("in.smi");
        // A named phenol and an unnamed trans alkene; the backslash is doubled only for Java, so
        // the file holds F/C=C\F.
        Files.writeString(smi, "c1ccccc1O phenol\nF/C=C\\F\n");
        return smi.toString();
    }

    @Test
    public void helpPages() {
        assertTrue(run("-h")[0].contains("Usage:"));
        assertTrue(run("-hc")[0].startsWith("Valid checker actions"));
        assertTrue(run("-hf")[0].startsWith("Valid fixer actions"));
        // without a configuration the general help is printed and no input is read
        assertTrue(run("in.sdf")[0].contains("Usage:"));
    }

    @Test
    public void writesEveryInputAsSmilesAndSdf() throws Exception {
        String out = dir.resolve("out.smi").toString();
        // Inputs are read in argument order: two SDF records, two file lines, then the SMILES
        // argument, five lines in all. The phenol's name is not carried into the output.
        run("-c", "nochecker", "-o", out, resource("two.sdf"), smilesFile(), "C[C@H](N)C(=O)O");
        assertEquals("CCO\n[NH3+]C\nc1ccccc1O\nF/C=C\\F\nC[C@H](N)C(=O)O\n", Files.readString(Path.of(out)));

        String sdf = dir.resolve("out.sdf").toString();
        run("-c", "nochecker", "-f", "sdf", "-o", sdf, resource("two.sdf"), "CCN");
        String text = Files.readString(Path.of(sdf));
        // Three records, two from two.sdf and one for CCN, each closed by $$$$.
        assertEquals(3, count(text, "$$$$"));
        // The charge of [NH3+]C survives as a CHG line, and the second record keeps its ID
        // property.
        assertTrue(text.contains("M  CHG  1   1   1"));
        assertTrue(text.contains("> <ID>\n2\n"));
    }

    @Test
    public void outputTypesRouteAcceptedAndDiscarded() throws Exception {
        String out = dir.resolve("acc.smi").toString();
        String disc = dir.resolve("disc.smi").toString();
        // separated routes accepted molecules to -o and discarded ones to -d. With nochecker CCO
        // is accepted, so the discarded file is created empty.
        run("-c", "nochecker", "-t", "separated", "-o", out, "-d", disc, "CCO");
        assertEquals("CCO\n", Files.readString(Path.of(out)));
        assertEquals("", Files.readString(Path.of(disc)));

        // discarded needs only -d, and the accepted CCN writes nothing there.
        run("-c", "nochecker", "-t", "discarded", "-d", disc, "CCN");
        assertEquals("", Files.readString(Path.of(disc)));

        // Each output type rejects the option it cannot use, and separated with neither file asks
        // for one.
        assertTrue(run("-c", "nochecker", "-t", "accepted", "-d", disc, "CCO")[1]
            .contains("For output type \"accepted\" the following parameter is not usable: -d --discarded"));
        assertTrue(run("-c", "nochecker", "-t", "discarded", "-o", out, "CCO")[1]
            .contains("For output type \"discarded\" the following parameter is not usable: -o --output"));
        assertTrue(run("-c", "nochecker", "-t", "separated", "CCO")[1]
            .contains("must define one of the following"));
    }

    @Test
    public void everyMoleculeMeetsTheLicenceRefusal() throws Exception {
        String out = dir.resolve("out.smi").toString();
        // The refusal is reported for the second record of two.sdf and for the SMILES argument,
        // and no molecule is written.
        String[] printed = run("-c", "bondlength", "-o", out, resource("two.sdf"), "CCO");
        assertTrue(printed[1].contains("Error occured at input [" + resource("two.sdf") + "] in molecule [2]:"));
        assertTrue(printed[1].contains("Error occured at input [CCO] in molecule [1]:"));
        assertTrue(printed[1].contains("beldetia.license.LicenseException"));
        assertEquals("", Files.readString(Path.of(out)));

        Path config = dir.resolve("config.xml");
        Files.writeString(config, "<checkers><BondLengthChecker long=\"true\"/><OverlappingAtomsChecker/></checkers>");
        // one refusal for each molecule, a reaction too, whether the checkers come from a file or
        // an action string, and no checker is invalid
        for (String c : new String[] {config.toString(), "valence..solvent..abbrevgroup..missingatommap"
            + "..aromaticity:type=loose..chiralflag..ringstrainerror..wigglydoublebond"}) {
            // Three inputs, the reaction included, must give exactly three LicenseExceptions
            // whether the configuration holds two checkers or eight, so it is one per molecule and
            // not one per checker.
            printed = run("-c", c, "-o", out, "CCO", "CCN", "CC>>CC");
            assertEquals(3, count(printed[1], "LicenseException"), c);
            // No Invalid message means every action name and option in the string was recognised.
            assertFalse(printed[1].contains("Invalid"), c);
        }
    }

    @Test
    public void reactionSmartsAndUniqueSmilesOfDoubleBonds() {
        // Reaction SMARTS writes an explicit zero charge on each atom and an explicit order on
        // each bond.
        assertEquals("[C+0]-[O+0]>>[C+0]=[O+0]\n", run("-c", "nochecker", "-f", "smarts", "CO>>C=O")[0]);
        // two spellings of one trans alkene, then the cis one
        assertEquals("Cl/C=C/CO\nCl/C=C/CO\nCl/C=C\\CO\n",
            run("-c", "nochecker", "-f", "smiles:u", "OC/C=C/Cl", "Cl/C=C/CO", "OC/C=C\\Cl")[0]);
    }
}
