/*
 * Declares the two map getters through which a registry obtains its fixer lookups.
 */
package beldetia.checkers.registry.configuration.reader;

import java.util.Map;

public interface ConfigurationReader {
	
	public Map getRegistryMap();
	
	public Map getExternalFixerMap();

}
