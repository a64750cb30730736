package de.cyreno.android.libs.clientbackend.app_tasks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use app-version to specify tasks that should run once each app version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppVersion {

    /**
     * -1 means an open bound, so min=1 and max=2 for example would only execute when
     * changing to a version from 1 to 2.
     */
    int min() default -1;

    /**
     * -1 means an open bound, so min=1 and max=2 for example would only execute when
     * changing to a version from 1 to 2.
     */
    int max() default -1;
}
