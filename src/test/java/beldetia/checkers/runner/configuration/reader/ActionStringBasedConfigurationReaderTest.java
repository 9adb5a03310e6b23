package beldetia.checkers.runner.configuration.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.IsotopeFixer;
import beldetia.fixers.RemoveStereoCareBoxFixer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Action names that the reader's own table lacks are found among the action string tokens of the
 * factories' checkers and fixers.
 */
public class ActionStringBasedConfigurationReaderTest {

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
        assertEquals("WedgeErrorChecker StereoCareBoxChecker EZDoubleBondChecker WedgeErrorChecker",
            names(reader.getCheckerList()));
        assertTrue(reader.getErrorTypeDefaultFixerMap().get(StructureCheckerErrorType.STEREO_CARE_BOX)
            instanceof RemoveStereoCareBoxFixer);
    }

    @Test
    public void tableBeforeTokensAndUnknownNames() {
        // ConvertToElementalFormFixer has the token too, but the table names IsotopeFixer
        ActionStringBasedConfigurationReader reader =
            new ActionStringBasedConfigurationReader("isotope->converttoelementalform..nosuchchecker..radical->nosuchfixer");
        assertEquals("IsotopeChecker RadicalChecker", names(reader.getCheckerList()));
        Map fixers = reader.getErrorTypeDefaultFixerMap();
        assertTrue(fixers.get(StructureCheckerErrorType.ISOTOPE) instanceof IsotopeFixer);
        assertFalse(fixers.containsKey(StructureCheckerErrorType.RADICAL));
    }
}
