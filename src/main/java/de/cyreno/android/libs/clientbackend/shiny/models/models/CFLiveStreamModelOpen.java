/*
 * Live stream model that sends access_level "open", the same value as the base class.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

public class CFLiveStreamModelOpen
    extends CFLiveStreamModel
{
    @Override
    protected String getAccessLevel() {
        return "open";
    }
}
