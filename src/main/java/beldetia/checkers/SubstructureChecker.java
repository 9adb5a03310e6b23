/*
 * Reports where a molecule contains a SMARTS-defined pattern. setReactionSmarts parses the pattern
 * once into a cached query molecule and hands it to a searcher that is created lazily and shared.
 * For a reaction pattern, the query is the fused reactants. Each check1 call points that searcher
 * at the target and collects every match. The constructors call getSearcher first, so a missing
 * search module is known before any pattern is set. Whether the last parsed pattern was a reaction
 * decides which error type getErrorType reports.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.ModuleNotAvailableException;
import beldetia.util.search.MolSearcher;
import beldetia.util.search.MolSearcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Detects specified substructure
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Substructure Checker"
        ,localMenuName = "Substructure"
                ,description = "Detects specified substructure"
                ,noErrorMessage = "No substructure found"
                ,oneErrorMessage = "substructure found"
                ,moreErrorMessage = "substructures found"
                ,editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.SubstructureCheckerEditor"
    ,helpText = "Checker detects SMARTS defined substructures. Checkers can be set individually"
    ,actionStringToken = "substructure"
)
public class SubstructureChecker extends AbstractStructureChecker {
    /**
     * The persistence constructor accepts this key and its all-lowercase twin below.
     */
    private static final String PROPERTY_KEY_REACTION_SMARTS = "reactionSmarts";
    private static final String PROPERTY_KEY_REACTION_SMARTS_LOWCASE = "reactionsmarts";
    
    /** reusable search instance */
    private MolSearcher search = null;

    /** cached query molecule */
    private Molecule query = null;

    /**
     * reaction smarts
     */
    @Persistent(alias = PROPERTY_KEY_REACTION_SMARTS)
    private String reactionSmarts = null;
    
    /** flag indicating if given reaction smarts contains ('>>') mark  */
    private boolean couldBeFixed = true;

    /** flag indicating reaction smarts is valid or not */
    private boolean validSmarts = false;

    /** indicate if checker is available or not */
    private boolean isAvailable = true;
    
    private static final Logger LOGGER = Logger.getLogger(SubstructureChecker.class.getName());

    /**
     * Default constructor, initializes the search instance.
     */
    public SubstructureChecker() {
        // The error type given here is only the default; getErrorType picks between the fixable
        // and non-fixable types from couldBeFixed.
        super(StructureCheckerErrorType.SUBSTRUCTURE);
        // Called eagerly so that availability and the description suffix are settled at
        // construction.
        getSearcher();
    }
    
    /**
     * Constructor to use by the persistence mechanism.
     * @param properties properties to use
     */
    public SubstructureChecker(Map properties) {
        this();
        if (properties.containsKey(PROPERTY_KEY_REACTION_SMARTS)) {
            try {
                // If the stored pattern fails to parse, the raw text is still kept so
                // getReactionSmarts returns it, while validSmarts stays false and isValid reports
                // false.
                this.setReactionSmarts((String)properties.get(PROPERTY_KEY_REACTION_SMARTS));
            } catch (MolFormatException e) {
                this.reactionSmarts = (String) properties.get(PROPERTY_KEY_REACTION_SMARTS);
                validSmarts = false;
            }
        }
        // This block runs after the camel-case one, so when both keys are present the lowercase
        // value is the one that remains.
        if (properties.containsKey(PROPERTY_KEY_REACTION_SMARTS_LOWCASE)) {
            try {
                this.setReactionSmarts((String)properties.get(PROPERTY_KEY_REACTION_SMARTS_LOWCASE));
            } catch (MolFormatException e) {
                this.reactionSmarts = (String) properties.get(PROPERTY_KEY_REACTION_SMARTS_LOWCASE);
                validSmarts = false;
            }
        }
    }
    
    /**
     * Constructor using smarts.
     * @param smarts smarts
     * @throws ModuleNotAvailableException if JChem is not available
     * @throws MolFormatException if there is an error with the smarts string
     */
    public SubstructureChecker(String smarts) throws ModuleNotAvailableException, MolFormatException {
        this();
        setReactionSmarts(smarts);
    }
    
    /**
     * Get the smarts string of this checker.
     * @return smarts string
     */
    public String getReactionSmarts() {
        return reactionSmarts;
    }
    
    /**
     * Set the smarts string of this checker.
     * @param reactionSmarts smarts string
     * @throws MolFormatException if the smarts string has an error
     */
    public void setReactionSmarts(String reactionSmarts) throws MolFormatException {
        // Snapshot taken before any change, so the VALID event in the finally block compares the
        // before and after states.
        boolean wasValid = this.isValid();
        try {
            // An empty string only clears validSmarts. The previous query, searcher query and
            // stored string are kept.
            if(!"".equals(reactionSmarts)) {
                Molecule molecule = MolImporter.importMol(reactionSmarts, "smarts");
                // A null reaction means the pattern is a plain query, whose matches are reported
                // with the non-fixable error type.
                RxnMolecule reaction = RxnMolecule.getReaction(molecule);
                if (reaction == null) {
                    query = molecule;
                    getSearcher().setQuery(query);
                    couldBeFixed = false;
                } else {
                    // Reactants are cloned and fused into one query and products are ignored. For
                    // example, "A.B>>C" becomes a single query holding A and B.
                    Molecule[] components = reaction.getReactants();
                    Molecule result = components[0].cloneMolecule();
                    for (int i = 1; i < components.length; i++) {
                        result.fuse(components[i].cloneMolecule());
                    }
                    query = result;
                    getSearcher().setQuery(query);
                    couldBeFixed = true;
                }
                // The stored string changes only after parsing and setQuery succeed, so a failed
                // parse leaves the old pattern in place.
                final String oldPattern = getReactionSmarts();
                this.reactionSmarts = reactionSmarts;
                propertyChangeSupport.firePropertyChange(PROPERTY_KEY_REACTION_SMARTS, oldPattern, reactionSmarts);
                validSmarts = true;
            } else {
                validSmarts = false;
            }
        } catch (MolFormatException ex) {
            // The checker is marked invalid before the exception is rethrown to the caller.
            validSmarts = false;
            throw ex;
        } finally {
            // Fires on success, on empty input and on failure alike. PropertyChangeSupport sends
            // nothing when the old and new values are equal.
            propertyChangeSupport.firePropertyChange("VALID", wasValid, isValid());
        }
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        if (couldBeFixed) {
            return StructureCheckerErrorType.SUBSTRUCTURE;
        } else {
            return StructureCheckerErrorType.SUBSTRUCTURE_NOFIX;
        }
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // The query stays null until a non-empty pattern has parsed, so the checker reports
        // nothing until then.
        if (query == null) {
            return null;
        }

        search.setTarget(mol);
        final List atoms = new ArrayList();
        final ArrayList mappings = new ArrayList();
        try {
            int[] hits;
            // Each hit array holds target atom indices, and the loop runs until the searcher
            // returns null.
            while((hits = search.findNext()) != null) {
                mappings.add(hits);
                // An atom matched by several mappings is added once per mapping.
                for (int hit : hits) {
                    // Negative entries are skipped, so they add no atom.
                    if (hit >= 0) {
                        atoms.add(mol.getAtom(hit));
                    }
                }
            }
        } catch (Exception ex) {
            // Any search exception is logged and yields no result, the same as finding no match.
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.log(Level.WARNING, "Substructure checker: error during substructure search.", ex);
            }
            return null;
        }

        if (mappings.isEmpty()) {
            return null;
        }

        // The count passed to the message is the number of mappings. The bond list is empty and
        // the pattern text travels with the result.
        return new SubstructureCheckerResult(this, atoms, new ArrayList(), getErrorType(), mol, getErrorDescription(mappings.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), mappings, reactionSmarts);
    }
    
    /**
     * Create the lazy initialized variables of the checker.
     * @return search instance to use 
     */
    private MolSearcher getSearcher() {
        // Because the field is set here, the fallback and the description suffix happen at most
        // once per instance.
        if (search == null) {
            try {
                search = MolSearcherFactory.createStandardizedMolSearch();
            } catch (ModuleNotAvailableException ex) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.warning("Substructure checker cannot be initialized. JChem module is not available.");
                }
                // fake
                search = new MolSearcher() {

                    @Override
                    public void setTarget(Molecule mol) {
                    }

                    @Override
                    public void setQuery(Molecule query) {
                    }

                    @Override
                    public int[] findNext() throws Exception {
                        return null;
                    }
                    
                };
                setDescription(getDescription() + " [Requires JChem]");
                isAvailable = false;
            } 
        }
        return search;
    }
    
    @Override
    public boolean isValid() {
        // A null custom name is accepted, but an empty one makes the checker invalid.
        return validSmarts &&
                (getDescriptor().getCustomName() == null ||
                getDescriptor().getCustomName().length() > 0) &&
                super.isValid();
    }

    @Override
    public boolean isAvailable() {
        return isAvailable && super.isAvailable();
    }
}
