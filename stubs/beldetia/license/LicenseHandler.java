/*
 * Stand-in for the toolkit's licence handler (outside code that can't be had). No licence key,
 * file, setting or date can be installed here: every product is unlicensed and every check
 * refuses.
 */
package beldetia.license;

public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public boolean isLicensed(String product) {
        return false;
    }

    public void checkLicense(String product) throws LicenseException {
        throw new LicenseException("No valid license found for \"" + product + "\"");
    }
}
