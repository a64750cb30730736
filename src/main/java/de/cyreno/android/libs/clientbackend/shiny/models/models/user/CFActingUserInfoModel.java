/*
 * Model of the acting user's info, loaded from api/getUserInfo. It inherits the API parameters
 * from AbstractCFDataModel, accepts any response without checks, and reports a TTL of -1, where
 * the per-user models in this package use positive values.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFActingUserInfo;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

public class CFActingUserInfoModel extends AbstractCFDataModel<CFActingUserInfo> {

    @Override
    public Class<CFActingUserInfo> getDataClass() {
        return CFActingUserInfo.class;
    }

    /**
     * Left empty, so every response is handed on to parsing.
     */
    @Override
    protected void checkApiResponse(ApiHttpResponse result) throws ModelException {

    }

    @Override
    protected String getApiPath() {
        return "api/getUserInfo";
    }
    
    @Override
    public int getTTL() {
        return -1;
    }
}
