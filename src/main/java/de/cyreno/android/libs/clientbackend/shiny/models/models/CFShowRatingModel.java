/*
 * Binds CFShowRating to the list-based data model, which is fetched from the ShowRatings list
 * path.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFShowRating;

public class CFShowRatingModel extends AbstractCFDataModelUsingList<CFShowRating> {

    public CFShowRatingModel() {
    }

    @Override
    public Class<CFShowRating> getDataClass() {
        return CFShowRating.class;
    }

    @Override
    protected String getApiPath() { return "api/list/ShowRatings"; }

    /**
     * 10*60*1000 gives 600,000 ms, which is ten minutes.
     */
    @Override
    public int getTTL() {
        return 10*60*1000;
    }
}
