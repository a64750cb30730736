package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;

/**
 * Publisher entries from api/list/Publishers. Holds either a fetched list or a single publisher
 * passed in directly.
 */
public class CFPublisherModel extends AbstractCFDataModelUsingList<CFPublisher> {

    /** Use this constructor if you want to model a list of publishers */
    public CFPublisherModel() {
    }

    /** Use this constructor if you only want to model one publisher (like if you got one by push) */
    public CFPublisherModel(CFPublisher data) {
        super(data);
    }

    @Override
    public Class<CFPublisher> getDataClass() {
        return CFPublisher.class;
    }

    @Override
    protected String getApiPath() { return "api/list/Publishers"; }

    @Override
    public int getTTL() {
        return 5*60*1000;
    }

    public boolean hasTwitchId() {
        String twitchId = getData().getTwitch_id();
        // A null id and an empty id both count as having no Twitch id.
        return twitchId != null && !twitchId.isEmpty();
    }
}
