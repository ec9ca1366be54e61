/*
 * Method annotation kept at run time, so reflection can read it; it carries the database version
 * that a step starts from.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a database upgrade step of DbUpgradeHandler with the version it upgrades from. The step
 * takes one SQLiteDatabase argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpgradeVersion {
    /**
     * The version that the tagged step upgrades from.
     */
    int version();
}
