package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a structure fixer class; read at runtime by {@link StructureFixerDescriptor}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {

    /**
     * Name of the fixer, shown in the user interface.
     */
    String name();

    /**
     * Short description of the fixer.
     */
    String description();

    /**
     * Action string token(s) of the fixer; more tokens are separated by ",".
     */
    String actionStringToken();

    /**
     * Priority of the fixer; fixers of the same error type are tried in decreasing priority.
     */
    int priority() default StructureFixerDescriptor.DEFAULT_PRIORITY;
}
