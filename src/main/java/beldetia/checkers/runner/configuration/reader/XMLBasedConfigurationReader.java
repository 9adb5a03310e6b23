package beldetia.checkers.runner.configuration.reader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * A {@link InputStream} formában átadott XML konfigurációt értelmezi, ha
 * elérhető, a séma alapján validálva, és az elemek alapján létrehozza az
 * ellenőrzőket.
 */
public class XMLBasedConfigurationReader implements ConfigurationReader {
    /**
     * A konfiguráció validálásához használt séma helye.
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/checkers/runner/"
            + "configuration/reader/resource/checkerconfiguration.xsd";

    /**
     * The stream is read once at most, on the first getCheckerList call, and it is never closed
     * here.
     */
    private InputStream inputStream;
    
    /**
     * Ellenőrző objektumok listája
     */
    private List checkerList;

    /**
     * A konfigurációt értelmező eszköz példány.
     */
    private XMLBasedConfigurationReaderSAXHandler handler;

    /**
     * @param inputStream az XML formátumú konfiguráció
     */
    public XMLBasedConfigurationReader(final InputStream inputStream) {
        this.inputStream = inputStream;
    }
    
    /**
     * @param inputStream az XML formátumú konfiguráció
     * @param handler beolvasó eszköz
     */
    public XMLBasedConfigurationReader(final InputStream inputStream,
            final XMLBasedConfigurationReaderSAXHandler handler) {
        this.inputStream = inputStream;
        // This handler is replaced on the first getCheckerList call, so passing it here has no
        // effect on parsing.
        this.handler = handler;
    }

    /**
     * Első híváskor beolvassa a konfigurációt; hiba esetén üres listát ad.
     *
     * @return az ellenőrzők listája
     */
    public List getCheckerList() {
        // The result is cached, so any later call returns the same list without reading the stream
        // again.
        if (checkerList == null) {
            checkerList = new ArrayList();
            handler = new XMLBasedConfigurationReaderSAXHandler(checkerList);
            try {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                // Turning off external entities and external DTD loading stops the parser from
                // fetching outside resources while it reads the configuration.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                final URL resource =
                        getClass().getResource(DEFAULT_CONFIGURATION_SCHEMA);
                // If the schema resource is absent from the classpath, the XML is parsed without
                // validation.
                if (resource != null) {
                    final SchemaFactory schemafactory =
                            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                    factory.setSchema(schemafactory.newSchema(resource));
                }
                final SAXParser parser = factory.newSAXParser();
                parser.parse(this.inputStream, this.handler);
            } catch (SAXException e) {
                // On any parse, configuration or I/O error, checkers built so far are dropped.
                // Because the empty list is cached, the read is never retried.
                checkerList.clear();
            } catch (ParserConfigurationException e) {
                checkerList.clear();
            } catch (IOException e) {
                checkerList.clear();
            }
        }
        return checkerList;
    }
    
    /**
     * @return mindig üres összerendelés
     */
    public Map getErrorTypeDefaultFixerMap() {
        // The XML format supplies no default fixers, and each call returns a new empty map.
        return new HashMap();
    }

}
