/*
 * Builds the registration parameters: screen name, email and password, a fixed device value, and
 * source and subsource read from string resources. The context is held only to resolve those
 * resources when getParams() runs.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls api/registration/cyreno - Register new user via mail.
 */
public class UserRegistrationCall extends AbstractApiCall{

    private final String name;
    private final String mail;
    private final String password;
    private final Context context;

    public UserRegistrationCall(final Context context, final String name, final String mail, final String password) {
        this.context = context;
        this.name = name;
        this.mail = mail;
        this.password = password;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", name);
        params.put("email", mail);
        // The password is placed in the map as given, under the key pass.
        params.put("pass", password);
        // device is a fixed literal, while source and subsource are read from resources on each
        // getParams() call.
        params.put("device", "android");
        params.put("source", context.getString(R.string.registration_source));
        params.put("subsource", context.getString(R.string.registration_subsource));
        return params;
    }

    @Override
    protected String getPath() {
        return "api/registration/cyreno";
    }
}
