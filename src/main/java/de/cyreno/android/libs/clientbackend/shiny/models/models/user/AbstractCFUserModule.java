/*
 * Base for models that load one user's data from the API. getApiParams sends the model's id as
 * user_id, and subclasses add their own keys to that map. setData stamps the same id onto the
 * incoming data before the base class stores it. API responses are accepted without checks, and
 * every subclass inherits a TTL of 300000 unless it overrides getTTL.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.AbstractCFUserDataModule;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCFUserModule<T extends AbstractCFUserDataModule> extends AbstractCFDataModel<T> {

    // -------------------------------------------------------------------------------------------
    // Protected methods
    // -------------------------------------------------------------------------------------------
    
    @Override
    protected Map<String, String> getApiParams() {
        // A new map is built on each call, so subclasses can safely put extra keys such as limit
        // or likes into the result of super.getApiParams().
        Map<String, String> map = new HashMap<>();
        map.put("user_id", getId());
        return map;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse result) throws ModelException {
        // Nothing to check
    }

    @Override
    public void setData(T data, boolean update_expiry) {
        // Copies the model's id onto the data before it is stored, so the stored data carries this
        // user's id whatever the response held; data must be non-null here.
        data.setId(getId());
        
        super.setData(data, update_expiry);
    }

    // -------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------
    
    @Override
    public int getTTL() {
        return 300000;
    }
}
