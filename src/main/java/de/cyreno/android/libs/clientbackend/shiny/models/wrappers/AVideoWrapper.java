/*
 * Turns an API response holding a video list and page numbers into video models, and stores the
 * same shape as JSON for the database cache. The base class's revive flow calls handleApiResponse,
 * which records the page numbers and builds one CFVideoModel per parsed CFVideo, in order.
 * serializeForDatabase rebuilds a JSONStructure from the stored models and page fields, and
 * deserializeFromDatabase parses that string back. Both directions depend on JSONStructure, so a
 * change to it affects responses and cached strings alike. Subclasses supply the API path.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFVideo;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class AVideoWrapper extends AbstractCFDataWrapper<CFVideoModel>{

    /**
     * Mirrors the JSON body: a "pages" object with current and total, and a "videos" array. It is
     * used both for API responses and for the cached string.
     */
    public static class JSONStructure {
        
        public static class Pages {
            public int current;
            public int total;
        }
        
        public Pages pages;
        public List<CFVideo> videos;
    }
    
    protected int currentPage;
    protected int totalPages;
    

    @Override
    protected List<CFVideoModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
        JsonNode json_response = response.getContent();
        JSONStructure struct = JSONUtils.parseJsonObject(json_response, JSONStructure.class);
        // The page fields change only when the response carries "pages"; otherwise the values from
        // an earlier load stay.
        if (struct.pages != null) {
            this.totalPages = struct.pages.total;
            this.currentPage = struct.pages.current;
        }
        return createVideoList(struct);
    }
    
    private List<CFVideoModel> createVideoList(JSONStructure data) {
        List<CFVideoModel> videos = new ArrayList<CFVideoModel>();
        // Keeps the order of the parsed videos, with one model per entry.
        for (CFVideo video : data.videos) {
            videos.add(new CFVideoModel(video));
        }
        return videos;
    }

    @Override
    public int getTTL() {
        return 300000;
    }
    
    /**
     * Returns the models stored in this class
     * @return
     */
    public List<CFVideoModel> getVideos() {
        // Returns the base class's list itself rather than a copy, so changes made by callers also
        // change what serializeForDatabase writes.
        return model_reference_list;
    }
    
    /**
     * Returns the amount of pages that are available for this request
     * @return
     */
    public int getTotalPages() {
        return totalPages;
    }


    @Override
    public String serializeForDatabase() {
        ObjectMapper mapper = new ObjectMapper();
        List<CFVideo> data = new ArrayList<CFVideo>();
        for (CFVideoModel video : model_reference_list) {
            data.add(video.getData());
        }
        JSONStructure structure = new JSONStructure();
        structure.videos = data;
        structure.pages = new JSONStructure.Pages();
        structure.pages.current = currentPage;
        structure.pages.total = totalPages;

        // If writing fails, the IOException is swallowed and an empty string is returned.
        String s = "";
        try {
            s = mapper.writeValueAsString(structure);
        } catch (IOException e) {
        }
        return s;
    }

    @Override
    public void deserializeFromDatabase(String serialized_object) {
        // serializeForDatabase always writes a pages object, and this method reads it back without
        // checking for its absence.
        JSONStructure struct = JSONUtils.parseJsonObject(serialized_object, JSONStructure.class);
        model_reference_list = createVideoList(struct);
        this.totalPages = struct.pages.total;
        this.currentPage = struct.pages.current;
    }

}
