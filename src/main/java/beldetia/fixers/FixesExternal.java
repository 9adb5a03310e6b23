package beldetia.fixers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotáció, mely szöveges formában adja meg, hogy a javító mely hibákat
 * javítja.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FixesExternal {
    /**
     * Kept at runtime; the values are free text rather than enum constants.
     */
    String[] value();
}
