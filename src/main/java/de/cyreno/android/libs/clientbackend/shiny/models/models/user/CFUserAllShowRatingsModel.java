/*
 * All show ratings of a user, requested without a limit parameter and cached with a TTL of 600000.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

public class CFUserAllShowRatingsModel extends AbstractUserShowRatingsModel {

    @Override
    public int getTTL() {
        return 600000;
    }
}
