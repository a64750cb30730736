package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFVideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Video entries from api/list/YoutubeVideos. A single entry can be looked up by its id.
 */
public class CFVideoModel extends AbstractCFDataModelUsingList<CFVideo> {

    /** Use this constructor if you want to model a list of videos */
    public CFVideoModel() {
    }

    /** Use this constructor if you only want to model one video (like if you got one by push) */
    public CFVideoModel(CFVideo data) {
        super(data);
    }

    @Override
    public Class<CFVideo> getDataClass() {
        return CFVideo.class;
    }

    @Override
    protected String getApiPath() { return "api/list/YoutubeVideos"; }

    @Override
    protected Map<String, String> getApiParams() {
        final Map<String, String> map = new HashMap<>();
        // Sends the id as a one-element list, e.g. id 17 becomes "[17]".
        map.put("ids", String.format("[%s]", getId()));
        return map;
    }

    @Override
    public int getTTL() {
        return 5*60*1000;
    }
}
