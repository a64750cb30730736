/*
 * Live stream model that sends access_level "iap" instead of "open".
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

public class CFLiveStreamModelWithIAP
    extends CFLiveStreamModel
{
    @Override
    protected String getAccessLevel() {
        return "iap";
    }
}
