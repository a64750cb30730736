/*
 * Keeps a user's show ratings plus two lookup views derived from them: the rated show ids and a
 * map from show id to mark. The views are rebuilt only in setRatings, so editing the list returned
 * by getRatings leaves them stale.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFUserShowRatings extends AbstractCFUserDataModule {

    private List<CFShowRating> ratings = new ArrayList<>();
    private List<String> ratedShowIds = new ArrayList<>();
    private Map<String, Integer> showIdRatingMap = new HashMap<>();

    public List<CFShowRating> getRatings() {
        return ratings;
    }

    public void setRatings(List<CFShowRating> ratings) {
        this.ratings = ratings;
        // Clears both views before refilling them, so no entries survive from an earlier list. A
        // show rated twice appears twice in ratedShowIds, but the map keeps the last mark; for
        // example, marks 3 then 5 for one show leave 5.
        ratedShowIds.clear();
        showIdRatingMap.clear();
        for (CFShowRating rating : ratings) {
            ratedShowIds.add(rating.getShow_id());
            showIdRatingMap.put(rating.getShow_id(), rating.getMark());
        }
    }

    public List<String> getRatedShowIds() {
        return ratedShowIds;
    }

    public Map<String, Integer> getShowIdRatingMap() {
        return showIdRatingMap;
    }
}
