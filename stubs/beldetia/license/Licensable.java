/*
 * Replacement of the toolkit's licensing interface (outside code that can't be had): what the
 * project's checkers implement.
 */
package beldetia.license;

public interface Licensable {

    boolean isLicensed();

    void setLicenseEnvironment(String environment);
}
