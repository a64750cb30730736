/*
 * Collects a name, email, password, repeated password and profile picture for a new account, and
 * hands registration to the hosting activity after the user confirms the email address. The host
 * must implement AuthorizationButtonsInterface: it receives the confirmed registration request and
 * every validation error message. checkRegistrationData gates the register button, and getData
 * packages the trimmed field values and the badge bitmap. The badge shows a picked photo if there
 * is one, otherwise a randomly chosen default avatar that ImageLoader loads by URL.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFPictureFragment;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AuthorizationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.LoginPageActivity;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.AuthorizationButtonsInterface;

public class RegisterFragment extends CFPictureFragment implements View.OnClickListener {
	/**
	 * Once newInstance has created this instance, every later call returns the same fragment.
	 */
	private static RegisterFragment f;

	private EditText email;
	private EditText password;
	private EditText passwordRepeat;
	private EditText name;

	private ImageView badge;
	private ImageLoader bitmapLoader;
	private View registerBtn;

	/**
	 * These strings equal the literal keys used in getData.
	 */
	public final static String KEY_NAME = "name";
	public final static String KEY_EMAIL = "email";
	public final static String KEY_PASSWORD = "password";
	public final static String KEY_AVATAR = "avatar";

	private static final int defaultAvatarCount = 10;
	/**
	 * Filled with the avatar host string and a number from 1 to defaultAvatarCount.
	 */
	private static final String defaultAvatarUrl = "%savatars/default/default_avatar_%d.png";

	public static RegisterFragment newInstance() {
		if (f == null) {
			f = new RegisterFragment();
		}

		return f;
	}

	private AuthorizationButtonsInterface mAuthorizationButtonsListener;

	@Override
	public void onAttach(Activity activity) {
		try {
			// A host that does not implement the interface fails here at attach time, and the
			// ClassCastException is rethrown with the activity in its message.
			mAuthorizationButtonsListener = (AuthorizationButtonsInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCommentDetailsClickInterface and OnFragmentCloseListener");
		}
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		// bitmapLoader is only set here and is used by onResume to show the default avatar.
		this.bitmapLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanse) {

		View view = inflater.inflate(R.layout.register_page, container, false);
		this.registerBtn = view.findViewById(R.id.kontoregister);
		this.name = ((EditText) view.findViewById(R.id.nameregister));
		this.email = ((EditText) view.findViewById(R.id.emailregister));
		this.password = ((EditText) view.findViewById(R.id.passwordregister));
		this.passwordRepeat = ((EditText) view.findViewById(R.id.passwordrepeat));

		this.password.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Enter in the password field enables the repeat field only when a password has
				// been typed; otherwise the repeat field is cleared and disabled. Returning false
				// lets the key event go on to normal handling.
				if ( keyCode == KeyEvent.KEYCODE_ENTER ) {
					if (password.getText().length() > 0) {
						passwordRepeat.setEnabled(true);
					} else {
						passwordRepeat.setText("");
						passwordRepeat.setEnabled(false);
					}
				}
				return false;
			}
		} );

		this.passwordRepeat.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if ( keyCode == KeyEvent.KEYCODE_ENTER ) {
					// Only the first password's length is checked before focus moves to the
					// register button and the soft keyboard is hidden.
					if (password.getText().length() > 0) {
						// Set focus on register button
						registerBtn.requestFocus();

						getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}
				return false;
			}
		});

		this.password.setTypeface( Typeface.DEFAULT );
		this.passwordRepeat.setTypeface(Typeface.DEFAULT);

		this.badge = (ImageView) view.findViewById(R.id.quickContactBadge2);
		// A photo picked earlier is shown again when the view is rebuilt.
		if (this.photo != null) {
			this.badge.setImageBitmap(this.photo);
		}
		this.badge.setOnClickListener(this);

		registerBtn.setEnabled(true);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration goes ahead only after validation passes and the user answers yes;
				// no dismisses the dialog without any action.
				if (checkRegistrationData()) {

					AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getActivity());
					confirmationDialogBuilder.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mAuthorizationButtonsListener.onAuthorizationViaClick(AuthorizationActivity.AuthorizationType.COUCHFUNKREGISTER);
						}
					}).setNegativeButton(R.string.generic_no, null);

					// The entered email is put into the confirmation message through
					// String.format.
					String message = String.format(getString(R.string.email_confirmation_dialog_message), email.getText().toString());
					confirmationDialogBuilder.setMessage(message);
					confirmationDialogBuilder.setTitle(R.string.email_confirmation_dialog_title);
					AlertDialog dialog = confirmationDialogBuilder.show();

					// The dialog's message view exists only after show(), which is why it is
					// centered afterwards.
					TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
					messageView.setGravity(Gravity.CENTER);

				}
			}
		});

		return view;
	}

	@Override
	protected void onPhotoSelectionFinished(Bitmap photo) {
		this.photo = photo;
		this.badge.setImageBitmap(photo);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.quickContactBadge2) {
			// Only the badge is registered with this listener, and a tap opens the picture chooser
			// for it.
			choosePicture(this.badge, getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A set photo takes precedence; without one, every resume loads a newly drawn random
		// default avatar.
		if (photo != null && this.badge != null) {
			this.badge.setImageBitmap(photo);
		} else {
			//pick one of the default avatars at random as first profile picture
			int defaultImageChoice = (int) (Math.floor( Math.random()*defaultAvatarCount )+1.0 );
			String defaultImage = String.format( defaultAvatarUrl, getString(R.string.avatar_host), defaultImageChoice );
			this.bitmapLoader.displayImage(defaultImage, this.badge);
		}
	}

	/**
	 * Keys match the KEY_ constants and values are trimmed. The avatar is whatever the badge shows
	 * at the moment, a picked photo or a loaded default. It is left out when no drawable is set,
	 * and the cast requires the drawable to be a BitmapDrawable.
	 */
	public Bundle getData() {
		Bundle b = new Bundle();
		b.putString("email", this.email.getText().toString().trim());
		b.putString("password", this.password.getText().toString().trim());
		b.putString("name", this.name.getText().toString().trim());

		if (this.badge.getDrawable() != null) {
			b.putParcelable("avatar", ((BitmapDrawable) this.badge.getDrawable()).getBitmap());
		}
		return b;
	}

	/**
	 * Checks in order: name and email non-empty, email valid per LoginPageActivity.isValidEmail,
	 * both password fields non-empty, passwords equal. The first failing check reports a single
	 * message through showErrorDialog and returns false; for example, an empty name with a bad
	 * email reports only fillfields.
	 */
	private boolean checkRegistrationData() {
		boolean result = false;
		String emailLogin = this.email.getText().toString().trim();
		String pswd = this.password.getText().toString().trim();
		String nm = this.name.getText().toString().trim();
		if ((nm.length() != 0) && (emailLogin.length() != 0)) {
			if (LoginPageActivity.isValidEmail(emailLogin)) {
				if ((pswd.length() != 0) &&
					(this.passwordRepeat.getText().toString().trim().length() != 0))
				{
					if (!pswd.equals(this.passwordRepeat.getText().toString().trim())) {
						mAuthorizationButtonsListener.showErrorDialog(getResources().getString(R.string.password_missmatch));
					} else {
						result = true;
					}
				} else {
					mAuthorizationButtonsListener.showErrorDialog(getResources().getString(R.string.fillfields));
				}
			} else {
				mAuthorizationButtonsListener.showErrorDialog(getResources().getString(R.string.wrong_email));
			}
		} else {
			mAuthorizationButtonsListener.showErrorDialog(getResources().getString(R.string.fillfields));
		}
		return result;
	}
}
