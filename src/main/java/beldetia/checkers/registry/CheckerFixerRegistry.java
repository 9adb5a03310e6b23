package beldetia.checkers.registry;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.configuration.reader.ConfigurationReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Structure fixer registry based on <code>fixes</code> and <code>fixesExternal</code>
 * annotation declared in fixer classes implementing <code>StructureFixer</code>. This values
 * are used to build up a map based on <code>StructureCheckerErrorType</code>. The key element
 * of the map is the <code>StructureCheckerErrorType</code> as key and a list of structure
 * fixers as value. The fixer list is order by the
 * {@link FixerPriorityComparator}.
 * </p>
 */
public class CheckerFixerRegistry {

    /**
     * Loaded from the reader on the first getFixer call and kept for the life of this registry;
     * later reader changes are not seen.
     */
    private Map registry = null;

    private Map externalRegistry = null;

    private final ConfigurationReader reader;


    public CheckerFixerRegistry(ConfigurationReader reader) {
        this.reader = reader;
    }


    /**
     * Returns the fixer list for the error type, or null if the reader's map has no entry for that
     * key.
     */
    public List getFixer(StructureCheckerErrorType key) {
        if (registry==null) {
            registry = this.reader.getRegistryMap();
        }
        return (List)registry.get(key);
    }


    /**
     * Never returns null: an unknown key gets a new empty list, which is stored back into the
     * reader's map so later calls return the same list.
     */
    public List getExternalFixer(String key) {
    	if (externalRegistry==null) {
    		externalRegistry = this.reader.getExternalFixerMap();
    	}
        List list = (List)externalRegistry.get(key);
        if (list==null) {
        	list = new ArrayList();
        	externalRegistry.put(key, list);
        }
        return list;
    }

}
