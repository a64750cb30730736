/*
 * Base for requests without parameters: getParams returns null, so subclasses only supply a path.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.Map;

public abstract class ParameterlessApiCall extends AbstractApiCall {

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
