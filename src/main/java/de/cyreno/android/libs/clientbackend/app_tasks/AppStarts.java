package de.cyreno.android.libs.clientbackend.app_tasks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * use starts to bind tasks to specific app-starts without accounting for app-
 * versions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppStarts {

    /**
     * Minimum starts.
     */
    int min() default -1;

    /**
     * Maximum starts.
     */
    int max() default -1;

    /**
     * Run each n-th iteration.
     */
    int each() default 1;
}
