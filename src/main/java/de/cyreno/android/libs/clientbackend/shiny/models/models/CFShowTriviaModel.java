/*
 * Binds CFNewsTrivia as the data type of a generic data model, with a one-day time-to-live.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.data.CFNewsTrivia;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

public class CFShowTriviaModel extends AbstractCFDataModel<CFNewsTrivia> {
    @Override
    public Class<CFNewsTrivia> getDataClass() {
        return CFNewsTrivia.class;
    }

    @Override
    protected void checkApiResponse(final ApiHttpResponse apiHttpResponse) throws ModelException {

    }


    @Override
    protected String getApiPath() {
        throw new RuntimeException("not yet implemented");
    }

    /**
     * 1*24*60*60*1000 gives 86,400,000 ms. The product stays well within int range.
     */
    @Override
    public int getTTL() {
        return 1 * 24 * 60 * 60 * 1000; //1 day
    }

}
