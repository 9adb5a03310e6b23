/*
 * Builds a map from checker ids to checker classes by SAX-parsing a bundled XML configuration and
 * an optional user configuration, then creates checkers from that map by reflection. The static
 * DEFAULT_MAP is filled once, when the class loads, from the bundled resource and the user
 * dotfile. Factories either share that map or parse their own streams. getChecker looks up the
 * class, picks a constructor based on whether params is empty, and overlays descriptor texts from
 * the shared override properties, which only bundle elements of a user configuration fill.
 * getInstance caches factories in a static table keyed by their configuration paths.
 */
package beldetia.checkers;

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
import java.util.Hashtable;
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
 * <p>Factory class for {@linkplain StructureChecker}s.</p>
 */
public final class StructureCheckerFactory {
	
	/**
	 * Cache key of the instance returned by {@link #getInstance()}
	 */
	public static final String DEFAULT = "default";
	
	/**
	 * Name of a default configuration file.
	 */
	public static final String CHECKERCONFIG_XML = "checkerconfig.xml";
	
	/**
	 * Name of a user defined configuration file.
	 */
	public static final String USER_DEFINED_CHECKERCONFIG_XML = "userdefinedcheckers.xml";
	
	/**
	 * Default config path - used by {@link #getInstance()}
	 */
	public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/checkers/resource/defaultcheckerconfig.xml";
	
	/**
	 * Schema path used to validate the configuration files.
	 */
	public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/checkers/resource/checkerconfig.xsd";
	
	/**
	 * Shared by every factory and never cleared, so bundles from later parses add to or overwrite
	 * earlier keys. Static fields initialise in textual order, so this must stay above
	 * DEFAULT_MAP, whose initialiser passes it in; otherwise it would still be null there.
	 */
	private static final Properties EXTERNAL_OVERRIDE_PROPERTIES = new Properties();
	
	/**
	 * Used only when the map is empty, and joined to the checker path without a separator: the
	 * path ".FooChecker" becomes "beldetia.checkers.FooChecker".
	 */
	private static final String CHECKER_PACKAGE_PREFIX = "beldetia.checkers";

	/**
	 * this stores the built-in and the user defined checkers
	 */
	private final static Map DEFAULT_MAP = parseCheckerConfig(
			StructureCheckerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH), 
			openUserDefinedConfig(), EXTERNAL_OVERRIDE_PROPERTIES);
	
	/**
	 * Keys are DEFAULT for the no-argument getInstance, or "configPath|userPath" for the
	 * two-argument one.
	 */
	private final static Map FACTORY_CACHE = new Hashtable();
	
	private Map map;
	
	/**
	 * Holds the DEFAULT_MAP reference itself rather than a copy, so reloadDefaultMap changes what
	 * this instance sees.
	 */
	public StructureCheckerFactory() {
		this.map = DEFAULT_MAP;

	} // StructureCheckerFactory
	
	/**
	 * The configuration path is a classpath resource and the user path is a file system path. A
	 * user file that is not a readable regular file is skipped, and the built-in checkers alone
	 * are loaded.
	 */
	public StructureCheckerFactory(final String configurationPath_, final String userConfigurationPath_) {
		InputStream is = null;
		InputStream userIs = null;
		try {
			if (configurationPath_ != null) {
				is = getClass().getResourceAsStream(configurationPath_);
			}
			if (userConfigurationPath_ != null) {
				File file = new File(userConfigurationPath_);
				if (file.isFile() && file.canRead()) {
					userIs = new FileInputStream(file);
				}
			}
			this.map = parseCheckerConfig(is, userIs, EXTERNAL_OVERRIDE_PROPERTIES);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// the user file could not be opened after all: the built-in checkers alone, as for an unreadable one
			this.map = parseCheckerConfig(is, null, EXTERNAL_OVERRIDE_PROPERTIES);
		}
		finally {
			// parseCheckerConfig has already closed both streams in its own finally block; these
			// closes repeat that on the same objects.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					is = null;
				}
			}
			if (userIs != null) {
				try {
					userIs.close();
				} catch (IOException e) {
					userIs = null;
				}
			}
		}
	} // StructureCheckerFactory()
	
	/**
	 * Either stream may be null. Both are closed by parseCheckerConfig, so the caller must not
	 * read them afterwards.
	 */
	public StructureCheckerFactory(final InputStream configuration_, final InputStream userConfiguration_) {
		this.map = parseCheckerConfig(configuration_, userConfiguration_, EXTERNAL_OVERRIDE_PROPERTIES); 
	} // StructureCheckerFactory
	
	/**
	 * Creates a fresh instance for every mapped id on each call, always with empty params, so only
	 * no-argument constructors are tried.
	 */
	public List getAvailableCheckers() {
		final List list = new ArrayList();
		for (Iterator itr = map.keySet().iterator(); itr.hasNext(); ) {
			StructureChecker checker = getChecker((String) itr.next(), Collections.EMPTY_MAP);
			if (checker.isAvailable()) {
				list.add(checker);
			}
		}
		return list;
	} // getAvailableCheckers()
	
	/**
	 * Both handlers write into the same result map, so a user entry with an id that already exists
	 * replaces the built-in class for that id.
	 */
	private static Map parseCheckerConfig(final InputStream configuration_, final InputStream userConfiguration_, 
			final Properties properties_) {
		final Map result = new HashMap();
		InputStream is = configuration_;
		InputStream userConfig = userConfiguration_;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// Turning off external entities stops configuration files from pulling in outside
				// content during parsing.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException | SAXException e) {
				// the parser does not support these features
			}
			// Validation happens only when the schema resource is on the classpath. If the schema
			// itself fails to compile, newSchema throws SAXException and the whole result is
			// cleared below.
			final URL schemaUrl = StructureCheckerFactory.class.getResource(DEFAULT_CONFIGURATION_SCHEMA);
			if (schemaUrl != null) {
				SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				Schema schema = schemaFactory.newSchema(schemaUrl);
				try {
					spf.setSchema(schema);
				}
				catch (UnsupportedOperationException uoe) {
					// parsing continues without schema validation
				}
			}
			SAXParser saxParser = spf.newSAXParser();
			// A null default stream skips only the default parse; the user file is still read.
			if (is != null) {
				saxParser.parse(is, new CheckerFactoryHandler(result));
			}	
			if (userConfig != null) {
				// Only the user file gets the properties object, so bundle elements in the default
				// file are ignored. A user file that can't be read or parsed is left out, and the
				// built-in entries stay.
				final Map defaults = new HashMap(result);
				try {
					saxParser.parse(userConfig, new CheckerFactoryHandler(result, properties_, true));
				} catch (SAXException | IOException e) {
					Logger.getLogger(StructureCheckerFactory.class.getName()).warning("The user checker configuration is not used: " + e.getMessage());
					result.clear();
					result.putAll(defaults);
				}
			}
			
		} catch (SAXException saxe) {
			// A failure of the default file empties the whole result.
			result.clear();
		} catch (ParserConfigurationException pce) {
			result.clear();
		} catch (IOException ioe) {
			result.clear();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					is = null;
				}
			}
			if (userConfig != null) {
				try {
					userConfig.close();
				} catch (IOException ioe) {
					userConfig = null;
				}
			}
		}
		// An empty result makes getChecker fall back to loading classes by name with
		// CHECKER_PACKAGE_PREFIX.
		return result;
	} // parseCheckerConfig()
	
	/**
	 * Tries each public constructor in the order getConstructors returns them, which is not
	 * specified. With empty params it takes the first zero-argument one; otherwise it takes the
	 * first one-argument constructor and passes the params map. Any reflection failure moves on to
	 * the next constructor.
	 */
	public StructureChecker getChecker(final String checkerPath, final Map params) {
		Class checkerClass = null;
		try {
			// An empty map means no configuration loaded, so the path itself is treated as a
			// class-name suffix.
			if (map.isEmpty()) {
				checkerClass = Class.forName(CHECKER_PACKAGE_PREFIX + checkerPath);
			}
			else {
				checkerClass = (Class) map.get(checkerPath);
			}
		} catch (final ClassNotFoundException cnfe) {
			checkerClass = null;
		}
		if (checkerClass != null) {
			final Constructor[] consts = checkerClass.getConstructors();
			for (int i = 0; i < consts.length; ++i) {
				StructureChecker checker = null;
				if (params.isEmpty() && consts[i].getParameterTypes().length == 0) {
					try {
						checker = (StructureChecker) consts[i].newInstance((Object[]) null);
					} catch (IllegalArgumentException iae) {
						checker = null;
					} catch (InstantiationException ie) {
						checker = null;
					} catch (IllegalAccessException iae) {
						checker = null;
					} catch (InvocationTargetException ite) {
						checker = null;
					}
				}
				else if (!params.isEmpty() && consts[i].getParameterTypes().length == 1) {
					try {
						checker = (StructureChecker) consts[i].newInstance(params);
					} catch (IllegalArgumentException iae) {
						checker = null;
					} catch (InstantiationException ie) {
						checker = null;
					} catch (IllegalAccessException iae) {
						checker = null;
					} catch (InvocationTargetException ite) {
						checker = null;
					}
				}
				// Overrides are looked up as checkerPath plus a suffix. For id "x", the key
				// "x.help" replaces the help text of this new instance only.
				if (checker != null) {
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".name")) {
						checker.getDescriptor().setName(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".name"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".localMenuName")) {
						checker.getDescriptor().setLocalMenuName(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".localMenuName"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".help")) {
						checker.getDescriptor().setHelpText(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".help"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".noErrorMessage")) {
						checker.getDescriptor().setNoErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".noErrorMessage"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".oneErrorMessage")) {
						checker.getDescriptor().setOneErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".oneErrorMessage"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".moreErrorMessage")) {
						checker.getDescriptor().setMoreErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".moreErrorMessage"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".description")) {
						checker.getDescriptor().setDescription(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".description"));
					}
					if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerPath + ".icon")) {
						String path = EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerPath + ".icon");
						// The icon is set only when the path is non-empty and resolves as a
						// resource relative to this class; otherwise the checker's own icon stays.
						if (!"".equals(path) && getClass().getResource(path) != null) {
							checker.getDescriptor().setIconPath(path);
						}
					}
					return checker;
				}
			}
		}
		// Returned for every failure: unknown id, class not found, no constructor with the
		// matching parameter count, or every attempt throwing.
		return new InvalidChecker("Checker defined by \"" +
				checkerPath + "\" can not have parameters!");
	} // getChecker()
	
	/**
	 * A missing dotfile yields null, which parseCheckerConfig treats as no user configuration.
	 */
	private static InputStream openUserDefinedConfig() {
		InputStream userIs = null;
		try {
			userIs = new FileInputStream(DotfileUtil.getDotFile(USER_DEFINED_CHECKERCONFIG_XML));
		} catch (FileNotFoundException fnfe) {
			userIs = null;
		}
		return userIs;
	} // openUserDefinedConfig
	
	/**
	 * Clears and refills DEFAULT_MAP in place, so every factory sharing that reference sees the
	 * new entries. Between the clear and the refill the map is empty, and getChecker then falls
	 * back to loading by class name.
	 */
	public static void reloadDefaultMap() {
		DEFAULT_MAP.clear();
		final Map map = parseCheckerConfig(
				StructureCheckerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH), 
				openUserDefinedConfig(), EXTERNAL_OVERRIDE_PROPERTIES);
		for (final Iterator itr = map.keySet().iterator(); itr.hasNext(); ) {
			Object key = itr.next();
			DEFAULT_MAP.put(key, map.get(key));
		}
	} // reloadDefaultMap
	
	/**
	 * Factories from the no-argument constructor all share DEFAULT_MAP, so this cached one
	 * reflects reloadDefaultMap too.
	 */
	public static StructureCheckerFactory getInstance() {
		if (FACTORY_CACHE.containsKey(DEFAULT)) {
			return (StructureCheckerFactory) FACTORY_CACHE.get(DEFAULT);
		}
		else {
			StructureCheckerFactory factory = new StructureCheckerFactory();
			FACTORY_CACHE.put(DEFAULT, factory);
			return factory;
		}
	} // getInstance
	
	public static StructureCheckerFactory getInstance(final String configurationPath_, final String userConfigurationPath_) {
		// String.valueOf turns a null path into the text "null", so the key for (null, "/u/a.xml")
		// is "null|/u/a.xml".
		StringBuilder sb = new StringBuilder(String.valueOf(configurationPath_));
		sb.append("|").append(String.valueOf(userConfigurationPath_));
		if (FACTORY_CACHE.containsKey(sb.toString())) {
			return (StructureCheckerFactory) FACTORY_CACHE.get(sb.toString());
		}
		else {
			StructureCheckerFactory factory =
				new StructureCheckerFactory(configurationPath_, userConfigurationPath_);
			FACTORY_CACHE.put(sb.toString(), factory);
			return factory;
		}
	} // getInstance
	
	/**
	 * Receives SAX start-element events: "checker" elements add an id-to-class entry to the shared
	 * map, and "bundle" elements load properties.
	 */
	private final static class CheckerFactoryHandler extends DefaultHandler {
		Map checkerClasses = null;
		Properties bundleProperties = null;
		final boolean userDefined;
		public CheckerFactoryHandler(final Map classes_) {
			this(classes_, null, false);
		}
		
		public CheckerFactoryHandler(final Map classes_, final Properties properties_, final boolean userDefined_) {
			this.checkerClasses = classes_;
			this.bundleProperties = properties_;
			this.userDefined = userDefined_;
		}
		
		@Override
		public void startElement(final String uri_, final String localName_, final String qName_, final Attributes attrs_) throws SAXException {
			// Bundles are read only when a properties object is supplied, which in this class
			// happens only for the user configuration. Its base is opened through DotfileUtil,
			// otherwise as a classpath resource.
			if ("bundle".equals(qName_) && bundleProperties != null) {
				InputStream bundleIs = null;
				try {
					bundleIs = (userDefined) ? DotfileUtil.open(attrs_.getValue("base")) :
						getClass().getResourceAsStream(attrs_.getValue("base"));
					bundleProperties.load(bundleIs);
				} catch (IOException ioe) {
	
				} finally {
					if (bundleIs != null) {
						try {
							bundleIs.close();
						} catch (IOException ioe) {
							bundleIs = null;
						}
					}
				}
			}
			else if ("checker".equals(qName_)) {
				// A readable local file path becomes a file URL; any other text is parsed as a
				// URL. A malformed one leaves the handler's own class loader in use. Each checker
				// element with a jar gets its own URLClassLoader.
				String path = attrs_.getValue("jar");
				ClassLoader classLoader = getClass().getClassLoader();
				if (path != null && !"".equals(path)) {
					URL url = null;
					try {
						File file = new File(path);
						if (file != null && file.canRead() && file.isFile()) {
							url = file.toURI().toURL();
						}
						else {
							url = new URL(path);
						}
						classLoader = URLClassLoader.newInstance(new URL[] {url}, getClass().getClassLoader());
					} catch (MalformedURLException e) {
						Logger.getLogger(getClass().getName()).log(Level.INFO, "Can not get URL for file, falling back to default classloader.", e);
					}
				}
				try {
					// The class is loaded without being initialised, which happens at first
					// instantiation. A class that cannot be found leaves the id out, and a
					// repeated id overwrites the earlier entry.
					checkerClasses.put(attrs_.getValue("id"), Class.forName(attrs_.getValue("class"), false, classLoader));
				} catch (ClassNotFoundException e) { }
			}
		} // startElement
		
	} // CheckerFactoryHandler
	
} // StructureCheckerFactory
