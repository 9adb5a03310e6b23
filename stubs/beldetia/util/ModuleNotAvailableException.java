/*
 * Replacement of the toolkit's missing-module exception (outside code that can't be had).
 */
package beldetia.util;

public class ModuleNotAvailableException extends Exception {

    public ModuleNotAvailableException(String message) {
        super(message);
    }
}
