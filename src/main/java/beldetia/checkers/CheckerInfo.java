package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a structure checker class. Read at runtime by {@link StructureCheckerDescriptor};
 * every element has a default, so a checker gives only what it needs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {

    /**
     * Name of the checker, shown in the user interface and in reports.
     */
    String name() default StructureCheckerDescriptor.DEFAULT_NAME;

    /**
     * Name of the checker in menus.
     */
    String localMenuName() default StructureCheckerDescriptor.DEFAULT_NAME;

    /**
     * Short description, e.g. for tooltips.
     */
    String description() default StructureCheckerDescriptor.DEFAULT_DESCRIPTION;

    /**
     * Message of a result with no problem.
     */
    String noErrorMessage() default StructureCheckerDescriptor.DEFAULT_NO_ERROR_MESSAGE;

    /**
     * Message following the count when one problem was found, e.g. "1 error found".
     */
    String oneErrorMessage() default StructureCheckerDescriptor.DEFAULT_ONE_ERROR_MESSAGE;

    /**
     * Message following the count when more problems were found, e.g. "3 errors found".
     */
    String moreErrorMessage() default StructureCheckerDescriptor.DEFAULT_MORE_ERROR_MESSAGE;

    /**
     * Action string token(s) of the checker; more tokens are separated by ",".
     */
    String actionStringToken() default "";

    /**
     * Longer help text, may contain HTML.
     */
    String helpText() default "";

    /**
     * Class name of the editor of the checker's settings; empty if the checker has no editor.
     */
    String editorClassName() default "";

    /**
     * Class path resource of the icon; empty if the checker has no icon.
     */
    String iconPath() default "";

    /**
     * Severity of the problems found by the checker.
     */
    CheckerSeverity severity() default CheckerSeverity.WARNING;
}
