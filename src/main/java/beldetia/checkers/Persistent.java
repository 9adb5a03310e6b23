package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is saved into and read from the checker configuration. The field needs a
 * public getX or isX getter, and its value is written with toString().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistent {

    /**
     * Name of the configuration attribute; an empty alias means the field name is used.
     */
    String alias() default "";
}
