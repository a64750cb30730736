/*
 * Host callbacks for authorization UI: start authorization of a given type, handle a
 * forgotten-password email, show an error.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import de.cyreno.android.libs.common_ui.ui.ui.activities.AuthorizationActivity;

public interface AuthorizationButtonsInterface {
    void onAuthorizationViaClick(AuthorizationActivity.AuthorizationType authorizationType);
    void forgotPasswordCall(String email);
    void showErrorDialog(String errorMessage);
}
