/*
 * Login screen that checks the email and password fields locally and leaves the actual login and
 * password recovery to the hosting activity. That activity must implement
 * AuthorizationButtonsInterface. The login button and an Enter key press in the password field
 * both run doLogin. doLogin reports validation errors through the activity's error dialog and only
 * then signals a login request. The activity can read the entered values through getData. A user
 * id passed to newInstance is carried in arguments and saved state under "user_id".
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AuthorizationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.LoginPageActivity;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.AuthorizationButtonsInterface;

public class LoginFragment extends CFFragment implements View.OnClickListener {
    /**
     * Restored from saved state, else from arguments, else set to an empty string, and written
     * back in onSaveInstanceState.
     */
    private String userEmail;
    private AuthorizationButtonsInterface mAuthorizationButtonsListener;

    private EditText loginField;
    private EditText passwordField;

    protected BackendResponse response;


    /**
     * Arguments are set only for a non-null id, so onCreate then finds no arguments and uses an
     * empty string.
     */
    public static LoginFragment newInstance(String userID) {
        LoginFragment fragment = new LoginFragment();
        if (userID != null) {
            Bundle args = new Bundle();
            args.putString("user_id", userID);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity without this interface fails with a ClassCastException
            // naming the activity.
            mAuthorizationButtonsListener = (AuthorizationButtonsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommentDetailsClickInterface and OnFragmentCloseListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanse) {
        View view = inflater.inflate(R.layout.login_page,
                container, false);
        loginField = (EditText) view.findViewById(R.id.emaillogin);

        LinearLayout loginCfBtn = (LinearLayout) view.findViewById(R.id.loginbtn);
        loginCfBtn.setOnClickListener(this);

        Button pswVergessenBtn = (Button) view.findViewById(R.id.passwordforgot);
        pswVergessenBtn.setOnClickListener(this);

        passwordField = (EditText) view.findViewById(R.id.passwordlogin);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Only ACTION_DOWN of Enter triggers a login, so one key press logs in once. Returning
        // false lets the field still handle the key itself.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        doLogin();
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the original arguments after a restart.
        if (savedInstanceState != null) {
            userEmail = savedInstanceState.getString("user_id");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                userEmail = getArguments().getString("user_id");
            } else
                userEmail = "";
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.loginbtn) {
            doLogin();
        } else if (v.getId() == R.id.passwordforgot) {
            // The recovery dialog is prefilled with the email field's current text, untrimmed.
            String email = (loginField != null ? loginField.getText().toString() : "");
            showPasswordForgotDialog(email);
        }
    }

    private void doLogin() {
        // The email is trimmed and the password is used exactly as typed. loginField falls back to
        // an empty string, which then fails validation.
        String emailLogin = (loginField != null ? loginField.getText().toString().trim() : "");
        String password = passwordField.getText().toString();
        if (checkLoginData(emailLogin, password)) {
            // Only the login request is signalled here, and no credentials are passed with it.
            mAuthorizationButtonsListener.onAuthorizationViaClick(AuthorizationActivity.AuthorizationType.COUCHFUNKLOGIN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user_id", userEmail);
        setUserVisibleHint(true);
    }

    /**
     * Shows dialog with edit text view to input email for password recovery
     */
    private void showPasswordForgotDialog(String emailLogin) {
        final EditText input = new EditText(getActivity().getApplicationContext());
        input.setText(emailLogin);
        input.setHint(getResources().getString(R.string.forgot_password_dlg_hint));
        // The positive button gets a null listener here because its real handler is set in onShow.
        // That replaces the default dismiss-on-click, so an empty entry keeps the dialog open and
        // shows an error.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_password_recovery_title)
                .setView(input)
                .setPositiveButton(R.string.generic_send, null)
                .setNegativeButton(R.string.generic_abort, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Editable emailValue = input.getText();
                        if (emailValue.toString().length() != 0) {
                            mAuthorizationButtonsListener.forgotPasswordCall(emailValue.toString().trim());
                            dialog.dismiss();
                        } else {
                            mAuthorizationButtonsListener.showErrorDialog(getResources().getString(R.string.fillfields));
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The email is checked first, then the password. A valid email with an empty password shows
     * the fillfields error and returns false. An invalid email shows wrong_email regardless of the
     * password.
     */
    private boolean checkLoginData(String emailLogin, String password) {
        boolean result = false;
        if (emailLogin.length() == 0
                || !LoginPageActivity.isValidEmail(emailLogin)) {
            mAuthorizationButtonsListener.showErrorDialog((getResources()
                    .getString(R.string.wrong_email)));
        } else if (password.length() != 0) {
            result = true;
        } else {
            mAuthorizationButtonsListener.showErrorDialog((getResources()
                    .getString(R.string.fillfields)));
        }
        return result;
    }

    /**
     * Reads the fields directly, so it requires onCreateView to have run. Unlike doLogin, it trims
     * the password too.
     */
    public Bundle getData() {
        Bundle b = new Bundle();
        b.putString("email", loginField.getText().toString().trim());
        b.putString("pswd", passwordField.getText().toString().trim());
        return b;
    }
}
