package beldetia.checkers.registry.configuration.reader;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.FixerPriorityComparator;
import beldetia.fixers.Fixes;
import beldetia.fixers.FixesExternal;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultConfigurationReader implements ConfigurationReader {
	
	Map registryMap;
	
	Map externalFixerMap;
	
	List fixers;
	
	/**
	 * Default constructor
	 */
	public DefaultConfigurationReader() {
		// Uses a default fixer factory; fixers are fetched once here, so later factory changes are
		// not picked up.
		this(new StructureFixerFactory());
	}
	
	/**
	 * Constructor with an explicitly defined fixer factory which creates the fixers which
	 * going to use in the fixer registry
	 * @param factory instance of the {@link StructureFixerFactory}
	 */
	public DefaultConfigurationReader(StructureFixerFactory factory) {
		fixers = factory.getFixers();
	}

	/**
	 * <p>
	 * Based on the fixers from the fixer factory the structure fixer
     * registry based on the fixes annotation declared in the fixers.
     * The registry contains in lists the fixers which able
     * to fix the same kind of structure problem.
     * </p> 
     * <p>
     * Only the fixers with determined problem type could participate 
     * in registry creation.
     * </p>
     * @return the new structure fixer registry
	 * @see {@link CheckerFixerRegistry}
	 * @see {@link Fixes}
	 */
	@Override
	public Map getRegistryMap() {
		
		if (registryMap==null) {
			// Built once and cached; every call after the first returns this same map instance, so
			// callers that mutate it change it for all users.
			registryMap = new HashMap();
			// Must run before the loop: it puts an empty list under every
			// StructureCheckerErrorType, so the get below never returns null and types without
			// fixers still map to an empty list.
			initRegistryLists();
	        List<StructureFixer> loadedFixers = fixers;
	        for (StructureFixer fixer : loadedFixers) {
	        	
	            Fixes fixersAnnotation = fixer.getClass().getAnnotation(Fixes.class);
	            if (fixersAnnotation==null) {
	            	// ignore unspecified fixer
	            	continue;
	            }
				// A fixer listing several types is added to each of their lists, so one instance
				// can appear under many keys.
				for (StructureCheckerErrorType type : fixersAnnotation.value()) {
	                List fixerList = (List)registryMap.get(type);
	                fixerList.add(fixer);
	            }
	
	        }
	        
	        // Sorting after all fixers are added keeps each list in priority order regardless of
	        // factory order.
	        FixerPriorityComparator comparator = new FixerPriorityComparator();
	        
			for (StructureCheckerErrorType type : (Set<StructureCheckerErrorType>) registryMap.keySet()) {
				// ordering the fixer lists in registry
	            Collections.sort((List)registryMap.get(type), comparator);
	        }
		}
		
		return registryMap;
	}

	/**
	 * Initilize the predefined fixer lists in the map of the registry
	 * according to the error types.
	 */
	private void initRegistryLists() {
		// Only fills an existing map; called before registryMap is assigned, it does nothing.
		if (registryMap!=null) {
			StructureCheckerErrorType[] types = StructureCheckerErrorType.values();
			for (StructureCheckerErrorType type : types) {
				registryMap.put(type, new ArrayList());
			}
		}
	}

	@Override
	public Map getExternalFixerMap() {
		
		// Unlike the registry map, only strings named in some FixesExternal annotation get an
		// entry, so lookups of other keys return null here.
		if (externalFixerMap==null) {
			externalFixerMap = new HashMap();
			
	        List<StructureFixer> fixerList = fixers;
	        for (StructureFixer fixer : fixerList) {
	        	
	            FixesExternal fixersAnnotation = fixer.getClass().getAnnotation(FixesExternal.class);
	            if (fixersAnnotation==null) {
	            	// ignore fixers without externally defined fixes values
	            	continue;
	            }
				for (String type : fixersAnnotation.value()) {
					// The first fixer for a string creates its list; later ones append, so no key
					// ever maps to an empty list at this point.
					if (!externalFixerMap.containsKey(type)) {
						List list = new ArrayList();
						list.add(fixer);
						externalFixerMap.put(type, list);
					} else {
	                   List typeFixers = (List)externalFixerMap.get(type);
	                   typeFixers.add(fixer);
					}
	            }
	
	        }
			
	        FixerPriorityComparator comparator = new FixerPriorityComparator();
	        
			for (String type : (Set<String>) externalFixerMap.keySet()) {
				// ordering the fixer lists in the external fixer registry
	            Collections.sort((List)externalFixerMap.get(type), comparator);
	        }
	        
		}
		
		return externalFixerMap;
	}

}
