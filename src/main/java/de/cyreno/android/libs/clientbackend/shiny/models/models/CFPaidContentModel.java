/*
 * Binds CFPaidContent as the data type of a generic data model. Fetched data is given a
 * time-to-live of one day.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

public class CFPaidContentModel extends AbstractCFDataModel<CFPaidContent> {
    @Override
    public Class<CFPaidContent> getDataClass() {
        return CFPaidContent.class;
    }

    @Override
    protected void checkApiResponse(final ApiHttpResponse apiHttpResponse) throws ModelException {

    }

    @Override
    protected String getApiPath() {
        throw new RuntimeException("not yet implemented");
    }

    /**
     * 1*24*60*60*1000 gives 86,400,000 ms. The product fits easily within an int.
     */
    @Override
    public int getTTL() {
        return 1 * 24 * 60 * 60 * 1000; //1 day
    }

}
