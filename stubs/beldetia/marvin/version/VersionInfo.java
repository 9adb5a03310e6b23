/*
 * Replacement of the toolkit's version information (outside code that can't be had).
 */
package beldetia.marvin.version;

public final class VersionInfo {

    /**
     * A fixed value in this stub, unlike the toolkit's own class, which holds the major version of
     * the toolkit in use.
     */
    public static final String MARVIN_MAJOR_VERSION = "1.0";

    private VersionInfo() {
    }
}
