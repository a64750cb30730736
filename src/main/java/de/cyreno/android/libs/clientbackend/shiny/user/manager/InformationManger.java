/*
 * Changes a user's profile fields, email, password and avatar on the server, then mirrors each
 * accepted change into the user data held locally. Each method starts a call and edits the
 * in-memory models only in its done callback before resolving its own promise, so a failed request
 * leaves local data unchanged. Failures go through LogoutFailCallback, which logs the user out
 * when the login has expired and then passes the error on.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import android.graphics.Bitmap;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.ChangeEmailCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.ChangePasswordCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.SendAvatarCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.UpdateSingleUserInfoCall;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserLoginExpiredException;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class InformationManger extends AbstractUserManager {

    /**
     * Fields that updateUserInfo can send. Only BIO, SCREEN_NAME and FAVORITE_TEAM_ID are also
     * copied into the local models.
     */
    public static enum UPDATABLE_FIELD {
        SCREEN_NAME,
        BIO,
        AVATAR,
        FIRST_NAME,
        LAST_NAME,
        FAVORITE_TEAM_ID
    }

    /**
     * Fail handler shared by every request method of this class.
     */
    private class LogoutFailCallback implements FailCallback<Exception> {
        private Deferred<Void, Exception, Void> dfd;

        private LogoutFailCallback(Deferred<Void, Exception, Void> dfd) {
            this.dfd = dfd;
        }

        @Override
        public void onFail(Exception e) {
            // Logout runs before reject, so the caller's fail callbacks already see the user
            // logged out.
            if(e instanceof UserLoginExpiredException) {
                user.logout();
            }
            dfd.reject(e);
        }
    }

    public InformationManger(CFActingUser user) {
        super(user);
    }

    /**
     * Sends one field's new value. On success it updates the matching local field, then removes
     * the user model from CacheController.
     */
    public Promise<Void, Exception, Void> updateUserInfo(final UPDATABLE_FIELD field, final String newValue) {
        final SimpleDeferred dfd = new SimpleDeferred();

        UpdateSingleUserInfoCall call = new UpdateSingleUserInfoCall(field, newValue);
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                CFUserBasicInfo data = user.getModel().getData();
                // AVATAR, FIRST_NAME and LAST_NAME have no case here. For them the local model
                // keeps its old value, while the cache entry is still removed below.
                switch (field) {
                    case BIO:
                        data.setBio(newValue);
                        break;
                    case SCREEN_NAME:
                        data.setUser_screen_name(newValue);
                        break;
                    case FAVORITE_TEAM_ID:
                        // The favorite team is held both in the special info and in the basic
                        // data, and both are set here to keep them equal.
                        user.getSpecialUserInfo().getData().setFavorite_team_id(newValue);
                        data.setFavorite_team_id(newValue);
                        break;
                }
                CacheController.getInstance().remove(user.getModel());
                dfd.resolve(null);
            }
        }).fail(new LogoutFailCallback(dfd));

        return dfd.promise();

    }

    public Promise<Void, Exception, Void> changeEmail(final String newMail, String confirmationPassword) {
        final SimpleDeferred dfd = new SimpleDeferred();

        // The current email is read from the local special info and sent together with the new
        // address and the password. The local value changes only after the server accepts.
        ChangeEmailCall call = new ChangeEmailCall(user.getSpecialUserInfo().getData().getEmail(), newMail, confirmationPassword);
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                user.getSpecialUserInfo().getData().setEmail(newMail);
                dfd.resolve(null);
            }
        }).fail(new LogoutFailCallback(dfd));

        return dfd.promise();
    }

    /**
     * No password is stored locally, so success only resolves the promise.
     */
    public Promise<Void, Exception, Void> changePassword(String oldValue, String newValue) {
        final SimpleDeferred dfd = new SimpleDeferred();

        ChangePasswordCall call = new ChangePasswordCall(oldValue, newValue);
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                dfd.resolve();
            }
        }).fail(new LogoutFailCallback(dfd));
        return dfd.promise();
    }

    /**
     * Shape of the upload response; JSONUtils fills avatar_url from the response JSON.
     */
    public static class UploadAvatarResponse {
        public String avatar_url;
    }

    public Promise<Void, Exception, Void> uploadAvatar(Bitmap newAvatar) {
        final SimpleDeferred dfd = new SimpleDeferred();
        SendAvatarCall call = new SendAvatarCall(newAvatar);
        call.post().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                // The new image URL is taken from the server's answer, not built locally. It is
                // written into the model, and that model's cache entry is then removed.
                UploadAvatarResponse response = JSONUtils.parseJsonObject(result.getContent(), UploadAvatarResponse.class);
                user.getModel().getData().setImage(response.avatar_url);
                CacheController.getInstance().remove(user.getModel());
                dfd.resolve();
            }
        }).fail(new LogoutFailCallback(dfd));
        return dfd.promise();
    }
}
