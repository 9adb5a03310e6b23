/*
 * Replacement of the toolkit's licence exception (outside code that can't be had).
 */
package beldetia.license;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}
