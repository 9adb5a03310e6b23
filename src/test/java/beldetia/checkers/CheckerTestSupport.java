package beldetia.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.BasicCheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.Fixes;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Helpers shared by the tests: molecules from SMILES and molfile text, checkers built from action
 * strings and XML, fixing as the program's runner fixes, checkers behind the licence, and runs of
 * the command line.
 */
public final class CheckerTestSupport {

    private CheckerTestSupport() {
    }

    /**
     * The importer is asked for "smiles" by name, so a string in another notation fails rather
     * than being sniffed as some other format.
     */
    public static Molecule smiles(String smiles) throws Exception {
        return MolImporter.importMol(smiles, "smiles");
    }

    /**
     * A V2000 molfile read by the importer: atoms "symbol x y [z [stereo care]] [h=query H count]
     * [v=valence]" and bonds "atom atom type [stereo]", each separated by ';', then property lines.
     */
    public static Molecule mol(String atoms, String bonds, String... props) throws Exception {
        // Splitting an empty string yields one empty field, so without this guard an empty list
        // would become one atom or bond with no fields.
        String[] a = atoms.isEmpty() ? new String[0] : atoms.split(";");
        String[] b = bonds.isEmpty() ? new String[0] : bonds.split(";");
        // The three leading newlines are the molfile's name, program and comment lines; the counts
        // are fixed three-character columns, so past 999 atoms or bonds the columns run together.
        StringBuilder sb = new StringBuilder("\n\n\n").append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", a.length, b.length));
        for (String atom : a) {
            String[] f = atom.trim().split("\\s+");
            String[] zCare = {"0", "0"};
            int h = 0;
            int v = 0;
            // Fields from the fourth on are optional and may come in any order; the plain ones
            // fill z and then stereo care, and a third plain field overruns zCare.
            for (int i = 3, n = 0; i < f.length; i++) {
                if (f[i].startsWith("h=")) {
                    // The molfile's query H count is the count plus one, because 0 there means
                    // "not set": "h=2" writes 3.
                    h = Integer.parseInt(f[i].substring(2)) + 1;
                } else if (f[i].startsWith("v=")) {
                    v = Integer.parseInt(f[i].substring(2));
                } else {
                    zCare[n++] = f[i];
                }
            }
            // Every field not given is written as 0. The symbol is left-aligned in three columns,
            // so a longer symbol shifts every column after it.
            sb.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0%3d%3s%3d  0  0  0  0  0  0\n", Double.valueOf(f[1]),
                Double.valueOf(f[2]), Double.valueOf(zCare[0]), f[0], h, zCare[1], v));
        }
        for (String bond : b) {
            String[] f = bond.trim().split("\\s+");
            // The bond stereo column defaults to 0 when only atom, atom and type are given.
            sb.append(String.format("%3s%3s%3s%3s\n", f[0], f[1], f[2], f.length > 3 ? f[3] : "0"));
        }
        for (String p : props) {
            sb.append(p).append('\n');
        }
        // The property lines go before "M  END". A null format leaves the importer to recognise
        // the text as a molfile.
        return MolImporter.importMol(sb.append("M  END\n").toString(), null);
    }

    /**
     * Binds the metal by a coordinate bond to the centre of a new multicentre group of the given
     * ring atoms (indexes), and returns the centre.
     */
    public static MolAtom multicentre(Molecule m, MolAtom metal, int... ring) {
        // The ring atoms join the group before the group joins the molecule and gets its centre;
        // the metal then bonds only to that centre, never to the ring atoms.
        MulticenterSgroup sg = new MulticenterSgroup(m);
        for (int i : ring) {
            sg.add(m.getAtom(i));
        }
        m.addSgroup(sg, false);
        MolAtom centre = sg.addCentralAtom();
        m.add(new MolBond(metal, centre, MolBond.COORDINATE));
        return centre;
    }

    /** The checkers of the XML configuration. */
    public static List<StructureChecker> xmlCheckers(String xml) {
        return new XMLBasedConfigurationReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getCheckerList();
    }

    /** The one checker of the list (asserted to be one); what names its configuration in the message. */
    public static AbstractStructureChecker checker(List<?> checkers, String what) {
        // The message names the configuration, so a failure shows which action string or XML built
        // too many or too few checkers.
        assertEquals(1, checkers.size(), what);
        return (AbstractStructureChecker) checkers.get(0);
    }

    /** The check1 result of the checker that the action string builds. */
    public static StructureCheckerResult check(String action, Molecule m) {
        return checker(new ActionStringBasedConfigurationReader(action).getCheckerList(), action).check1(m);
    }

    public static StructureCheckerResult check(String action, String smiles) throws Exception {
        return check(action, smiles(smiles));
    }

    /** The checker's check1, which runs behind the licence. */
    public static StructureCheckerResult check1(AbstractStructureChecker checker, Molecule m) {
        return checker.check1(m);
    }

    /** Fixes the result as the program's runner does, with the fixer (of the given class) that the "->" names. */
    public static boolean fix(String action, StructureCheckerResult r, Class<?> fixer) {
        ActionStringBasedConfigurationReader config = new ActionStringBasedConfigurationReader(action);
        BasicCheckerRunner runner = new BasicCheckerRunner(config);
        // This asserts that the fixer the action string maps to the result's error type is of the
        // expected class, so a test cannot pass through some other fixer picked for the same type.
        assertTrue(fixer.isInstance(config.getErrorTypeDefaultFixerMap().get(r.getSource().getErrorType())), action);
        return runner.fix(r);
    }

    /** Fixes the result with the "->" fixer; the molecule then checks clean just when the fix succeeded. */
    public static boolean fixCheck(String action, StructureCheckerResult r, Class<?> fixer) {
        boolean fixed = fix(action, r, fixer);
        // A null result from a fresh check means the molecule is clean, so a fix that reports
        // success must leave nothing to find, and a failed one must leave something.
        assertEquals(fixed, check(action, r.getMolecule()) == null, action);
        return fixed;
    }

    /** Checks, fixes with the "->" fixer, and checks again. */
    public static boolean checkFixCheck(String action, Molecule m, Class<?> fixer) {
        return fixCheck(action, check(action, m), fixer);
    }

    /** The checker, answering check with its check1, as a licensed checker would. */
    public static StructureChecker behindLicence(AbstractStructureChecker checker) {
        return withCheck(checker, m -> check1(checker, m));
    }

    /** The checker, answering check with the given function. */
    public static StructureChecker withCheck(StructureChecker checker, Function<Molecule, StructureCheckerResult> check) {
        // Every call to a method named check goes to the function with its first argument as the
        // molecule; all other calls go to the wrapped checker.
        return (StructureChecker) Proxy.newProxyInstance(StructureChecker.class.getClassLoader(),
            new Class<?>[] {StructureChecker.class}, (proxy, method, args) ->
                method.getName().equals("check") ? check.apply((Molecule) args[0]) : method.invoke(checker, args));
    }

    /** A configuration of the given checkers and default fixers. */
    public static ConfigurationReader reader(Map defaultFixers, StructureChecker... checkers) {
        return new ConfigurationReader() {
            public List<StructureChecker> getCheckerList() { return List.of(checkers); }
            public Map getErrorTypeDefaultFixerMap() { return defaultFixers; }
        };
    }

    /** A fixer that removes the bonds of the result. */
    @FixerInfo(name = "Bond Remover", description = "Removes bonds", actionStringToken = "removebonds")
    @Fixes(StructureCheckerErrorType.BOND_LENGTH)
    public static class BondRemover extends AbstractStructureFixer {
        public boolean fix(StructureCheckerResult result) {
            // This always reports success, even when the result holds no bonds.
            result.getBonds().forEach(b -> result.getMolecule().removeBond((MolBond) b));
            return true;
        }
    }

    /** Carbons drawn at the given x positions on one line, bonded in a chain. */
    public static Molecule chain(double... xs) {
        Molecule m = new Molecule();
        for (int i = 0; i < xs.length; i++) {
            // Atomic number 6 is carbon; y and z stay 0, so all atoms lie on the x axis.
            m.add(new MolAtom(6, xs[i], 0, 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i)));
            }
        }
        // The dimension is set only after all atoms are added, marking the coordinates as 2D.
        m.setDim(2);
        return m;
    }

    /** The occurrences of the word (taken literally) in the text, one at its very end included. */
    public static int count(String text, String word) {
        // The -1 limit keeps trailing empty parts, and the quoting makes regex characters literal:
        // "a,b," split on "," gives three parts, so the count is 2.
        return text.split(Pattern.quote(word), -1).length - 1;
    }

    /** Runs the program and returns what it printed to standard output and error. */
    public static String[] run(String... args) {
        // System.out and System.err are global, so the old streams are kept and put back in
        // finally, even when main throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        try {
            // Auto-flush pushes each println into the buffers before they are read.
            System.setOut(new PrintStream(o, true));
            System.setErr(new PrintStream(e, true));
            StructureCheck.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {o.toString(StandardCharsets.UTF_8), e.toString(StandardCharsets.UTF_8)};
    }

    /** The path of a test resource of this package. */
    public static String resource(String name) throws URISyntaxException {
        // The name resolves against this class's package; a missing resource ends in an exception
        // here.
        return new File(CheckerTestSupport.class.getResource(name).toURI()).getPath();
    }
}
