/*
 * Requires a channel: reads the string under "channel_id" from params and fetches that
 * CFChannelModel through the shared cache, rejecting when it is absent.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

public class ChannelRequirement extends CachableRequirement<CFChannelModel> {
    @Override
    protected Class<CFChannelModel> getCachableClass() {
        return CFChannelModel.class;
    }


    @Override
    protected String getIdKey() {
        return "channel_id";
    }


}
