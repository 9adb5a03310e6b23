package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLBasedConfigurationReaderSAXHandler osztály, mely a konfigurációs
 * elemek alapján létrehozza a megfelelő ellenőrzőket.
 *
 */
public class XMLBasedConfigurationReaderSAXHandler extends DefaultHandler {

    /**
     * Lista, melyben az elkészített ellenőrző objektumokat adja vissza.
     */
    private List checkerList;
    
    /**
     * Az ellenőrzőket előállító gyár.
     */
    private StructureCheckerFactory checkerFactory =
            new StructureCheckerFactory();

    /**
     * @param checkerList lista, melybe az elkészített ellenőrzők kerülnek
     */
    public XMLBasedConfigurationReaderSAXHandler(final List checkerList) {
        // The list is shared with the caller, and this handler fills it in place.
        this.checkerList = checkerList;
    }

    /**
     * @param checkerList lista, melybe az elkészített ellenőrzők kerülnek
     * @param checkerFactory mely alapján elkészíti az egyes elemeket
     */
    public XMLBasedConfigurationReaderSAXHandler(final List checkerList,
            final StructureCheckerFactory checkerFactory) {
        this.checkerList = checkerList;
        this.checkerFactory = checkerFactory;
    }

    /**
     * A dokumentum kezdetén a checkerList tartalmát kitörli.
     */
    @Override
    public void startDocument() throws SAXException {
        // Clearing here means that reusing one handler for several documents keeps only the last
        // document's checkers.
        checkerList.clear();
    }

    /**
     * A "checkers" elemen kívül minden elemhez egy új checker példányt ad a
     * checkerList-hez.
     */
    @Override
    public void startElement(final String uri, final String localName,
            final String qName, final Attributes attributes) throws SAXException {
        // Each element name other than the root "checkers" is passed to the factory as a checker
        // name. The comparison ignores case.
        if (!"checkers".equalsIgnoreCase(qName)) {
            final StructureChecker checker =
                    checkerFactory.getChecker(qName, toAttributeMap(attributes));
            // Names the factory rejects with null are skipped rather than failing the parse.
            if (checker != null) {
                setDescriptorFields(checker.getDescriptor(), attributes);
                checkerList.add(checker);
            }
        }
    }

    /**
     * Az attribútum listából egy attribútumleírót készít, amit paraméterként
     * átad a struktúra ellenőrző előállító gyárnak. A javítóra vonatkozó
     * attribútumokat kihagyja.
     *
     * @param attributes átalakítandó attribútum lista.
     *
     * @return attribútum nevek és értékek összerendelése
     */
    private Map toAttributeMap(final Attributes attributes) {
        final Map map = new HashMap();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Attributes are keyed by qualified name. A later duplicate name would overwrite the
            // earlier one.
            map.put(attributes.getQName(i), attributes.getValue(i));
        }
        // These keys belong to the descriptor (fixing and the user's name), not to the checker, so
        // they are kept out of the checker's properties; startElement sets them on the descriptor.
        map.remove("FixMode");
        map.remove("FixerClassName");
        map.remove("customName");
        return map;
    }

    /**
     * A leíró mentett mezőit (FixMode, FixerClassName, customName) beállítja
     * az attribútumok alapján; a hiányzó attribútum az alapértéket hagyja.
     *
     * @param descriptor az ellenőrző leírója
     * @param attributes az elem attribútumai
     */
    private static void setDescriptorFields(final StructureCheckerDescriptor descriptor,
            final Attributes attributes) {
        if (attributes.getValue("FixMode") != null) {
            descriptor.setFixMode(FixMode.valueOf(attributes.getValue("FixMode")));
        }
        if (attributes.getValue("FixerClassName") != null) {
            descriptor.setFixerClassName(attributes.getValue("FixerClassName"));
        }
        if (attributes.getValue("customName") != null) {
            descriptor.setCustomName(attributes.getValue("customName"));
        }
    }
}
