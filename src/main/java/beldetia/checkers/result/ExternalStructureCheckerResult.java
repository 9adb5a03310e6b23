package beldetia.checkers.result;

/**
 * Result of a checker that is not part of this package. Its error type is
 * {@link beldetia.checkers.StructureCheckerErrorType#EXTERNAL}, and the error code tells the
 * external errors apart, so that fixers can be looked up by it.
 */
public interface ExternalStructureCheckerResult extends StructureCheckerResult {

    /**
     * Returns the code of the error, used to find the external fixers of the result.
     * @return the error code
     */
    String getErrorCode();
}
