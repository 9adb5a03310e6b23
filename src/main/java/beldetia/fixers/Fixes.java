package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotáció, mely megadja, hogy a javító mely hibatípusokat javítja.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Fixes {
    /**
     * Kept at runtime so fixers can be matched to error types by reflection.
     */
    StructureCheckerErrorType[] value();
}
