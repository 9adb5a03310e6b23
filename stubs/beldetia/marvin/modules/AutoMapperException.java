/*
 * Replacement of the toolkit's reaction mapping exception (outside code that can't be had).
 */
package beldetia.marvin.modules;

public class AutoMapperException extends Exception {

    public AutoMapperException(String message) {
        super(message);
    }
}
