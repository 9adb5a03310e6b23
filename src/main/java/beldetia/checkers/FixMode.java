package beldetia.checkers;

/**
 * Tells what a runner may do with the results of a checker in fix mode.
 */
public enum FixMode {

    /**
     * The user is asked before fixing. Batch runs have nobody to ask, so the command line tool
     * turns this into FIX.
     */
    ASK,

    /**
     * The results are fixed automatically.
     */
    FIX
}
