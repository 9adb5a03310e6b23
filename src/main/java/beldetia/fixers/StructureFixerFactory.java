package beldetia.fixers;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This factory constructs structure fixers. Structure fixers are defined in
 * an xml document.
 * <p>The xml resourcefile must be compliant with the xml schema at
 * resource/fixerconfiguration.xsd</p>
 * <p>Classes that implement the {@link StructureFixer} must be available on the
 * classpath. Additional external
 * jars can be specified in the configuration file.</p>
 *
 */
public class StructureFixerFactory {

    /**
     * The filename for xml configuration files.
     */
    public static final String FIXERFACTORYCONFIG_XML = "fixerfactoryconfig.xml";

    /**
     * The location of the default fixer configuration xml.
     */
    private static final String defaultConfigPath
        = "/beldetia/fixers/resource/defaultfixerfactoryconfig.xml";

    /**
     * The location of the xml schema file that validates
     * the fixer config xml.
     */
    private static final String schemaPath
        = "/beldetia/fixers/resource/fixerconfiguration.xsd";

    /**
     * The implementation properties.
     */
    private static final Properties fixerProperties = new Properties();

    /**
     * Here we store non-default fixer priorities from the config file.
     */
    private static final Map priorityOverrides = new HashMap();

    /**
     * The map of fixer classes.
     */
    private static final Map defaultFixers = loadFixerConfig(
        StructureFixerFactory.class.getResourceAsStream(
           defaultConfigPath), openDotfileConfig(), fixerProperties
    );

    /**
     * The actually used fixer classes. It may differ from default
     * if user-specified fixers are added.
     */
    private Map fixerClasses;

    /**
     * Whether the component instances are already instantiated. This determines
     * which getter method can return a value.
     */
    private boolean loaded = false;

    /**
     * The instantiated fixers.
     */
    private final List fixerList = new ArrayList();

    /**
     * The instantiated fixers by id.
     */
    private final Map fixersById = new HashMap();


    /**
     * Initializes this factory with the default configuration file.
     */
    public StructureFixerFactory() {
        // Shares the static map, so reloadDefaults changes fixer classes seen by factories built
        // this way.
        this.fixerClasses = defaultFixers;
    }

    /**
     * Initializes this factory with the given xml configuration file.
     *
     * @param configpath the xml configuration file, or <code>null</code>
     * @see #StructureFixerFactory(String, String)
     */
    public StructureFixerFactory(final String configpath) {
        this(configpath, null);
    }

    /**
     * Initializes this factory with the given xml configuration file and an
     * optional overriding configuration file.
     * <p>If a given file path is <code>null</code>, that file is skipped.
     * If a given file does not exist, no fixers are configured.</p>
     * @param configpath the xml configuration file, or <code>null</code>
     * @param overrideconfigpath optional user-specified xml overriding
     * the fixer configuration
     */
    public StructureFixerFactory(final String configpath, final String overrideconfigpath) {
        try {
            this.fixerClasses = loadFixerConfig(
                configpath != null ? new FileInputStream(configpath) : null,
                overrideconfigpath != null ? new FileInputStream(overrideconfigpath) : null,
                fixerProperties);
        } catch (FileNotFoundException ex) {
            // fixerClasses is always null here, since the assignment never ran; the empty map is
            // immutable.
            if (fixerClasses != null) {
                fixerClasses.clear();
            } else {
                fixerClasses = Collections.emptyMap();
            }
        }
    }

    public StructureFixerFactory(final InputStream configstream, final InputStream overrideStream) {
        this.fixerClasses = loadFixerConfig(configstream, overrideStream, fixerProperties);
    }

    /**
     * Returns the structure fixer with the given id, or
     * <code>null</code> if no fixer with the given id is available.
     *
     * @param id the id of the fixer
     * @return the StructureFixer
     * @see #getFixers()
     */
    public StructureFixer getFixer(final String id) {
        if (!loaded) {
            initFixers();
        }
        return (StructureFixer) fixersById.get(id);
    }

    /**
     * @return the list of available fixer objects.
     * @see #getFixer(String)
     */
    public List getFixers() {
        if (!loaded) {
            initFixers();
        }
        return fixerList;
    }

    private void initFixers() {
        // Set before the loop so a failing constructor does not cause a retry on the next call.
        loaded = true;
        for (Iterator it = fixerClasses.keySet().iterator(); it.hasNext();) {
            String identifier = (String) it.next();
            Constructor[] cn = ((Class) fixerClasses.get(identifier)).getConstructors();
            for (int j = 0; j < cn.length; j++) {
                // Only a public no-argument constructor is used; a class without one is skipped.
                if (cn[j].getParameterTypes().length != 0) {
                    continue;
                }
                StructureFixer fixer;
                try {
                    fixer = (StructureFixer) cn[j].newInstance((Object[]) null);
                } catch (IllegalArgumentException ex) {
                    fixer = null;
                } catch (InstantiationException ex) {
                    fixer = null;
                } catch (IllegalAccessException ex) {
                    fixer = null;
                } catch (InvocationTargetException ex) {
                    fixer = null;
                }
                if (fixer != null) {
                    if (fixerProperties.containsKey(identifier + "." + StructureFixerDescriptor.NAME)) {
                        fixer.getDescriptor().setName(fixerProperties.getProperty(identifier + "."
                            + StructureFixerDescriptor.NAME));
                    }
                    if (fixerProperties.containsKey(identifier + "." + StructureFixerDescriptor.DESCRIPTION)) {

                        fixer.getDescriptor().setDescription(
                            fixerProperties.getProperty(identifier + "."
                                + StructureFixerDescriptor.DESCRIPTION));
                    }

                    // A priority from the properties bundle wins over one set in the fixer
                    // element.
                    if (fixerProperties.containsKey(identifier + "." + StructureFixerDescriptor.PRIORITY)) {
                        try {
                            int prio = Integer.valueOf(fixerProperties.getProperty(identifier + "."
                                + StructureFixerDescriptor.PRIORITY));

                            fixer.getDescriptor().setPriority(prio);
                        } catch (NumberFormatException nex) {
                            // invalid priority values are ignored
                        }
                    } else if (priorityOverrides.containsKey(identifier)) {
                        fixer.getDescriptor().setPriority(((Integer) priorityOverrides.get(identifier)).intValue());
                    }
                    fixerList.add(fixer);
                    fixersById.put(identifier, fixer);
                }
                // Stops after the first no-argument constructor whether or not instantiation
                // succeeded.
                break;
            }
        }
    }

    /**
     * Loads all component classes from the files into a map.
     * Uses SAX parser and xml schema validation if available within the jre.
     */
    private static Map loadFixerConfig(final InputStream defaultConfig, final InputStream override, final Properties properties) {
        HashMap map = new HashMap();
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            try {
                // external entities are not resolved
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException fex) {
                // the parser does not support these features
            } catch (ParserConfigurationException fex) {
                // the parser does not support these features
            }
            URL schemaURL
                = StructureFixerFactory.class.getResource(schemaPath);
            if (schemaURL != null) {
                SchemaFactory sf
                    = SchemaFactory.newInstance(
                        XMLConstants.W3C_XML_SCHEMA_NS_URI
                    );
                // A missing schema resource just disables validation, while an unreadable one
                // throws SAXException and empties the map.
                Schema schema = sf.newSchema(schemaURL);
                try {
                    parserFactory.setSchema(schema);
                } catch (UnsupportedOperationException uex) {
                    // validation is not supported
                }
            }
            SAXParser parser = parserFactory.newSAXParser();
            if (defaultConfig != null) {
                parser.parse(
                    defaultConfig,
                    new FixerFactoryHandler(map)
                );
            }
            // The override is parsed into the same map, so an entry with a repeated id replaces
            // the default class; only it gets the properties and dotfile handling. An override
            // that can't be read or parsed is left out, and the default fixers stay.
            if (override != null) {
                final Map defaults = new HashMap(map);
                try {
                    parser.parse(
                        override,
                        new FixerFactoryHandler(map, properties, true)
                    );
                } catch (IOException | SAXException ex) {
                    Logger.getLogger(StructureFixerFactory.class.getName()).warning("The fixer configuration override is not used: " + ex.getMessage());
                    clearMap(map);
                    map.putAll(defaults);
                }
            }
        } catch (IOException ex) {
            // A failure of the default config drops all fixers.
            clearMap(map);
        } catch (SAXException ex) {
            clearMap(map);
        } catch (ParserConfigurationException ex) {
            clearMap(map);
        } finally {
            for (InputStream in : new InputStream[] {defaultConfig, override}) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    // nothing left to release
                }
            }
        }
        return map;
    }

    private static void clearMap(final Map map) {
        map.clear();
    }

    private static InputStream openDotfileConfig() {
        try {
            // Absence of the dotfile is normal and means there is no override.
            return new FileInputStream(DotfileUtil.getDotFile(FIXERFACTORYCONFIG_XML));
        } catch (FileNotFoundException fex) {
            return null;
        }
    }

    /**
     * Reloads the default dotfile configuration.
     */
    public void reload() {
        StructureFixerFactory.reloadDefaults();
        // The instantiated fixers are dropped, so the next initFixers call replaces them.
        fixerList.clear();
        fixersById.clear();
        this.loaded = false;
    }

    /**
     * Reloads the default dotfile configuration.
     */
    public static void reloadDefaults() {
        // Cleared before loading so overrides removed from the config no longer apply.
        priorityOverrides.clear();
        Map map = loadFixerConfig(StructureFixerFactory.class
            .getResourceAsStream(defaultConfigPath), openDotfileConfig(),
            fixerProperties);
        // The map is refilled in place, not replaced, because it is final and shared with
        // factories built by the default constructor.
        defaultFixers.clear();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            defaultFixers.put(key, map.get(key));
        }
    }

    /**
     * SAX parser handler that processes the xml config.
     */
    private static class FixerFactoryHandler extends DefaultHandler {

        /**
         * The collection of component classes to fill.
         */
        private final Map fixerClasses;

        /**
         * Whether the xml config is being read from the config directory.
         */
        private final boolean fromDotfile;

        /**
         * The properties the bundles are loaded into.
         */
        private final Properties properties;

        public FixerFactoryHandler(final Map map) {
            this(map, false);
        }

        public FixerFactoryHandler(final Map map, final boolean fromDotfile) {
            this(map, null, fromDotfile);
        }

        public FixerFactoryHandler(final Map map,
            final Properties properties, final boolean fromDotfile) {
            this.fixerClasses = map;
            this.properties = properties;
            this.fromDotfile = fromDotfile;
        }

        @Override
        public void startElement(final String uri, final String localName,
            final String qName, final Attributes attributes)
            throws SAXException {
            if ("bundle".equals(qName) && properties != null) {
                InputStream propstream = null;
                try {
                    if (fromDotfile) {
                        propstream = DotfileUtil.open(attributes.getValue("base"));
                    } else {
                        propstream = getClass()
                            .getResourceAsStream(attributes.getValue("base"));
                    }
                    // Properties.load on a null stream, when the resource is missing, throws
                    // NullPointerException, which is not caught here.
                    properties.load(propstream);
                } catch (IOException localizationLoadError) {
                    //occurs if valid localization files not found.
                    //do nothing, use default translations
                } finally  {
                    if (propstream != null) {
                        try {
                            propstream.close();
                        } catch (IOException shouldNotHappen) {
                        }
                    }
                }
            } else if ("fixer".equals(qName)) {
                try {
                    ClassLoader loader = getClass().getClassLoader();
                    final String jar = attributes.getValue("jar");
                    if (jar != null && !"".equals(jar)) {
                        URL url = null;
                        try {
                            File toload = new File(jar);
                            if (toload != null && toload.canRead() && toload.isFile()) {
                                url = toload.toURI().toURL();
                            } else {
                                url = new URL(jar);
                            }
                            // The new loader delegates to this class's loader, so classes on the
                            // normal classpath still resolve first.
                            loader = URLClassLoader.newInstance(new URL[] {url}, getClass().getClassLoader());
                        } catch (MalformedURLException muex) {
                            Logger.getLogger(getClass().getName())
                                .log(Level.INFO, "Can not get URL for file, falling back to default classloader.", muex);
                        }
                    }
                    this.fixerClasses.put(attributes.getValue("id"),
                        Class.forName(attributes.getValue("class"), false, loader));
                    String prio = attributes.getValue("priority");
                    // The second check compares the two literals and is therefore always true, so
                    // "default" is treated as an unknown value.
                    if (prio != null && !"normal".equalsIgnoreCase(prio)
                        && !"default".equalsIgnoreCase("priority")) {
                        // an overriding priority is set.
                        int prioval = StructureFixerDescriptor.DEFAULT_PRIORITY;
                        if ("lowest".equalsIgnoreCase(prio)) {
                            prioval = StructureFixerDescriptor.LOWEST_PRIORITY;
                        } else if ("low".equalsIgnoreCase(prio)) {
                            prioval = StructureFixerDescriptor.LOW_PRIORITY;
                        } else if ("high".equalsIgnoreCase(prio)) {
                            prioval = StructureFixerDescriptor.HIGH_PRIORITY;
                        } else if ("highest".equalsIgnoreCase(prio)) {
                            prioval = StructureFixerDescriptor.HIGHEST_PRIORITY;
                        } else {
                            try {
                                // An unparsable value keeps DEFAULT_PRIORITY, which then records
                                // no override.
                                prioval = Integer.parseInt(prio);
                            } catch (NumberFormatException nex) {
                                //this should never happen if we have the xml schema support.
                            }
                        }
                        // Only non-default values are stored, so an explicit 50 leaves any earlier
                        // override for the same id in place.
                        if (prioval != StructureFixerDescriptor.DEFAULT_PRIORITY) {
                            priorityOverrides.put(attributes.getValue("id"), Integer.valueOf(prioval));
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    // the fixer class is not available, it is skipped
                }
            }
        }
    }
}
