package de.cyreno.android.libs.clientbackend.app_tasks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With the app version start you can assign code to be run for a specific range of starts of the current app version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppVersionStarts {

    /**
     * Minimum number of starts a version has.
     * -1 means an open bound, so min=1 and max=2 for example would only execute the first and second start of every Version.
     * WARNING: A value of zero or less is not advised since it might result in unwanted repetition.
     */
    int min() default -1;

    /**
     * Maximum number of starts a version has.
     * -1 means an open bound, so min=1 and max=2 for example would only execute the first and second start of every Version.
     */
    int max() default -1;

    /**
     * Use for executing each n-th start within min-max;
     * WARNING: A value of zero or less is not advised since it might result in unwanted repetition.
     */
    int each() default 1;
}
