package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.FixerPriorityComparator;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Szöveges akció-leírásból (nem XML-ből) állítja elő az ellenőrzők listáját
 * és a hibatípusokhoz tartozó alapértelmezett javítókat. Az egyes elemeket
 * ".." választja el, a javító "->" után adható meg, a paraméterek ":"
 * után "kulcs=érték" alakban.
 */
public class ActionStringBasedConfigurationReader implements
        ConfigurationReader {
    /**
     * Akciónév és ellenőrző osztálynév összerendelés.
     */
    private static Map checkerClassNames = new HashMap();
    /**
     * Akciónév és javító osztálynév összerendelés.
     */
    private static Map fixerClassNames = new HashMap();

    /**
     * Kept as given; each call to getCheckerList splits it again.
     */
    private final String actionString;
    private final StructureFixerFactory fixerFactory;

    /**
     * The factory's checkers and the fixer factory's fixers by priority, listed on the first
     * name that the tables do not know.
     */
    private List availableCheckers;
    private List fixersByPriority;

    /**
     * Keyed by error type, so a later fixer for the same error type replaces the earlier one,
     * including the abbreviated group default set in the constructor; the runner takes a "->"
     * fixer, keyed by the checker's error type, before the group alias default.
     */
    private final Map errorTypeDefaultFixers = new HashMap();

    /**
     * A megadott szöveg alapján a {@link #getCheckerList()} metódus állítja
     * elő az ellenőrzők listáját.
     *
     * @param actionString ellenőrzők és hozzájuk tartozó javító műveletek
     */
    public ActionStringBasedConfigurationReader(final String actionString) {
        this.actionString = actionString;
        this.fixerFactory = new StructureFixerFactory();
        // Defaults come before any parsing, so an action string can still override them through
        // "->".
        errorTypeDefaultFixers.put(StructureCheckerErrorType.ABBREVIATED_GROUP,
                fixerFactory.getFixer("ContractGroupFixer"));
        // Only group aliases: an atom alias (ALIAS_ATOM) goes to its registered fixer.
        errorTypeDefaultFixers.put(StructureCheckerErrorType.ALIAS_GROUP,
                fixerFactory.getFixer("ConvertAliasToGroupFixer"));
    }
    
    /**
     * @return az akció-szövegből értelmezett ellenőrzők listája
     */
    public List getCheckerList() {
        // A new list is built on every call, but errorTypeDefaultFixers keeps whatever earlier
        // calls put into it.
        List checkers = new ArrayList();
        final StructureCheckerFactory factory = new StructureCheckerFactory();
        availableCheckers = null;
        // The split regex is two literal dots. For example, "alias->aliastoatom..isotope" gives
        // "alias->aliastoatom" and "isotope". An empty action string gives one empty entry, which
        // matches no checker.
        for (String checkerAction : actionString.split("\\.\\.")) {
            StructureChecker checker = null;
            String fixerAction = null;
            // Only the first "->" splits the entry. Everything after it, including any further
            // "->", becomes the fixer name.
            final int arrowIdx = checkerAction.indexOf("->");
            if (arrowIdx != -1) {
                fixerAction = checkerAction.substring(arrowIdx + 2);
                checkerAction = checkerAction.substring(0, arrowIdx);
            }
            final int idx = checkerAction.indexOf(":");
            if (idx == -1) {
                // Lookup is case-insensitive because the map keys are lower case. An unknown name
                // is skipped silently and adds no checker.
                final String className = getCheckerClassName(checkerAction, factory);
                if (className != null) {
                    checker = factory.getChecker(className, new HashMap());
                    checkers.add(checker);
                }
            } else {
                final String prefix = checkerAction.substring(0, idx);
                final String className = getCheckerClassName(prefix, factory);
                if (className != null) {
                    // Parameters follow the first ":" and are themselves separated by ":". For
                    // example, "bondlength:a=1:b=2" gives {a=1, b=2}.
                    final String[] args = checkerAction.substring(idx + 1).split(":");
                    final Map prop = new HashMap();
                    for (String param : args) {
                        // Only the first "=" splits a parameter, so a value may itself contain
                        // "=".
                        final int eqIdx = param.indexOf("=");
                        prop.put(param.substring(0, eqIdx), param.substring(eqIdx + 1));
                    }
                    checker = factory.getChecker(className, prop);
                    checkers.add(checker);
                }
            }
            // A fixer is registered only when its checker name was recognised, so its error type
            // is known. An unknown fixer name is ignored.
            if (fixerAction != null) {
                if (checker != null) {
                    if (fixerClassNames.containsKey(fixerAction.toLowerCase())) {
                        errorTypeDefaultFixers.put(checker.getErrorType(), fixerFactory
                                .getFixer((String) fixerClassNames.get(fixerAction.toLowerCase())));
                    } else {
                        final StructureFixer fixer = getFixerByToken(fixerAction);
                        if (fixer != null) {
                            errorTypeDefaultFixers.put(checker.getErrorType(), fixer);
                        }
                    }
                }
            }
        }
        return checkers;
    }
    
    /**
     * Names in the table win; any other name is looked up, case-insensitively, among the action
     * string tokens of the factory's checkers (their @CheckerInfo). The factory's ids are the
     * checkers' simple class names.
     *
     * @return the id of the checker for the action name, or null if nothing knows the name
     */
    private String getCheckerClassName(final String action, final StructureCheckerFactory factory) {
        if (checkerClassNames.containsKey(action.toLowerCase())) {
            return (String) checkerClassNames.get(action.toLowerCase());
        }
        // The factory builds every checker to list them, so that is done once per list.
        if (availableCheckers == null) {
            availableCheckers = factory.getAvailableCheckers();
        }
        for (Object checker : availableCheckers) {
            for (String token : ((StructureChecker) checker).getDescriptor().getActionStringTokens()) {
                if (token.equalsIgnoreCase(action)) {
                    return checker.getClass().getSimpleName();
                }
            }
        }
        return null;
    }

    /**
     * Looks the name up, case-insensitively, among the action string tokens of the factory's
     * fixers (their @FixerInfo); of fixers sharing a token the one of highest priority is taken.
     *
     * @return the fixer, or null if no fixer has the token
     */
    private StructureFixer getFixerByToken(final String action) {
        if (fixersByPriority == null) {
            fixersByPriority = new ArrayList(fixerFactory.getFixers());
            Collections.sort(fixersByPriority, new FixerPriorityComparator());
        }
        for (Object fixer : fixersByPriority) {
            for (String token : ((StructureFixer) fixer).getDescriptor().getActionStringTokens()) {
                if (token.equalsIgnoreCase(action)) {
                    return (StructureFixer) fixer;
                }
            }
        }
        return null;
    }

    /**
     * @return a hibatípusokhoz rendelt alapértelmezett javítók
     */
    public Map getErrorTypeDefaultFixerMap() {
        // Returns the live map, not a copy. It contains the "->" fixers only after getCheckerList
        // has been called.
        return errorTypeDefaultFixers;
    }

    static {
        // Keys must stay lower case because lookups lower-case the user's text first. Several keys
        // may point to the same checker class.
        checkerClassNames.put("abbrevgroup", "AbbreviatedGroupChecker");
        checkerClassNames.put("alias", "AliasChecker");
        checkerClassNames.put("aromaticity", "AromaticityErrorChecker");
        checkerClassNames.put("atommap", "AtomMapChecker");
        checkerClassNames.put("atomvalue", "AtomValueChecker");
        checkerClassNames.put("attacheddata", "AttachedDataChecker");
        checkerClassNames.put("bondangle", "BondAngleChecker");
        checkerClassNames.put("bondlength", "BondLengthChecker");
        checkerClassNames.put("chiralflag", "ChiralFlagChecker");
        checkerClassNames.put("crosseddoublebond", "CrossedDoubleBondChecker");
        checkerClassNames.put("covalentcounterion", "CovalentCounterIonChecker");
        checkerClassNames.put("coordsystem", "CoordinationSystemErrorChecker");
        checkerClassNames.put("doublebondstereo", "RingStrainErrorChecker");
        checkerClassNames.put("empty", "EmptyStructureChecker");
        checkerClassNames.put("explicith", "ExplicitHydrogenChecker");
        checkerClassNames.put("explicitlp", "ExplicitLonePairChecker");
        checkerClassNames.put("empty", "EmptyStructureChecker");
        checkerClassNames.put("isotope", "IsotopeChecker");
        checkerClassNames.put("missingatommap", "MissingAtomMapChecker");
        checkerClassNames.put("metallocene", "MetalloceneErrorChecker");
        checkerClassNames.put("multicenter", "MultiCenterChecker");
        checkerClassNames.put("multicomponent", "MultiComponentChecker");
        checkerClassNames.put("moleculecharge", "MoleculeChargeChecker");
        checkerClassNames.put("ocr", "OCRErrorChecker");
        checkerClassNames.put("overlappingatoms", "OverlappingAtomsChecker");
        checkerClassNames.put("overlappingbonds", "OverlappingBondsChecker");
        checkerClassNames.put("pseudoatom", "PseudoAtomChecker");
        checkerClassNames.put("queryatom", "QueryAtomChecker");
        checkerClassNames.put("querybond", "QueryBondChecker");
        checkerClassNames.put("radical", "RadicalChecker");
        checkerClassNames.put("rare", "RareElementChecker");
        checkerClassNames.put("reactionmap", "ReactionMapErrorChecker");
        checkerClassNames.put("reactionmaperror", "ReactionMapErrorChecker");
        checkerClassNames.put("ringstrainerror", "RingStrainErrorChecker");
        checkerClassNames.put("smallringerror", "RingStrainErrorChecker");
        checkerClassNames.put("solvent", "SolventChecker");
        checkerClassNames.put("staratom", "StarAtomChecker");
        checkerClassNames.put("3d", "ThreeDimensionChecker");
        checkerClassNames.put("valence", "ValenceErrorChecker");
        checkerClassNames.put("wedge", "WedgeErrorChecker");
        checkerClassNames.put("wigglydoublebond", "WigglyDoubleBondChecker");
        
        // Keys must be lower case, as with the checker names. Values are the class names given to
        // StructureFixerFactory.
        fixerClassNames.put("aliastoatom", "ConvertToAtomFixer");
        fixerClassNames.put("aliastocarbon", "ConvertToCarbonFixer");
        fixerClassNames.put("aliastogroup", "ConvertAliasToGroupFixer");
        fixerClassNames.put("clean", "CleanFixer");
        fixerClassNames.put("clearabsstereo", "AbsoluteStereoFixer");
        fixerClassNames.put("contractgroup", "ContractGroupFixer");
        fixerClassNames.put("converttocrosseddoublebond", "WigglyDoubleBondFixer");
        fixerClassNames.put("crosseddoublebond", "WigglyDoubleBondFixer");
        fixerClassNames.put("converttoionicform", "CovalentCounterionFixer");
        fixerClassNames.put("converttometalloceneform", "DistanceBasedMetalloceneFixer");
        fixerClassNames.put("converttoelementalform", "IsotopeFixer");
        fixerClassNames.put("crossedtowiggly", "CrossedDoubleBondFixer");
        fixerClassNames.put("dearomatize", "DearomatizeFixer");
        fixerClassNames.put("expandgroup", "ExpandGroupFixer");
        fixerClassNames.put("fixvalence", "ValenceFixer");
        fixerClassNames.put("mapmolecule", "MapMoleculeFixer");
        fixerClassNames.put("mapreaction", "MapReactionFixer");
        fixerClassNames.put("neutralize", "NeutralizeChargeFixer");
        fixerClassNames.put("pseudotogroup", "ConvertPseudoToGroupFixer");
        fixerClassNames.put("partialclean", "PartialCleanFixer");
        fixerClassNames.put("rearomatize", "RearomatizeFixer");
        fixerClassNames.put("removealias", "RemoveAliasFixer");
        fixerClassNames.put("removeatom", "RemoveAtomFixer");
        fixerClassNames.put("removeatommap", "RemoveAtomMapFixer");
        fixerClassNames.put("removeatomvalue", "RemoveAtomValueFixer");
        fixerClassNames.put("removeattacheddata", "RemoveAttachedDataFixer");
        fixerClassNames.put("removebond", "RemoveBondFixer");
        fixerClassNames.put("removeexplicith", "ExplicitHydrogenFixer");
        fixerClassNames.put("removeradical", "RemoveRadicalFixer");
        fixerClassNames.put("ungroup", "UngroupFixer");
        fixerClassNames.put("wedgeclean", "WedgeCleanFixer");
    }
}
