/*
 * Holds one user's show ratings, parsed from the JSON array at api/rating/shows/user. The data
 * keeps three views in step: a map from show id to mark, a list of rated show ids, and the list of
 * ratings. addRating updates all three and notifies listeners, while isShowRated reads only the
 * map.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.data.CFShowRating;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserShowRatings;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public abstract class AbstractUserShowRatingsModel extends AbstractCFUserModule<CFUserShowRatings> {
    
    @Override
    public Class<CFUserShowRatings> getDataClass() {
        return CFUserShowRatings.class;
    }

    @Override
    protected CFUserShowRatings parseDataFromJson(JsonNode node) {
        CFUserShowRatings user_ratings = new CFUserShowRatings();
        List<CFShowRating> ratings = JSONUtils.parseJsonArray(node, CFShowRating.class);
        
        user_ratings.setRatings(ratings);
        
        return user_ratings;
    }
    
    @Override
    protected String getApiPath() {
        return "api/rating/shows/user";
    }
    
    public boolean isShowRated(CFShow show) {
        // Only the id map is consulted, so a show counts as rated once addRating or the data class
        // has put its id in that map.
        return getData().getShowIdRatingMap().containsKey(show.getId());
    }
    
    public void addRating(CFShowRating rating) {
        // The map entry is overwritten first, so a re-rated show ends up with the new mark.
        getData().getShowIdRatingMap().put(rating.getShow_id(), rating.getMark());
        if (getData().getRatedShowIds().contains(rating.getShow_id())) {
            // For a show id already listed, remove(rating) drops an existing entry only if it
            // equals the new rating by CFShowRating.equals, and then the new rating is appended.
            getData().getRatings().remove(rating);
        } else {
            getData().getRatedShowIds().add(rating.getShow_id());
        }
        getData().getRatings().add(rating);

        // Listeners are told about the change only after all three views have been updated.
        notifyDataUpdate();
    }
}
