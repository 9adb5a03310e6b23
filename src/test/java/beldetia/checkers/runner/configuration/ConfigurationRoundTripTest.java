/*
 * Writes checkers as XML and reads them back, checks that a cloned checker gives its own property
 * events, and loads user checker and fixer configurations from a temporary directory. The last
 * test points the "beldetia.configdir" system property at that directory and reloads both
 * factories. Their defaults are static, so the finally block clears the property and reloads again
 * to keep them from leaking into other tests.
 */
package beldetia.checkers.runner.configuration;

import static beldetia.checkers.CheckerTestSupport.behindLicence;
import static beldetia.checkers.CheckerTestSupport.chain;
import static beldetia.checkers.CheckerTestSupport.reader;
import static beldetia.checkers.CheckerTestSupport.xmlCheckers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.BondAngleChecker;
import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.CheckerTestSupport.BondRemover;
import beldetia.checkers.FixMode;
import beldetia.checkers.OverlappingAtomsChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerDescriptor;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checker configurations saved and read back, and the user's own checker and fixer
 * configurations.
 */
public class ConfigurationRoundTripTest {

    @Test
    public void savedCheckersReadBackEqual() {
        // Each setting here differs from a new checker, so the round trip has to carry it:
        // short-bond detection off, fix mode FIX with a named fixer class, and a custom name.
        BondLengthChecker lengths = new BondLengthChecker();
        lengths.setDetectTooShortBonds(false);
        lengths.getDescriptor().setFixMode(FixMode.FIX);
        lengths.getDescriptor().setFixerClassName(BondRemover.class.getName());
        OverlappingAtomsChecker overlaps = new OverlappingAtomsChecker();
        overlaps.getDescriptor().setCustomName("my overlaps");
        List<StructureChecker> saved = List.of(lengths, overlaps, new BondAngleChecker());
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The writer fills an in-memory stream, and xmlCheckers reads it back as a UTF-8 string.
        new XMLBasedConfigurationWriter().writeConfiguration(saved, xml);

        List<StructureChecker> back = xmlCheckers(xml.toString(StandardCharsets.UTF_8));
        // The list comparison uses each checker's equals, element by element and in order.
        assertEquals(saved, back);
        // Long-bond detection was never changed, so it must read back as true.
        assertTrue(((BondLengthChecker) back.get(0)).isDetectTooLongBonds());
        assertFalse(((BondLengthChecker) back.get(0)).isDetectTooShortBonds());

        // a configuration that can't be read gives no checkers
        assertEquals(List.of(), xmlCheckers("<checkers><BondLengthChecker long=\"true\">"));
    }

    /**
     * Only one event, carrying the new name, reaches a listener added to the clone.
     */
    @Test
    public void aCloneHearsItsOwnDescriptor() {
        List<Object> heard = new ArrayList<>();
        StructureChecker clone = new BondLengthChecker().cloneItem();
        clone.addPropertyChangeListener(e -> heard.add(e.getNewValue()));
        clone.setName("Clone");
        assertEquals(List.of("Clone"), heard);
    }

    @Test
    public void userConfigurationsExtendTheDefaults(@TempDir Path dir) throws Exception {
        // The user checker file gives the id LongBonds to BondLengthChecker and takes names from
        // the bundle below.
        Files.writeString(dir.resolve("userdefinedcheckers.xml"), "<checkers><bundle base=\"checkers.properties\"/>"
            + "<checker id=\"LongBonds\" class=\"beldetia.checkers.BondLengthChecker\"/></checkers>");
        // The key LongBonds.name supplies the display name that the test asserts on.
        Files.writeString(dir.resolve("checkers.properties"), "LongBonds.name=Long bonds\n");
        // The user fixer file registers BondRemover under its own id with high priority and a
        // description from its bundle.
        Files.writeString(dir.resolve("fixerfactoryconfig.xml"), "<fixers><bundle base=\"fixers.properties\"/>"
            + "<fixer id=\"BondRemover\" class=\"" + BondRemover.class.getName() + "\" priority=\"high\"/></fixers>");
        Files.writeString(dir.resolve("fixers.properties"), "BondRemover.description=Cuts bonds\n");
        System.setProperty("beldetia.configdir", dir.toString());
        try {
            // Both factories are reloaded after the property is set, because they keep the
            // defaults they loaded before.
            StructureCheckerFactory.reloadDefaultMap();
            StructureFixerFactory.reloadDefaults();
            // LongBonds resolves only through the user file. BondAngleChecker still resolves
            // through the defaults, which shows that the user file adds to them rather than
            // replacing them.
            List<StructureChecker> checkers = xmlCheckers("<checkers><LongBonds long=\"true\" FixMode=\"FIX\" FixerClassName=\""
                + BondRemover.class.getName() + "\"/><BondAngleChecker/></checkers>");
            assertEquals("Long bonds", checkers.get(0).getName());
            assertTrue(checkers.get(1) instanceof BondAngleChecker);
            // The fixer is looked up by the id given in the user file.
            StructureFixer remover = new StructureFixerFactory().getFixer("BondRemover");
            assertEquals("Cuts bonds", remover.getDescription());
            assertEquals(StructureFixerDescriptor.HIGH_PRIORITY, remover.getDescriptor().getPriority());

            // the runner fixes with the fixer that the configuration names
            AdvancedCheckerRunner runner = new AdvancedCheckerRunner(reader(Map.of(),
                behindLicence((AbstractStructureChecker) checkers.get(0))));
            // Its single bond is 3 long, too long for the checker. Fixing with BondRemover leaves
            // no bonds.
            Molecule m = chain(0, 3);
            runner.setMolecule(m);
            assertTrue(runner.fix());
            assertEquals(0, m.getBondCount());
        } finally {
            // Restores the default configuration even when an assertion above fails.
            System.clearProperty("beldetia.configdir");
            StructureCheckerFactory.reloadDefaultMap();
            StructureFixerFactory.reloadDefaults();
        }
    }
}
