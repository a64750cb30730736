package de.cyreno.android.libs.clientbackend.shiny.user.auth;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;

/**
 * The user refused to accept all needed permissions. Requests failed locally.
 */
public class FacebookAuthPermissionException extends Exception
{
    public FacebookAuthPermissionException()
    {
        // The message is read from app resources through the global app context, so the
        // application must be initialized before construction.
        super(CFApplication.getAppContext().getString(R.string.error_facebook_permissions));
    }
}
