/*
 * Replacement of the toolkit's user configuration folder access (outside code that can't be had):
 * files live in the folder named by the system property "beldetia.configdir", or in ~/.beldetia.
 */
package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class DotfileUtil {

    private DotfileUtil() {
    }

    public static File getDotFile(String name) {
        String dir = System.getProperty("beldetia.configdir");
        if (dir == null) {
            dir = System.getProperty("user.home") + File.separator + ".beldetia";
        }
        return new File(dir, name);
    }

    public static InputStream open(String name) throws FileNotFoundException {
        return new FileInputStream(getDotFile(name));
    }
}
