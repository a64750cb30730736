/*
 * Models a Twitch stream looked up by this model's id, with the request path built from a host
 * string resource. A null stream in the data marks the channel as offline. That state decides
 * whether the preview image URL is built from the id or taken from the live stream data.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.TwitchStream;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

public class TwitchStreamModel extends AbstractCFDataModel<TwitchStream> {
    @Override
    public Class<TwitchStream> getDataClass() {
        return TwitchStream.class;
    }

    @Override
    protected void checkApiResponse(final ApiHttpResponse apiHttpResponse) throws ModelException {

    }

    @Override
    protected String getApiPath() {
        return CFApplication.getAppContext().getString(R.string.twitch_api_host) + "kraken/streams/" + getId();
    }

    @Override
    public int getTTL() {
        return 5*60*1000;
    }

    public boolean isOffline() {
        return getData().getStream() == null;
    }

    public String getLargePreviewImage()
    {
        // When offline, builds a 640x360 preview URL from the preview host resource and the id.
        if (isOffline()) {
            return String.format("%spreviews-ttv/live_user_%s-640x360.jpg", CFApplication.getAppContext().getString(R.string.twitch_preview_host), getId());
        } else {
            // When live, appends a ck value equal to currentTimeMillis divided by 120,000. For
            // example, 250,000 ms gives 2, so the URL changes every two minutes.
            return getData().getStream().preview.large + String.format("?ck=$1%d", System.currentTimeMillis() / (120 * 1000));
        }
    }
}
