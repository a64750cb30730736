/*
 * Shows the signed-in user's profile and lets the user edit it. On resume it fetches the acting
 * user from the application, fills the email, nickname, bio and avatar views, and swaps the
 * loading indicator for the content. Taps on those views, the avatar and the buttons open
 * AlertDialogs whose input goes to the user object's managers. The jdeferred promises they return
 * are answered by two shared callbacks that pick a toast by field id, and the fail callback also
 * puts back the text shown before the request. Two view holders build the Twitter and check-in
 * dialogs, set their toggles from the preferences manager and write each toggle change straight
 * back. The user field is assigned only when the fetch succeeds, so every click handler that
 * dereferences it relies on that fetch having finished first.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.AlreadyConnectedToTwitterException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.InvalidLoginDataException;
import de.cyreno.android.libs.clientbackend.shiny.data.CFActingUserInfo;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.errors.IntendedCancelException;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.InformationManger;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.CFPictureFragment;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * A fragment which shows the current profile to the user
 * here the user is able to change his data like profile picture, nickname, bio, password etc...
 */
public class UserSettingsFragment extends CFPictureFragment {

    /**
     * Sentinel field ids for the password change and the account deletion, which have no TextView
     * id of their own. Being negative keeps them apart from the positive resource ids the build
     * generates, so both kinds can share the callbacks' if-chains.
     */
    private static final int USER_INFO_PASSWORD = -10;
    private static final int USER_ACCOUNT_DELETED = -11;
    /**
     * Replaced each time the Twitter settings button is tapped; the connect listener's done
     * callback reads it to refresh whichever dialog was opened last.
     */
    public TwitterSettingsDialogViewHolder twDialog;
    /**
     * Replaced each time the check-in settings button is tapped; the repost listener's always
     * callback reads it to resync the toggle.
     */
    public CheckinSettingsDialogViewHolder chknDialog;
    /**
     * Kept from onCreateView so the email, delete and password dialogs can inflate their layouts
     * later.
     */
    public LayoutInflater inflater;
    public BackendResponse response;
    protected ImageLoader imageLoader;
    /**
     * Null until fetchActingUser resolves in onResume; every dialog and listener below reads the
     * profile and its managers through it.
     */
    private CFActingUser user;
    private View mLayoutContainer;
    private View mLoadingIndicator;
    private TextView email;
    private TextView nickname;
    private TextView bio;
    private ImageView badge;
    /**
     * Assigned by CheckinSettingsDialogViewHolder each time it is built, so it always points at
     * the toggle of the most recent check-in dialog.
     */
    private ToggleButton iWatchTwRepost;
    /**
     * Kept as a field, like changePswdBtn below, so displayUserInformation can hide it for
     * Facebook accounts.
     */
    private View deleteBtn;
    private View changePswdBtn;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared image loader singleton, used to load the avatar from the URL in the user data
        // when no local bitmap is held.
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onPhotoSelectionFinished(Bitmap photo) {
        // Receives the bitmap chosen through the base class's picture flow and passes it to the
        // information manager for upload; the returned promise gets no callbacks, so no toast
        // reports how the upload ended.
        this.user.getInformationManger().uploadAvatar(photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanse) {
        this.inflater = inflater;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_settings_fragment, container, false);

        this.mLayoutContainer = view.findViewById(R.id.user_settings_scroller);

        this.mLoadingIndicator = view.findViewById(R.id.loading_indicator);

        this.email = (TextView) view.findViewById(R.id.email);
        // Each info field gets a listener that carries its own view id, which
        // OnInfoTextClickListener uses to choose between the generic edit dialog and the email
        // dialog.
        this.email.setOnClickListener(new OnInfoTextClickListener(R.id.email));

        this.nickname = (TextView) view.findViewById(R.id.nickname);
        this.nickname.setOnClickListener(new OnInfoTextClickListener(R.id.nickname));

        this.bio = (TextView) view.findViewById(R.id.bio);
        this.bio.setOnClickListener(new OnInfoTextClickListener(R.id.bio));

        View twsettings = view.findViewById(R.id.twsettings);

        final View iWatchOptionsBtn = view.findViewById(R.id.iWatchOptions);
        iWatchOptionsBtn.setOnClickListener(new OnCheckinSettingsBtnClickListener());

        final View logoutBtn = view.findViewById(R.id.logoutBtn);
        this.deleteBtn = view.findViewById(R.id.deleteAcc);
        this.changePswdBtn = view.findViewById(R.id.changePswd);

        this.badge = (ImageView) view.findViewById(R.id.quickContactBadge1);
        // A bitmap the base class already holds is shown at once, before the user data has
        // arrived.
        if (this.photo != null) {
            this.badge.setImageBitmap(this.photo);
        }

        twsettings.setOnClickListener(new OnTwitterPreferencesBtnClickListener());
        logoutBtn.setOnClickListener(new OnLogoutBtnClickListener());
        this.deleteBtn.setOnClickListener(new OnDeleteAccountBtnClickListener());
        this.changePswdBtn.setOnClickListener(new OnChangePswdBtnClickListener());

        // Pressing the Done key while the bio has focus moves focus to the email view and hides
        // the keyboard; returning true marks the action as consumed, while other actions fall
        // through with false.
        bio.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus leaves the bio before the keyboard is hidden, so the bio field does
                    // not keep the input focus.
                    email.requestFocus();

                    imm.hideSoftInputFromWindow(bio.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        this.deleteBtn.setClickable(true);
        this.changePswdBtn.setClickable(true);

        return view;
    }

    @Override
    public void onResume() {
        // The cast needs the host application to be a CFMainUserApplication; any other application
        // class throws ClassCastException here.
        final CFMainUserApplication app = (CFMainUserApplication) this.getActivity().getApplication();

        // On success the fetched user is stored and displayed; on failure the host activity is
        // replaced by the first-login screen, so this fragment never shows without a user.
        app.fetchActingUser()
                .done(new UIDoneCallback<Void>(this.getActivity()) {
                    @Override
                    public void done(Void aVoid) {
                        // Must come before displayUserInformation, which reads everything through
                        // this.user.
                        UserSettingsFragment.this.user = app.getActingUser();
                        displayUserInformation();

                    }
                }).fail(new UIFailCallback<Exception>(this.getActivity()) {
            @Override
            public void fail(Exception e) {
                final Activity context = UserSettingsFragment.this.getActivity();
                final Intent naviIntent = cfIntentHelper.getIntent(cfIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), context);
                naviIntent.putExtra("action", false);

                context.startActivity(naviIntent);
                // Finishing the host activity removes the settings screen from the back stack, so
                // Back from the login screen cannot return to a profile with no user.
                context.finish();
            }
        });

        super.onResume();
    }

    /**
     * Displays the user information on the current view
     */
    private void displayUserInformation() {

        // The profile comes from two sources: the basic model supplies bio, screen name, image URL
        // and user type, and the special acting-user info supplies the email.
        final CFUserBasicInfo userData = this.user.getModel().getData();
        final CFActingUserInfo specialData = this.user.getSpecialUserInfo().getData();

        bio.setText(userData.getBio());
        email.setText(specialData.getEmail());

        String nick = userData.getUser_screen_name();

        nickname.setText(nick);

        // The badge listener is attached only here, after the user has loaded, so no picture can
        // be picked and uploaded before this.user exists.
        badge.setOnClickListener(new OnBadgeClickListener());
        // A locally held bitmap wins over the stored image URL, so a just-picked avatar is not
        // replaced by the older remote one when the screen resumes.
        if (this.photo == null) {
            imageLoader.displayImage(userData.getImage(), badge);
        } else {
            badge.setImageBitmap(this.photo);
        }
        //check if the user is a fb-user
        // so hide the ability to change password or email
        if (userData.getUserType() == CFUserBasicInfo.USER_TYPES.FB) {
            // Facebook accounts lose the email click handler, and the delete and change-password
            // buttons are hidden, which removes the three actions that ask for a password.
            email.setOnClickListener(null);
            deleteBtn.setVisibility(View.GONE);
            changePswdBtn.setVisibility(View.GONE);
        }

        // The content view appears and the spinner disappears only after every field has been
        // filled.
        this.mLayoutContainer.setVisibility(View.VISIBLE);
        this.mLoadingIndicator.setVisibility(View.GONE);

    }

    /**
     * shows a dialog to modify the given editable text field
     *
     * @param view the textview which holds the information
     */
    private void showEditFieldDialog(final TextView view) {
        // The dialog holds a single EditText filled with the field's current text; it serves both
        // the nickname and the bio, told apart later by the TextView's id.
        final EditText editText = new EditText(this.getActivity());
        editText.setText(view.getText());

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity())
                .setView(editText)
                .setPositiveButton(this.getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String txt;
                        // A null Editable is treated as empty text, which then skips the update
                        // below.
                        if (editText.getText() != null) {
                            txt = editText.getText().toString();
                        } else {
                            txt = "";
                        }
                        // Empty input sends no request and leaves the field unchanged, but the
                        // keyboard is still hidden afterwards.
                        if (txt.length() > 0) {
                            // The previous text is captured before the optimistic update so the
                            // fail callback can restore it.
                            final CharSequence oldText = view.getText();

                            // The new text is shown right away, before the server confirms the
                            // change.
                            view.setText(txt);

                            // Maps the view id to the backend field, for example R.id.bio to BIO
                            // and R.id.nickname to SCREEN_NAME.
                            InformationManger.UPDATABLE_FIELD targetField = null;
                            final int i = view.getId();
                            if (i == R.id.nickname) {
                                targetField = InformationManger.UPDATABLE_FIELD.SCREEN_NAME;
                            } else if (i == R.id.bio) {
                                targetField = InformationManger.UPDATABLE_FIELD.BIO;
                            }
                            // The done callback toasts the field's success message; the fail
                            // callback puts oldText back into the view and toasts the field's
                            // failure message.
                            UserSettingsFragment.this.user.getInformationManger()
                                    .updateUserInfo(targetField, txt)
                                    .done(new UserFieldChangedCallback(i))
                                    .fail(new UserFieldchangeFailedCallback(i, view, oldText));
                        }
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        // The keyboard is forced open when the dialog appears, and touching outside does not
        // dismiss it, so a stray tap cannot throw away typed text.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a dialog to change the users email address
     *
     * @param view the textview which holds the email address
     */
    private void showUpdateEmailDialog(final TextView view) {
        // The email dialog shows the current address read-only, an input for the new address and a
        // password input that is sent with the change.
        View workingView = this.inflater.inflate(R.layout.changeemail, null);
        final TextView oldEmail = (TextView) workingView.findViewById(R.id.oldEmail);
        oldEmail.setText(view.getText());

        final EditText newEmail = (EditText) workingView.findViewById(R.id.newEmail);
        newEmail.requestFocus();

        final EditText confirmPswd = (EditText) workingView.findViewById(R.id.confirmPswd);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity())
                .setView(workingView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String newMail = newEmail.getText().toString();
                        // The address to restore on failure is read from the user model rather
                        // than from the TextView.
                        final String oldMail = UserSettingsFragment.this.user.getSpecialUserInfo().getData().getEmail();

                        // An empty new address sends no request; the password is sent as typed,
                        // even when empty.
                        if (newMail.length() > 0) {
                            // Optimistic update, rolled back to oldMail by the fail callback.
                            view.setText(newMail);

                            // Because the fail callback is built with R.id.email, a rejected
                            // password surfacing as InvalidLoginDataException gets the credentials
                            // message instead of the generic one.
                            UserSettingsFragment.this.user.getInformationManger()
                                    .changeEmail(newMail, confirmPswd.getText().toString())
                                    .done(new UserFieldChangedCallback(R.id.email))
                                    .fail(new UserFieldchangeFailedCallback(R.id.email, view, oldMail));
                        }

                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(newEmail.getWindowToken(), 0);
                    }
                })
                .setNegativeButton(this.getString(R.string.lbl_abort), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(newEmail.getWindowToken(), 0);
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Callback which shall be fired when something in the users information is changed
     */
    private class UserFieldChangedCallback extends UIDoneCallback<Void> {
        /**
         * Either the resource id of the edited TextView or one of the two sentinel ids.
         */
        private int field_id;

        private UserFieldChangedCallback(int field_id) {
            super(UserSettingsFragment.this.getActivity());

            this.field_id = field_id;
        }

        /**
         * Picks the success string by field id; an id matching none of the five branches returns
         * without showing a toast.
         */
        @Override
        public void done(Void aVoid) {
            int textId;

            if (field_id == R.id.bio) {
                textId = R.string.user_info_change_success_bio;
            } else if (field_id == R.id.nickname) {
                textId = R.string.user_info_change_success_screen_name;
            } else if (field_id == R.id.email) {
                textId = R.string.user_info_change_success_email;
            } else if (field_id == USER_INFO_PASSWORD) {
                textId = R.string.user_info_change_success_password;
            } else if (field_id == USER_ACCOUNT_DELETED) {
                textId = R.string.user_account_deleted_success;
            } else
                return;

            Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getResources().getString(textId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback which shall be fired when changing something in the users information failed
     */
    private class UserFieldchangeFailedCallback extends UIFailCallback<Exception> {
        private int field_id;

        /**
         * Stay null when the one-argument constructor is used, as for the password change and
         * account deletion, so there is no text to roll back.
         */
        private TextView view = null;
        private CharSequence oldText = null;

        public UserFieldchangeFailedCallback(int field_id) {
            super(UserSettingsFragment.this.getActivity());

            this.field_id = field_id;
        }

        public UserFieldchangeFailedCallback(int field_id, TextView view, CharSequence oldText) {
            this(field_id);

            this.view = view;
            this.oldText = oldText;
        }

        @Override
        public void fail(Exception e) {
            // Rolls back the optimistic update only when both a view and its previous text were
            // supplied.
            if ((this.view != null) && (this.oldText != null)) {
                this.view.setText(this.oldText);
            }

            int textId;

            if (field_id == R.id.bio) {
                textId = R.string.user_info_change_failure_bio;
            } else if (field_id == R.id.nickname) {
                textId = R.string.user_info_change_failure_screen_name;
            } else if (field_id == R.id.email) {
                // For example, an email change rejected with InvalidLoginDataException shows the
                // credentials message, while any other exception shows the generic email failure.
                if (e instanceof InvalidLoginDataException) {
                    textId = R.string.user_info_change_failure_email_credentils;
                } else {
                    textId = R.string.user_info_change_failure_email;
                }
            } else if (field_id == USER_INFO_PASSWORD) {
                if (e instanceof InvalidLoginDataException) {
                    textId = R.string.user_info_change_failure_password_credentials;
                } else {
                    textId = R.string.user_info_change_failure_password;
                }
            } else if (field_id == USER_ACCOUNT_DELETED) {
                if (e instanceof InvalidLoginDataException) {
                    textId = R.string.user_account_deleted_failure_credentials;
                } else {
                    textId = R.string.user_account_deleted_failure;
                }
            } else
                return;

            // The toast is shown only when one of the branches above set textId; unknown ids
            // return earlier.
            Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getResources().getString(textId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Private class which is fired on infotext clicked
     */
    private class OnInfoTextClickListener implements View.OnClickListener {
        private int viewId;

        public OnInfoTextClickListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Nickname and bio share the generic single-field dialog, while email goes to the
            // dialog that also asks for the password. The cast holds because this listener is only
            // attached to TextViews in onCreateView.
            if (this.viewId == R.id.nickname) {
                UserSettingsFragment.this.showEditFieldDialog((TextView) v);
            } else if (this.viewId == R.id.email) {
                UserSettingsFragment.this.showUpdateEmailDialog((TextView) v);
            } else if (this.viewId == R.id.bio) {
                UserSettingsFragment.this.showEditFieldDialog((TextView) v);
            }
        }

    }

    /**
     * shows a dialog confirming the removal of the userobject
     */
    private class OnDeleteAccountBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The layout supplies a password field, whose value is sent with the deletion request.
            View view = UserSettingsFragment.this.inflater.inflate(R.layout.delete_account_dialog, null);
            final EditText input = (EditText) view.findViewById(R.id.pswd);

            new AlertDialog.Builder(UserSettingsFragment.this.getActivity())
                    .setTitle(UserSettingsFragment.this.getString(R.string.userdeleteAcc))
                    .setView(view)
                    .setPositiveButton(UserSettingsFragment.this.getString(R.string.userdeleteAcc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String password = input.getText().toString();

                            // On success the inherited success toast is shown and the host
                            // activity is finished; on failure only the failure toast appears and
                            // the screen stays.
                            UserSettingsFragment.this.user.deleteAccount(password)
                                    .done(new UserFieldChangedCallback(USER_ACCOUNT_DELETED) {
                                        @Override
                                        public void done(Void aVoid) {
                                            // The super call shows the deletion toast before the
                                            // activity finishes.
                                            super.done(aVoid);
                                            UserSettingsFragment.this.getActivity().finish();
                                        }
                                    })
                                    .fail(new UserFieldchangeFailedCallback(USER_ACCOUNT_DELETED));

                            // The keyboard is hidden as soon as the request is sent, without
                            // waiting for the result.
                            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }

                    })
                    .setNegativeButton(UserSettingsFragment.this.getString(R.string.lbl_abort), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }).show();


        }
    }

    /**
     * shows a dialog to change users password
     */
    private class OnChangePswdBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            View workingView = UserSettingsFragment.this.inflater.inflate(R.layout.changepass, null);
            // Java assert statements are checked only when assertions are enabled at runtime, so
            // this line does not stop execution in a normal app run.
            assert workingView != null;

            final EditText oldPswd = (EditText) workingView.findViewById(R.id.oldPswd);
            final EditText newPswd = (EditText) workingView.findViewById(R.id.newPswd);
            final EditText newPswdW = (EditText) workingView.findViewById(R.id.newPswdW);

            // The positive button gets an empty listener here only so that it exists; its real
            // handler is installed in the OnShowListener below.
            final AlertDialog d = new AlertDialog.Builder(UserSettingsFragment.this.getActivity())
                    .setTitle(UserSettingsFragment.this.getString(R.string.userPswdChange))
                    .setView(workingView)
                    .setPositiveButton(UserSettingsFragment.this.getString(R.string.userPswdChange), new DialogInterface.OnClickListener() {
                        // Intentionally empty; a listener given through the builder makes
                        // AlertDialog dismiss on every press, which the replacement handler below
                        // avoids.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }

                    })
                    .setNegativeButton(UserSettingsFragment.this.getString(R.string.lbl_abort), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(oldPswd.getWindowToken(), 0);
                        }
                    }).create();
            // getButton returns null until the dialog has been shown, so the button's handler is
            // swapped inside onShow.
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    final Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                    assert b != null;
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Editable oldValue = oldPswd.getText();
                            final Editable newValue = newPswd.getText();
                            final Editable newValueW = newPswdW.getText();

                            // The new password must be non-empty and equal to its repetition; the
                            // old password is not checked here, and the backend reports a wrong
                            // one through the fail callback. For example, "abc" against "abd"
                            // shows the mismatch toast, clears the repetition field and keeps the
                            // dialog open.
                            if ((newValue.length() != 0) && (newValue.toString().equals(newValueW.toString()))) {
                                UserSettingsFragment.this.user.getInformationManger()
                                        .changePassword(oldValue.toString(), newValue.toString())
                                        .done(new UserFieldChangedCallback(USER_INFO_PASSWORD))
                                        .fail(new UserFieldchangeFailedCallback(USER_INFO_PASSWORD));

                                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                im.hideSoftInputFromWindow(oldPswd.getWindowToken(), 0);

                                // The dialog has to be closed by hand because the default click
                                // handling was replaced.
                                d.dismiss();
                            } else {
                                Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getString(R.string.password_wrong_msg), Toast.LENGTH_LONG).show();
                                newPswdW.setText("");
                            }
                        }
                    });
                }
            });

            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            d.setCanceledOnTouchOutside(false);
            d.show();

            // The tapped button is made clickable again after the dialog has been opened.
            v.setClickable(true);
        }
    }

    /**
     * Handles the logout action
     */
    private class OnLogoutBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The host activity finishes once logout succeeds; no fail callback is attached, so a
            // failed logout leaves the screen unchanged.
            UserSettingsFragment.this.user.logout().done(new UIDoneCallback<Void>(UserSettingsFragment.this.getActivity()) {
                @Override
                public void done(Void aVoid) {
                    UserSettingsFragment.this.getActivity().finish();
                }

            });
        }
    }

    /**
     * Listener which should be fired on badge clicked
     * here the user is able to change his profile picture from various sources
     */
    private class OnBadgeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hands the badge view to the base class's picture chooser.
            UserSettingsFragment.this.choosePicture(UserSettingsFragment.this.badge, null);
        }
    }

    /**
     * Class to Hold all the Twitter options
     */
    private class TwitterSettingsDialogViewHolder {
        private View twitView;
        private ToggleButton twConnected;
        private ViewGroup mFavTweetsSettingsView;

        /**
         * Reads the Twitter state at construction time: whether the account is authorized, plus
         * the auto-favor and memorize preferences, each defaulting to false.
         */
        public TwitterSettingsDialogViewHolder(LayoutInflater inflater) {
            this.twitView = inflater.inflate(R.layout.twitter_settings, null);
            final boolean isTwConnected = UserSettingsFragment.this.user.getSpecialUserInfo().getData().isTwitter_authorized();

            final boolean favorTwiter = UserSettingsFragment.this.user.getPreferencesManager()
                    .getPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_AUTO_FAVOR, false);

            final boolean dontAsk = UserSettingsFragment.this.user.getPreferencesManager()
                    .getPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_MEMORIZE_SETTINGS, false);

            this.twConnected = (ToggleButton) twitView.findViewById(R.id.twconnected);
            // The saved state is applied before the listener is attached on the next line, so
            // setting it does not start a connect or disconnect.
            this.twConnected.setChecked(isTwConnected);
            this.twConnected.setOnCheckedChangeListener(new OnTwitterConnectBtnClickListener());

            final ToggleButton favourOnTwitterBtn = (ToggleButton) twitView.findViewById(R.id.settings_favour_on_twitter_button);
            final ToggleButton favourDontAskBtn = (ToggleButton) twitView.findViewById(R.id.settings_favour_dont_ask_button);

            // These listeners are attached before the setChecked calls below, so restoring a
            // stored true writes the same true back to the preferences.
            favourDontAskBtn.setOnCheckedChangeListener(new OnFavorTwitterDoNotAskChangeListener());
            favourOnTwitterBtn.setOnCheckedChangeListener(new OnFavorTwitterChangeListener());

            this.mFavTweetsSettingsView = (ViewGroup) twitView.findViewById(R.id.settings_favour_tweets_setting);

            // The favor-tweets options are hidden while Twitter is not connected; updateView shows
            // them again after a successful connect.
            if (!isTwConnected) {
                this.mFavTweetsSettingsView.setVisibility(View.GONE);
            }
            if (favorTwiter) {
                favourOnTwitterBtn.setChecked(true);
            }
            if (dontAsk) {
                favourDontAskBtn.setChecked(true);
            }
        }

        public View getDialogView() {
            return this.twitView;
        }

        /**
         * Called after a connect or disconnect succeeds; the favor-tweets section follows the
         * toggle, visible when checked and gone when unchecked.
         */
        public void updateView() {
            if (twConnected.isChecked()) {
                this.mFavTweetsSettingsView.setVisibility(View.VISIBLE);
            } else {
                this.mFavTweetsSettingsView.setVisibility(View.GONE);
            }
            if (this.twitView != null) {
                this.twitView.invalidate();
            }
        }

        /**
         * Drops the reference to the inflated view when the dialog is cancelled.
         */
        public void destroyView() {
            this.twitView = null;
        }
    }

    /**
     * Connects or disconnects the twitter account when the toggle changes
     */
    private class OnTwitterConnectBtnClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // One promise variable covers both branches, so the done handler at the end refreshes
            // the dialog after either a connect or a disconnect succeeds.
            Promise<Void, Exception, Void> twitter_action;
            if (isChecked) {
                twitter_action = UserSettingsFragment.this.user.getSocialMediaServicesManager().connectToTwitter(UserSettingsFragment.this.getActivity());
                twitter_action.done(new UIDoneCallback<Void>(UserSettingsFragment.this.getActivity()) {
                    @Override
                    public void done(Void aVoid) {
                        Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getString(R.string.twitter_connect_success), Toast.LENGTH_SHORT).show();
                    }
                }).fail(new UIFailCallback<Exception>(UserSettingsFragment.this.getActivity()) {
                    @Override
                    public void fail(Exception e) {
                        // On failure the toggle goes back to unchecked, except when the account
                        // was already connected. The listener is detached meanwhile, because
                        // setChecked(false) would otherwise fire this method and start a
                        // disconnect.
                        if (!(e instanceof AlreadyConnectedToTwitterException)) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(false);
                            buttonView.setOnCheckedChangeListener(OnTwitterConnectBtnClickListener.this);
                        }
                        // A cancelled connect or an account already connected fails silently;
                        // every other error gets the long failure toast.
                        if ((e instanceof IntendedCancelException) || (e instanceof AlreadyConnectedToTwitterException)) {
                            return;
                        }
                        Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getString(R.string.twitter_connect_failure), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The disconnect path shows no toast, and a failed disconnect leaves the toggle
                // where the user left it.
                twitter_action = UserSettingsFragment.this.user.getSocialMediaServicesManager().disconnectFromTwitter();
            }
            // twDialog is the holder created by the most recent tap on the Twitter settings
            // button.
            twitter_action.done(new UIDoneCallback<Void>(UserSettingsFragment.this.getActivity()) {
                @Override
                public void done(Void aVoid) {
                    twDialog.updateView();
                }
            });

        }
    }

    /**
     * Stores whether the twitter favor settings shall be memorized
     */
    private class OnFavorTwitterDoNotAskChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the memorize flag as soon as the toggle changes; no confirmation or server
            // round trip is involved.
            UserSettingsFragment.this.user.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_MEMORIZE_SETTINGS, isChecked);
        }

    }

    private class OnFavorTwitterChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Stores the auto-favor flag as soon as the toggle changes.
            UserSettingsFragment.this.user.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_AUTO_FAVOR, isChecked);

        }
    }

    /**
     * Shows up a dialog with the iWatch options......
     * so the user is able to configure his settings
     */
    private class OnCheckinSettingsBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new holder, and so a freshly inflated view, is built on every tap, which reloads
            // the toggles from the current preferences.
            UserSettingsFragment.this.chknDialog = new CheckinSettingsDialogViewHolder(UserSettingsFragment.this.getLayoutInflater(UserSettingsFragment.this.getArguments()));

            Dialog dialog = new AlertDialog.Builder(UserSettingsFragment.this.getActivity())
                    .setTitle(UserSettingsFragment.this.getActivity().getResources().getString(R.string.userInfoIwatch))
                    .setView(chknDialog.getDialogView())
                    .setPositiveButton(UserSettingsFragment.this.getString(R.string.generic_close_dialog_label), new DialogInterface.OnClickListener() {
                        // Empty; the close button only dismisses the dialog. Dismissing through a
                        // button does not fire the cancel listener, so destroyView runs only when
                        // the dialog is cancelled.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create();
            // Back presses cancel the dialog and release the holder's view reference.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UserSettingsFragment.this.chknDialog.destroyView();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the check-in settings view and binds its two toggles to their preference fields.
     */
    private class CheckinSettingsDialogViewHolder {
        private View checkingView;

        public CheckinSettingsDialogViewHolder(LayoutInflater inflater) {
            this.checkingView = inflater.inflate(R.layout.iwatch_settings_fragment, null);
            UserPreferencesManager preferencesManager = UserSettingsFragment.this.user.getPreferencesManager();


            // Stored in the fragment field so updateView can resync this toggle after a Twitter
            // connect attempt.
            UserSettingsFragment.this.iWatchTwRepost = (ToggleButton) checkingView.findViewById(R.id.twit_repost);
            ToggleButton iWatchDoNotAsk = (ToggleButton) checkingView.findViewById(R.id.donotask);

            Boolean twRepost = preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false);
            Boolean doNotAsk = preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_MEMORIZE_SETTINGS, false);
            // The stored values are applied before the listeners are attached below, so restoring
            // them neither writes preferences nor opens the connect prompt.
            UserSettingsFragment.this.iWatchTwRepost.setChecked(twRepost);
            iWatchDoNotAsk.setChecked(doNotAsk);

            UserSettingsFragment.this.iWatchTwRepost.setOnCheckedChangeListener(new OnTwitterCheckinRepostChangeListener());
            iWatchDoNotAsk.setOnCheckedChangeListener(new OnDoNotAskCheckinRepostChangeListener());
            checkingView.refreshDrawableState();
        }

        public View getDialogView() {
            return this.checkingView;
        }

        /**
         * Resets the repost toggle from the stored preference. After a failed connect the
         * preference is still false, so setChecked(false) fires the listener with false while
         * Twitter is unauthorized, which does nothing; after a successful connect the toggle is
         * already checked and no change event fires.
         */
        public void updateView() {
            UserSettingsFragment.this.iWatchTwRepost.setChecked(UserSettingsFragment.this.user.getPreferencesManager().getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false));
            if (this.checkingView != null) {
                this.checkingView.invalidate();
            }
        }

        public void destroyView() {
            this.checkingView = null;
        }
    }

    /**
     * Handles the preference if the user shall be asked for confirmations on manual twitter reposts
     */
    private class OnDoNotAskCheckinRepostChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UserSettingsFragment.this.user.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_MEMORIZE_SETTINGS, isChecked);
        }
    }

    /**
     * on change of the checkbox this method executes the command
     */
    private class OnTwitterCheckinRepostChangeListener implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

        /**
         * Turning repost on without Twitter authorization asks the user to connect instead of
         * storing the flag. Turning it off without authorization stores nothing, and with
         * authorization either change is stored at once.
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (!UserSettingsFragment.this.user.getSpecialUserInfo().getData().isTwitter_authorized()) {
                if (isChecked) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserSettingsFragment.this.getActivity())
                            .setTitle(UserSettingsFragment.this.getString(R.string.lbl_not_connected))
                            .setMessage(UserSettingsFragment.this.getString(R.string.txt_twitter_connection_challenge))
                            .setPositiveButton(UserSettingsFragment.this.getString(R.string.lbl_yes), this)
                            .setNegativeButton(UserSettingsFragment.this.getString(R.string.lnl_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Unchecking fires onCheckedChanged with false, which does
                                    // nothing while Twitter is unauthorized.
                                    buttonView.setChecked(false);
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            } else {
                UserSettingsFragment.this.user.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, isChecked);
            }
        }

        /**
         * Runs when the user answers yes to the connect prompt; the repost preference is set to
         * true only after the connection succeeds.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Promise<Void, Exception, Void> twitter_connect = UserSettingsFragment.this.user.getSocialMediaServicesManager().connectToTwitter(UserSettingsFragment.this.getActivity());
            // On success the repost preference is stored as true; on failure a short toast
            // appears; in both cases the always callback resyncs the toggle.
            twitter_connect.done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void aVoid) {
                    UserSettingsFragment.this.user.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, true);
                }
            }).fail(new UIFailCallback<Exception>(UserSettingsFragment.this.getActivity()) {
                @Override
                public void fail(Exception e) {
                    Toast.makeText(UserSettingsFragment.this.getActivity(), UserSettingsFragment.this.getString(R.string.twitter_connect_failure), Toast.LENGTH_SHORT).show();
                }
            }).always(new UIAlwaysCallback<Void, Exception>(UserSettingsFragment.this.getActivity()) {
                @Override
                protected void always(Promise.State state, Void doneResponse, Exception rejectResponse) {
                    // chknDialog is the holder created by the most recent tap on the check-in
                    // settings button, whose toggle gets the stored value.
                    UserSettingsFragment.this.chknDialog.updateView();
                }
            });
        }
    }


    /**
     * this opens up a settings dialog
     */
    private class OnTwitterPreferencesBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap builds a new holder, whose constructor reads the current authorization
            // state and preferences.
            UserSettingsFragment.this.twDialog = new TwitterSettingsDialogViewHolder(UserSettingsFragment.this.getLayoutInflater(UserSettingsFragment.this.getArguments()));

            Dialog dialog = new AlertDialog.Builder(UserSettingsFragment.this.getActivity())
                    .setTitle(UserSettingsFragment.this.getActivity().getResources().getString(R.string.twOptions))
                    .setView(twDialog.getDialogView())
                    .setPositiveButton(UserSettingsFragment.this.getString(R.string.generic_close_dialog_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create();

            // Cancelling the dialog releases the holder's view reference; the close button's
            // dismiss does not reach this listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    twDialog.destroyView();
                }
            });

            dialog.show();

        }
    }


}
