/*
 * Builds checkers from action strings with ActionStringBasedConfigurationReader and checks which
 * checkers and default fixers result. It also runs several of them through the test support on
 * small molecules to check the names and parameters that their help gives. In these strings, ".."
 * separates checkers, "->" names a checker's fixer and ":name=value" sets a parameter. The report
 * helper joins a result's name and description, and names joins checker class names for compact
 * comparison.
 */
package beldetia.checkers.runner.configuration.reader;

import static beldetia.checkers.CheckerTestSupport.check;
import static beldetia.checkers.CheckerTestSupport.checker;
import static beldetia.checkers.CheckerTestSupport.fix;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static beldetia.checkers.GroupRgroupReactionCheckersTest.rg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.IsotopeFixer;
import beldetia.fixers.RemoveStereoCareBoxFixer;
import beldetia.fixers.WigglyDoubleBondFixer;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Action names that the reader's own table lacks are found among the action string tokens of the
 * factories' checkers and fixers.
 */
public class ActionStringBasedConfigurationReaderTest {

    /**
     * Simple class names joined by spaces, with the trailing space trimmed. An empty list gives
     * "".
     */
    private static String names(List checkers) {
        StringBuilder sb = new StringBuilder();
        for (Object checker : checkers) {
            sb.append(checker.getClass().getSimpleName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void tokensOfCheckersAndFixers() {
        // "wedgeerror", "stereocarebox", "ezdoublebond" and "removestereocarebox" are tokens
        // only; "wedge" is in the table; case does not matter
        ActionStringBasedConfigurationReader reader =
            new ActionStringBasedConfigurationReader("WedgeError..stereocarebox->removestereocarebox..ezdoublebond..wedge");
        // Checkers keep the order of the string, and "wedge" gives WedgeErrorChecker a second
        // time.
        assertEquals("WedgeErrorChecker StereoCareBoxChecker EZDoubleBondChecker WedgeErrorChecker",
            names(reader.getCheckerList()));
        // The "->removestereocarebox" part becomes the default fixer for stereo care box errors.
        assertTrue(reader.getErrorTypeDefaultFixerMap().get(StructureCheckerErrorType.STEREO_CARE_BOX)
            instanceof RemoveStereoCareBoxFixer);
    }

    @Test
    public void tableBeforeTokensAndUnknownNames() {
        // ConvertToElementalFormFixer has the token too, but the table names IsotopeFixer
        ActionStringBasedConfigurationReader reader =
            new ActionStringBasedConfigurationReader("isotope->converttoelementalform..nosuchchecker..radical->nosuchfixer");
        // The unknown checker name is dropped without an error, and the checkers on either side of
        // it are kept.
        assertEquals("IsotopeChecker RadicalChecker", names(reader.getCheckerList()));
        Map fixers = reader.getErrorTypeDefaultFixerMap();
        assertTrue(fixers.get(StructureCheckerErrorType.ISOTOPE) instanceof IsotopeFixer);
        // An unknown fixer name leaves RADICAL out of the map, although RadicalChecker itself is
        // kept.
        assertFalse(fixers.containsKey(StructureCheckerErrorType.RADICAL));
    }

    @Test
    public void namesAndParametersOfTheHelp() throws Exception {
        // This SMILES gives one atom with stated stereo, and setAbsStereo sets the chiral flag
        // that "chiralflag" reports.
        Molecule alanine = smiles("C[C@H](N)C(=O)O");
        alanine.setAbsStereo(true);
        assertEquals("1 chiral flag found", check("chiralflag", alanine).getDescription());
        // The same molecule gives no chiral flag error, so the check returns null.
        assertNull(check("chiralflagerror", alanine));

        // a straight 2-butene gets a crossed double bond (stereo 3)
        Molecule butene = mol("C 0 0;C 1.3 0;C 2.6 0;C 3.9 0", "1 2 1;2 3 2;3 4 1");
        // The check result is handed to the fix, which must be done with WigglyDoubleBondFixer and
        // must succeed.
        assertTrue(fix("straightdoublebond->crosseddoublebond", check("straightdoublebond", butene), WigglyDoubleBondFixer.class));
        // This is the molfile bond line for atoms 2 and 3: bond type 2 with stereo 3.
        assertTrue(butene.toFormat("mol").contains("  2  3  2  3"));

        assertEquals("Star Atom Checker: 1 star atom found", report(check("staratom", "CC*")));
        // A triple bond in a six-membered ring counts as one ring strain error.
        assertEquals("Ring Strain Error Checker: 1 ring strain error found", report(check("ringstrainerror", "C1CCC#CC1")));
        // The separate water fragment is the one solvent found.
        assertEquals("Solvent Checker: 1 solvent found", report(check("solvent", "CC(=O)Nc1ccc(O)cc1.O")));
        assertEquals("Reaction Map Error Checker", checker(new ActionStringBasedConfigurationReader("reactionmaperror").getCheckerList(), "").getName());

        // query H count on C, substitution count on N
        Molecule query = mol("C 0 0 h=2;C 1.5 0;N 3 0", "1 2 1;2 3 1", "M  SUB  1   3   2");
        // With H enabled, only the first carbon is reported, the atom given h=2.
        assertEquals(List.of(query.getAtom(0)), check("atomqueryproperty:H=true", query).getAtoms());
        // The SUB line sets a substitution count on atom 3. With s and X enabled, only the
        // nitrogen is reported.
        assertEquals(List.of(query.getAtom(2)), check("atomqueryproperty:s=true:X=true", query).getAtoms());
        // valence 2 on C is not its default, 4 is
        Molecule valences = mol("C 0 0 v=2;C 1.5 0 v=4", "1 2 1");
        // Only the carbon with valence 4 is reported as default, and only the one with valence 2
        // as non-default.
        assertEquals(List.of(valences.getAtom(1)), check("valenceproperty:defaultvalence=true:nondefaultvalence=false", valences).getAtoms());
        assertEquals(List.of(valences.getAtom(0)), check("valenceproperty:nondefaultvalence=true", valences).getAtoms());
        // The camel-case parameter name gives the same result as the lower-case one, so parameter
        // names ignore case.
        assertEquals(List.of(valences.getAtom(0)), check("valenceproperty:nonDefaultValence=true", valences).getAtoms());

        // R4 has no definition, R1 and R2 refer to each other, R3 is defined without an R-atom
        RgMolecule rgroups = rg("C([1*])[4*]", 1, "[*:1]C[2*]", 2, "[*:1]O[1*]", 3, "[*:1]N");
        // Atom 2 of the root is the [4*] R-atom, the one that has no definition.
        assertEquals(List.of(rgroups.getAtom(2)), check("rgroupreferenceerror:missingrgroup=true", rgroups).getAtoms());
        // Both reported atoms belong to the first member at R-group index 2. They are compared as
        // a set, so their order does not matter.
        assertEquals(Set.of(rgroups.getRgroupMember(2, 0).getAtom(0), rgroups.getRgroupMember(2, 0).getAtom(1)),
            Set.copyOf(check("rgroupreferenceerror:missingratom=true", rgroups).getAtoms()));
        // The two R-groups that refer to each other are counted together in one description.
        assertEquals("2 R-groups have reference errors", check("rgroupreferenceerror:selfreference=true", rgroups).getDescription());
        // A molecule whose only R-atom has a definition gives no missing R-group error.
        assertNull(check("rgroupreferenceerror:missingrgroup=true", rg("C[1*]", 1, "[*:1]O")));

        // acetic acid with its carboxy group contracted as COOH
        Molecule acid = mol("C 0 0;C 1.3 0.75;O 1.3 2.25;O 2.6 0", "1 2 1;2 3 2;2 4 1",
            "M  STY  1   1 SUP", "M  SAL   1  3   2   3   4", "M  SMT   1 COOH");
        // The contracted group is labelled COOH, so excluding COOH lets the molecule pass, while a
        // list without it makes the check report.
        assertNull(check("abbrevgroup:excluded=[COOH,Val]", acid));
        assertNotNull(check("abbrevgroup:excluded=[Ph,Val]", acid));
    }

    private static String report(StructureCheckerResult r) {
        return r.getName() + ": " + r.getDescription();
    }
}
