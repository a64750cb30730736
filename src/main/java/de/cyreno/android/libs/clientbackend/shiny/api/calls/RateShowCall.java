/*
 * Rates a show at api/rating/show, sending the show model's id and the rating as text, so rating 3
 * gives "3".
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.HashMap;
import java.util.Map;

public class RateShowCall extends AbstractApiCall {

    private CFShowModel showModel;
    private int rating;

    public RateShowCall(CFShowModel showModel, int rating) {
        super();
        this.showModel = showModel;
        this.rating = rating;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The id is read from the model when params are built, not at construction.
        params.put("id", showModel.getData().getId());
        params.put("rating", String.valueOf(rating));
        return params;
    }

    @Override
    protected String getPath() {
        return "api/rating/show";
    }
}
