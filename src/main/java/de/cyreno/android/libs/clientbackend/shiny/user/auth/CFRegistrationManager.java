package de.cyreno.android.libs.clientbackend.shiny.user.auth;

import android.content.Context;
import android.graphics.Bitmap;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.UserRegistrationCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Registers an email user in a fixed order: register, log in, upload the avatar, log out.
 */
public class CFRegistrationManager
{
    private Context context;

    public CFRegistrationManager(Context context)
    {
        this.context = context;
    }

    /**
     * This starts an email user registration procedure. If successful the initial avatar image is uploaded.
     *
     * @param name The display name for the new user.
     * @param mail The email for the new user.
     * @param password The password for the new user.
     * @param avatar The initial avatar image.
     *
     * @return Returns a promise that resolves no values. Will be resolved successful at the point when the user can be considered "fully registered". In this case a login via the API is possible.
     */
    public Promise<Void, Exception, Void> registerUser(String name, String mail, String password, Bitmap avatar)
    {
        // The returned promise settles only after the final logout step.
        SimpleDeferred dfd = new SimpleDeferred();
        new UserRegistrationHandler(name, mail, password, avatar, dfd).doRegistration();
        return dfd.promise();
    }

    /**
     * Tiny helper class to sequentially process the registration steps.
     */
    private class UserRegistrationHandler
    {
        private final String name;
        private final String mail;
        private final String password;
        private final Bitmap avatar;
        private final SimpleDeferred dfd;

        public UserRegistrationHandler(String name, String mail, String password, Bitmap avatar, SimpleDeferred dfd)
        {
            this.name = name;
            this.mail = mail;
            this.password = password;
            this.avatar = avatar;
            this.dfd = dfd;
        }

        /**
         * Each step starts only after the previous one is done. A failure before the avatar step
         * rejects dfd, and the later steps never run.
         */
        public void doRegistration()
        {
            Promise<ApiHttpResponse, Exception, Void> user_registration = new UserRegistrationCall(context, name, mail, password).get();
            user_registration.done(new DoneCallback<ApiHttpResponse>() {
                @Override
                public void onDone(ApiHttpResponse response)
                {
                    doLogin();
                }
            }).fail(new FailDelegation<>(dfd));
        }

        private void doLogin()
        {
            // Logs in with the just-registered credentials, because the avatar upload needs an
            // acting user instance.
            CFActingUser.createFromLogin(mail, password).done(new DoneCallback<CFActingUser>() {
                @Override
                public void onDone(CFActingUser cfActingUser)
                {
                    doUploadAvatar(cfActingUser);
                }
            }).fail(new FailDelegation<>(dfd));
        }

        private void doUploadAvatar(final CFActingUser cfActingUser)
        {
            // always() runs the logout after both success and failure. A failed avatar upload
            // therefore never rejects the registration.
            cfActingUser.getInformationManger().uploadAvatar(avatar).always(new AlwaysCallback<Void, Exception>() {
                @Override
                public void onAlways(Promise.State state, Void aVoid, Exception e)
                {
                    // Logout no matter what. The user is currently registered either way, but he might log in again with his own auth action. The following logout is just to
                    // kill the acting user instance.
                    doLogout(cfActingUser);
                }
            });
        }

        private void doLogout(CFActingUser cfActingUser)
        {
            // Logout and return.
            cfActingUser.logout().done(new DoneDelegation<>(dfd)).fail(new FailDelegation<>(dfd));
        }
    }
}
