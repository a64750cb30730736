/*
 * Rejection reason when the params bundle or an id key is absent; the message and getParameterId
 * both carry the missing name.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver;

public class MissingParameterException extends Exception {
    private String parameterId;

    public MissingParameterException(String parameterId) {
        super(String.format("The requirement <%s> could not be found inside the params", parameterId));
        this.parameterId = parameterId;
    }

    public String getParameterId() {
        return parameterId;
    }
}
