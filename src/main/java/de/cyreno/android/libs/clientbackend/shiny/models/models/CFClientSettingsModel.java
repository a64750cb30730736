/*
 * Loads the client settings object from the client_settings endpoint with no parameters and no
 * response check.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFClientSettings;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

public class CFClientSettingsModel
    extends AbstractCFDataModel<CFClientSettings>
{
    @Override
    public Class<CFClientSettings> getDataClass() {
        return CFClientSettings.class;
    }

    /**
     * Accepts any response. A malformed body only fails later, inside parseDataFromJson().
     */
    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException { }

    @Override
    protected String getApiPath() {
        return "api/client_settings";
    }

    @Override
    public int getTTL() {
        return 1000 * 60 * 10;
    }
}
