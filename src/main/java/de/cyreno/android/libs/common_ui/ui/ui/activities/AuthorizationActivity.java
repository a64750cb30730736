/*
 * Drives the sign-in screen. onCreate restores or reads the type, authType and action values, then
 * puts a register or login form fragment into the fragment holder, tagged by its type number.
 * Clicks arrive through onAuthorizationViaClick, which records authType and either logs in
 * directly or, for registration, first opens the agreement screen. onActivityResult resumes the
 * pending flow when that screen returns RESULT_OK, and it also routes image picker results to the
 * register fragment. Login, registration, activation and password-recovery calls each return a
 * promise whose done and fail callbacks show dialogs, and a successful login stores the acting
 * user on the application and finishes.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;

import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.EmailAddressTakenException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.InvalidLoginDataException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserTestingTimeExpiredException;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.auth.CFActingUserFacebookAuth;
import de.cyreno.android.libs.clientbackend.shiny.user.auth.CFRegistrationManager;
import de.cyreno.android.libs.clientbackend.shiny.user.auth.FacebookAuthCanceledException;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.LoginFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.RegisterFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.AuthorizationButtonsInterface;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jdeferred.Promise;

/**
 * Activity to call links to Facebook or Cyreno for the user to log in or to register
 * or redirects on a registration form.
 */
public class AuthorizationActivity extends CFActivity implements AuthorizationButtonsInterface, LinkifiedTextClickListener {

	/**
	 * Same key string that onCreate reads and onSaveInstanceState writes for the fragment type.
	 */
	public static final String PARAM_KEY_FRAGMENT_TYPE = "type";

	/**
	 * Holds the launch extras, or after recreation the "params" bundle saved earlier;
	 * onSaveInstanceState writes the current type, goBack and authType into this same bundle
	 * before saving it.
	 */
	private Bundle mInitBundle;

	///////////////////////////////////////////////////////////////////////////////////
	// Member Fields
	///////////////////////////////////////////////////////////////////////////////////

	private static final int PICK_FROM_FILE	= 33336;
	/**
	 * Request codes for onActivityResult. The three image codes hand their results to
	 * RegisterFragment, and AGB, sent by openAGB, resumes the pending Facebook login or
	 * registration.
	 */
	private static final int PICK_FROM_CAMERA = 11116;
	private static final int CROP_FROM_CAMERA = 22226;
	private static final int AGB = 45645;

	/**
	 * LoginPageActivity.REGISTER selects RegisterFragment. Any other value, including the -1
	 * default, selects LoginFragment.
	 */
	private int type;

	/**
	 * Read from the "action" value; when true, a successful login only sets RESULT_OK and finishes
	 * instead of also opening user settings.
	 */
	private boolean goBack;

	/**
	 * Authentication Type for checking if user uses Facebook
	 * or the user has itself just logged in.
	 */
	private AuthorizationType authType;

	private CallbackManager callbackManager;

	@Override
	public void onCreate (Bundle saveInstanceState) {

		super.onCreate(saveInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.authorization_activity);

		// add actionbar title
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.actionbar_login_title);

		// Must exist before the Facebook button is clicked, because loginViaFacebook passes it on,
		// and onActivityResult forwards every result to it before its own request-code switch.
		callbackManager = CallbackManager.Factory.create();

		// facebook button
		View fbLogin = findViewById(R.id.facebookbutton);
		fbLogin.setOnClickListener(new FacebookButtonListener());

		LinkifiedTextView description = (LinkifiedTextView) findViewById(R.id.facebook_login_description);

		List<Pattern> lp = new ArrayList<Pattern>();
		// The two literal patterns become links in the description; onLikifiedTextClick compares
		// the clicked text against the same strings, so both places must change together.
		lp.add(Pattern.compile("Datenschutzerklärung"));
		lp.add(Pattern.compile("Nutzungsbedingungen"));

		description.linkifyTextWithCustomPatterns(getResources().getString(R.string.facebook_login_description), lp);

		description.setOnLikifiedTextClickListener(this);

		// make the links clickable if no link movement method is set
		MovementMethod m = description.getMovementMethod();
		// LinkMovementMethod is what makes link spans react to taps; it is only installed when no
		// such method is set and the view allows link clicks.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (description.getLinksClickable()) {
				description.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		// get previous parameters (in case activity is restarted by OS)
		if (saveInstanceState != null) {
			// Restores from the "params" bundle written by onSaveInstanceState; a missing authType
			// falls back to COUCHFUNKLOGIN.
			mInitBundle = saveInstanceState.getBundle("params");
			assert mInitBundle != null;
			final String s = mInitBundle.getString("authType") != null ? mInitBundle.getString("authType") : AuthorizationType.COUCHFUNKLOGIN.name();
			authType = Enum.valueOf(AuthorizationType.class, s);
			type = mInitBundle.getInt("type");
			goBack = mInitBundle.getBoolean("action");
		} else {
			// Fresh start: the values come from the launch extras, and a missing type becomes -1,
			// which later selects the login form.
			mInitBundle = getIntent().getExtras();
			assert mInitBundle != null;
			type = mInitBundle.getInt("type", -1);

			// A string that names no AuthorizationType constant makes valueOf throw
			// IllegalArgumentException.
			authType = AuthorizationType.valueOf(mInitBundle.getString("authType") != null ? mInitBundle.getString("authType") : AuthorizationType.COUCHFUNKLOGIN.name());

			// A missing action extra reads as false, so by default a successful login goes on to
			// user settings.
			goBack = mInitBundle.getBoolean("action");
		}

		// Runs on both paths, so after recreation a new fragment instance of the saved type
		// replaces whatever is in the holder.
		addCorrespondingFragment(type);
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {

		// The state is written into mInitBundle itself, so the launch extras are carried along
		// with these three keys overwritten.
		mInitBundle.putInt("type", type);
		mInitBundle.putBoolean("action", goBack);
		mInitBundle.putString("authType", authType.name());
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	/////////////////////////////////////////////////////////////////////////
	// FRAGMENT MANAGER...Methods + ID Matching
	/////////////////////////////////////////////////////////////////////////

	private FragmentManager fragmentManager;

	/**
	 * The tag is the type number as a string. The lookups by the REGISTER and LOGIN tags in this
	 * class depend on it.
	 */
	private void addCorrespondingFragment (final int type) {

		// Kept in the field so that onActivityResult, loginViaCyreno, registerViaCyreno and
		// requestActivation can later find the form by tag.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		CFFragment fragment;
		String tag;
		// Example: the fresh-start default of -1 falls through to default and shows a
		// LoginFragment tagged with the LOGIN number.
		switch (type) {
			case LoginPageActivity.REGISTER:
				fragment = new RegisterFragment();
				tag = String.valueOf(LoginPageActivity.REGISTER);
				break;
			case LoginPageActivity.LOGIN:
				fragment = new LoginFragment();
				tag = String.valueOf(LoginPageActivity.LOGIN);
				break;
			default:
				fragment = new LoginFragment();
				tag = String.valueOf(LoginPageActivity.LOGIN);
				break;
		}

		// replace removes any fragment already in the holder, so only the newly chosen form stays
		// there.
		fragmentTransaction.replace(R.id.fragmentholder, fragment, tag);
		fragmentTransaction.commit();
		// Running the commit at once makes the new fragment findable by tag straight away, instead
		// of on a later pass of the main loop.
		fragmentManager.executePendingTransactions();

	}

	private void loginViaFacebook () {

		// The wait dialog stays up until the always callback dismisses it, which runs whether the
		// promise resolves or rejects.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.generic_wait));
		CFActingUserFacebookAuth.loginViaFacebook(this, callbackManager)
				.done(new LoginSuccessfullCallback())
				.fail(new UIFailCallback<Exception>(this) {
					@Override
					public void fail (Exception result) {
						// A canceled Facebook flow rejects with FacebookAuthCanceledException and
						// stays silent; any other failure shows its message as a short toast.
						if (!(result instanceof FacebookAuthCanceledException)) {
							Toast.makeText(AuthorizationActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}).always(new UIAlwaysCallback<CFActingUser, Exception>(this) {
					@Override
					protected void always (Promise.State state, CFActingUser resolved, Exception rejected) {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Required for several Activity results. Handles camera and image picker actions
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {

		// pass on activity result to the facebook callback manager
		callbackManager.onActivityResult(requestCode, resultCode, data);

		RegisterFragment f = null;

		// The image results assume the RegisterFragment tagged REGISTER is present. Results other
		// than RESULT_OK are ignored.
		switch (requestCode) {

			// Each image case looks up the REGISTER-tagged fragment, casts it and hands it the
			// returned intent data.
			case PICK_FROM_FILE:
				if (resultCode == RESULT_OK) {
					// first the current instance of the register fragment is retrived
					f = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));
					// file picker results are published to the view of this register fragment instance
					f.onResultPICK_FROM_FILE(data);
				}
				break;
			case PICK_FROM_CAMERA:
				if (resultCode == RESULT_OK) {
					// first the current instance of the register fragment is retrived
					f = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));
					// camera picker results are published to the view of this register fragment instance
					f.onResultPICK_FROM_CAMERA(data);
				}
				break;
			case CROP_FROM_CAMERA:
				if (resultCode == RESULT_OK) {
					// first the current instance of the register fragment is retrived
					f = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));
					// cropping picker results are published to the view of this register fragment instance
					f.onResultCROP_FROM_CAMERA(data);
				}
				break;

			// The agreement screen returned OK, so the flow saved in authType by
			// onAuthorizationViaClick continues. Example: tapping register sets COUCHFUNKREGISTER,
			// openAGB runs, and on RESULT_OK registerViaCyreno sends the form. A COUCHFUNKLOGIN
			// value does nothing here.
			case AGB:
				if (resultCode == RESULT_OK) {
					switch (authType) {
						case FACEBOOK:
							loginViaFacebook();
							break;
						case COUCHFUNKREGISTER:
							registerViaCyreno();
							break;
					}
				}
		}
	}

	@Override
	public void onLikifiedTextClick (View textView, String clickedText) {

		String url = null;

		// A match must equal one of the pattern strings added in onCreate exactly; any other text
		// leaves url null and nothing is opened.
		if (clickedText.equals("Datenschutzerklärung")) {
			url = getString(R.string.link_target_privacy);
		} else if (clickedText.equals("Nutzungsbedingungen")) {
			url = getString(R.string.link_target_legal);
		}

		if (url != null) {
			// The target url and a showControls flag go in as top-level extras, unlike the
			// "params" bundle used for other screens in this class.
			final Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("showControls", true);
			Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getREGISTRATION_WEBVIEW_ACTIVITY(), AuthorizationActivity.this);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onPause () {

		super.onPause();
		// Hiding the keyboard on pause keeps it from lingering while another screen comes to the
		// front.
		hideKeyboard();
	}

	private void hideKeyboard () {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to hide against, so nothing is done.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onAuthorizationViaClick (final AuthorizationType type) {

		// Stored before branching, so onActivityResult and onSaveInstanceState see the flow that
		// was chosen.
		this.authType = type;

		switch (type) {
			case COUCHFUNKREGISTER:
				// Registration only shows the terms screen. registerViaCyreno runs from
				// onActivityResult after RESULT_OK.
				openAGB();
				break;
			case COUCHFUNKLOGIN:
				loginViaCyreno();
				break;
			case FACEBOOK:
				loginViaFacebook();
				break;
		}
	}

	private void loginViaCyreno () {

		Bundle b;
		// The fields come from whichever form is shown: the LOGIN-tagged fragment if present,
		// otherwise the REGISTER-tagged one.
		LoginFragment f = (LoginFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.LOGIN));
		if (f != null) {
			b = f.getData();
		} else {
			RegisterFragment rf = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));
			b = rf.getData();
		}

		final String email = b.getString("email");
		// This path reads the password under "pswd", while registerViaCyreno reads it under
		// "password".
		final String pass = b.getString("pswd");

		Promise<CFActingUser, Exception, Void> login_request = CFActingUser.createFromLogin(email, pass);
		login_request.done(new LoginSuccessfullCallback())
				.fail(new UIFailCallback<Exception>(this) {
					@Override
					public void fail (Exception exception) {

						// Expired testing time offers to resend activation, and bad credentials
						// get a fixed message. Other ApiExceptions show the server's error
						// message, and any other exception shows its own message.
						if (exception instanceof UserTestingTimeExpiredException) {
							showResendAuthenticationDialog();
						} else if (exception instanceof InvalidLoginDataException) {
							showErrorDialog(getResources().getString(R.string.error3));
						} else {
							String errorMessage;
							if (exception instanceof ApiException) {
								errorMessage = ((ApiException) exception).getApiErrorMessage();
							} else {
								errorMessage = exception.getMessage();
							}
							showErrorDialog(errorMessage);
						}
					}

				});

		// Unlike loginViaFacebook, the wait dialog here is left to showLoadingDialog, which is
		// given the request promise.
		this.showLoadingDialog(login_request, getString(R.string.generic_wait));
	}

	private void registerViaCyreno () {

		// Name, email, password and avatar all come from the register form's data bundle.
		RegisterFragment f = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));

		Bundle b = f.getData();
		Bitmap avatar;
		// A NullPointerException while reading the avatar is treated as no avatar, and
		// registration goes ahead with null.
		try {
			avatar = b.getParcelable("avatar");
		} catch (NullPointerException e) {
			avatar = null;
		}

		CFRegistrationManager registrationManager = new CFRegistrationManager(this);
		Promise<Void, Exception, Void> registration =
				registrationManager.registerUser(b.getString("name"), b.getString("email"), b.getString("password"), avatar)
				.done(new UIDoneCallback<Void>(this) {
					@Override
					public void done (Void aVoid) {

						final AlertDialog.Builder registrationCompleteDialog = new AlertDialog.Builder(AuthorizationActivity.this);
						registrationCompleteDialog.setTitle(R.string.dialog_registration_complete_title);
						registrationCompleteDialog.setMessage(R.string.dialog_registration_complete_message);
						registrationCompleteDialog.setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int which) {

								// restart this activity showing the login fragment
								Intent loginIntent = cfApplication.getIntentHelper().getIntent(cfApplication.getIntentHelper().getAUTHORIZATION_ACTIVITY(), AuthorizationActivity.this);
								Bundle params = new Bundle();
								params.putInt("type", LoginPageActivity.LOGIN);
								loginIntent.putExtra("params", params);
								startActivity(loginIntent);
								finish();
							}
						});
						// Not cancelable, so the close button is the only way out and the restart
						// always follows.
						registrationCompleteDialog.setCancelable(false);

						AlertDialog ad = registrationCompleteDialog.show();
						// The platform message view is looked up on the shown dialog to center its
						// text.
						TextView messageView = (TextView) ad.findViewById(android.R.id.message);
						messageView.setGravity(Gravity.CENTER);
					}
				})
				.fail(new UIFailCallback<Exception>(this) {
					@Override
					public void fail (Exception exception) {

						// A taken email gets its own error dialog; every other failure gets a
						// generic long toast.
						if (exception instanceof EmailAddressTakenException) {
							showErrorDialog(getString(R.string.error_registration_email_taken));
						} else {
							Toast.makeText(AuthorizationActivity.this, AuthorizationActivity.this.getString(R.string.error_user_registration), Toast.LENGTH_LONG).show();
						}

					}
				});
		showLoadingDialog(registration, getString(R.string.message_registration_progress_dialog));
	}

	private void openAGB () {

		Intent naviIntent = cfApplication.getIntentHelper().getIntent(cfIntentHelper.getAGREEMENT_ACTIVITY(), this);
		// CLEAR_TOP brings an existing agreement activity in the task forward and closes those
		// above it, instead of stacking another; its result arrives under AGB.
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(naviIntent, AGB);
	}

	private void requestActivation () {


		Bundle b;
		// Same fragment fallback as loginViaCyreno, so the email comes from whichever form is
		// shown.
		LoginFragment f = (LoginFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.LOGIN));
		if (f != null) {
			b = f.getData();
		} else {
			RegisterFragment rf = (RegisterFragment) fragmentManager.findFragmentByTag(String.valueOf(LoginPageActivity.REGISTER));
			b = rf.getData();
		}

		// Every failure shows the unknown-email message, whatever the exception is.
		final Promise<Void, Exception, Void> promise = CFActingUser.requestActivation(b.getString("email"));
		promise.done(new UIDoneCallback<Void>(this) {
			@Override
			public void done (Void aVoid) {
				showInfoDialog(getString(R.string.acc_activation_message));
			}
		}).fail(new UIFailCallback<Exception>(this) {
			@Override
			public void fail (Exception arg0) {
				showErrorDialog(getString(R.string.error_account_activation_unknown_email));
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////
	// (White-Box) Sub Classes
	///////////////////////////////////////////////////////////////////////////////////

	// Private Instance Classes ----------------------------------------------------------------------

	private class FacebookButtonListener implements View.OnClickListener {

		/**
		 * Authenticate User on Facebook.
		 */
		public void onClick (View v) {

			// Goes through the same entry as the other clicks, so authType is recorded before the
			// login starts.
			onAuthorizationViaClick(AuthorizationType.FACEBOOK);
		}
	}

	/**
	 * Authorization type to register and login via Cyreno or Facebook.
	 */
	public enum AuthorizationType {
		/**
		 * Constant names are saved with name() in onSaveInstanceState and parsed back in onCreate,
		 * so renaming a constant breaks restoring saved state and reading the authType extra.
		 */
		FACEBOOK, COUCHFUNKLOGIN, COUCHFUNKREGISTER
	}

	/**
	 * The {@code LoginSuccessfullCallback} is a include of done callback - which is managed
	 * when a login has been made successfully.
	 */
	private class LoginSuccessfullCallback extends UIDoneCallback<CFActingUser> {

		protected LoginSuccessfullCallback () {

			super(AuthorizationActivity.this);
		}

		@Override
		public void done (CFActingUser cfActingUser) {

			((CFMainUserApplication) getApplication()).setActingUser(cfActingUser);
			// User settings is opened with an empty email extra and the user's id, which its
			// profile tab loads.
			if (!goBack) {
				Intent i = cfIntentHelper.getIntent(cfIntentHelper.getUSER_SETTINGS(), AuthorizationActivity.this);
				i.putExtra("user_email", "");
				i.putExtra("user_id", cfActingUser.getModel().getId());
				startActivity(i);
			}
			// RESULT_OK is set on both paths, so a caller that started this activity for a result
			// learns of the login even when user settings is opened as well.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void showErrorDialog (String errorMessage) {

		// The OK button only closes the dialog, because its listener does nothing.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error_label))
				.setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialog, int whichButton) {

					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showInfoDialog (String infoMessage) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setMessage(infoMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialog, int whichButton) {

					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	public void forgotPasswordCall (String email) {

		// Password recovery runs without a wait dialog. The answer arrives only as an info or
		// error dialog, and every failure shows the unknown-email message.
		final Promise<Void, Exception, Void> promise = CFActingUser.passwordRecovery(email);
		promise.done(new UIDoneCallback<Void>(this) {
			@Override
			public void done (Void aVoid) {
				showInfoDialog(getString(R.string.pswd_sent_message));
			}

		}).fail(new UIFailCallback<Exception>(this) {
			@Override
			public void fail (Exception arg0) {
				showErrorDialog(getString(R.string.error_password_recovery_unknown_email));
			}
		});
	}

	private void showResendAuthenticationDialog () {

		String message = getApplicationContext().getResources().getString(R.string.accountNotActivated);

		// Not cancelable: the user picks close, which does nothing, or resend, which calls
		// requestActivation with the email from the form that is shown.
		new AlertDialog.Builder(this)
				.setTitle(getApplicationContext()
						.getResources().getString(R.string.error))
				.setMessage(message)
				.setNegativeButton(getString(R.string.generic_close_dialog_label), null)
				.setPositiveButton(getString(R.string.lbl_resend_activation_dialog), new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialog, int whichButton) {
						requestActivation();

					}
				})
				.setCancelable(false)
				.show();
	}
}
