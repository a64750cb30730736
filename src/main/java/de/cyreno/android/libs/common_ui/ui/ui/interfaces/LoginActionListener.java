package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;

/**
 * Both outcomes pass the BackendResponse on, so a failure handler can inspect what the backend
 * returned.
 */
public interface LoginActionListener {

    /**
     * Called when the login process has succeeded.
     * @param backendResponse See {@link de.cyreno.android.libs.clientbackend.core.data.BackendResponse}.
     */
    void onLoginSuccess(BackendResponse backendResponse);

    /**
     * Called when the login process has failed for any reason.
     * @param backendResponse See {@link de.cyreno.android.libs.clientbackend.core.data.BackendResponse}.
     */
    void onLoginFailed(BackendResponse backendResponse);
}
