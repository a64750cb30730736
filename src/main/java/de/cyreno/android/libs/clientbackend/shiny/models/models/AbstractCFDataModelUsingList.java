/*
 * Base for models fetched from list endpoints by id. It requests the single id in list form and
 * treats an empty array as not found.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.NotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public abstract class AbstractCFDataModelUsingList<T extends CFDataEntity>
    extends AbstractCFDataModel<T>
{
    public AbstractCFDataModelUsingList() {}

    public AbstractCFDataModelUsingList(T data) {
        super(data);
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException {
        final JsonNode json_response = response.getContent();
        // An empty array means the server knows no entity with this id. It is reported as
        // NotFoundException, so revive() rejects instead of failing on get(0) during parsing.
        if (json_response.isArray() && json_response.size() == 0) {
            throw new NotFoundException();
        }
    }

    @Override
    protected Map<String, String> getApiParams() {
        final Map<String,String> params = new HashMap<>();
        // Wraps the one id in brackets, e.g. id 42 gives ids=[42].
        params.put("ids", String.format("[%s]", getId()));
        return params;
    }
}
