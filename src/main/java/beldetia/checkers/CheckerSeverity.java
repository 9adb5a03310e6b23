package beldetia.checkers;

/**
 * Severity of the problems a structure checker reports.
 */
public enum CheckerSeverity {

    /**
     * The structure is wrong and should not be accepted as it is.
     */
    ERROR,

    /**
     * The structure is suspicious but can still be valid.
     */
    WARNING
}
