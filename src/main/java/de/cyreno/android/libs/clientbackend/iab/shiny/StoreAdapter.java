/*
 * Supplies the Base64 public licence key that purchase signatures are checked against.
 */
package de.cyreno.android.libs.clientbackend.iab.shiny;

public interface StoreAdapter {
    String getLicenceKey();
}
