/*
 * Loads the in-app purchase feature matrix for this app. The app id is sent as a parameter, and
 * the entity is read from a feature_matrix field in the response object.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class CFFeatureMatrixModel
    extends AbstractCFDataModel<CFFeatureMatrix>
{
    @Override
    public Class<CFFeatureMatrix> getDataClass() {
        return CFFeatureMatrix.class;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException
    {}

    @Override
    protected CFFeatureMatrix parseDataFromJson(JsonNode json) {
        return JSONUtils.parseJsonObject(json.get("feature_matrix"), getDataClass());
    }

    @Override
    protected String getApiPath() {
        return "api/iap/features";
    }

    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<>();
        ApiConnector.addAppIdToParams(params);
        return params;
    }

    @Override
    public int getTTL() {
        return 0;
    }

    public CFFeatureMatrixModel() {
        super();
    }

    public CFFeatureMatrixModel(CFFeatureMatrix data) {
        super(data);
    }
}
