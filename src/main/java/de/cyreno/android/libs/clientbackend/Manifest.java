/*
 * Holds the push C2D_MESSAGE permission name as a string constant.
 */
package de.cyreno.android.libs.clientbackend;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.cyreno.android.libs.clientbackend.push.permission.C2D_MESSAGE";
    }
}
