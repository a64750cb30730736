/*
 * Shows a sign-up pager of hint pages with a circle indicator, plus login and register buttons
 * that both open the authorization screen for a result. The "action" boolean from the launch
 * extras is passed through unchanged to that screen, and a RESULT_OK reply under AUTH_SUCCESS
 * closes this activity. Subclasses can change the pages through getFragmentPagerItemCount and
 * getFragmentForViewPager, which the inner adapter calls.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;

import me.relex.circleindicator.CircleIndicator;

/**
 * Class to deal with the whole login thing. Shows pages with hints and explanation why an user should sign up,
 * as well as "slide to the right" for more infos, Login and Register buttons
 */

public class LoginPageActivity extends CFActivity
{

	/**
	 * These values go in the "type" extra, so the authorization screen can tell which of the two
	 * flows was chosen.
	 */
	public static final int LOGIN = 3259;
	public static final int REGISTER = 3254;
	/**
	 * Request code used by both button launches; onActivityResult reacts only to this one.
	 */
	private static final int AUTH_SUCCESS = 7070;

	protected String TAG = LoginPageActivity.class.getSimpleName();

	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
	protected ViewPager mViewPager;

	protected boolean goBack;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e(TAG, "started");

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		setContentView(R.layout.login_activity);

		Bundle b = getIntent().getExtras();
		// Defaults to false when the activity was started without extras.
		goBack = (b != null ? b.getBoolean("action") : false);


		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.actionbar_login_title);

		View login = findViewById(R.id.loginbutton);
		login.setOnClickListener(new LoginButtonListener());

		View register = findViewById(R.id.registerbutton);
		register.setOnClickListener(new RegisterButtonListener());

		setUpView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds the adapter and indicator on every resume, so the first start sets them up
		// twice, once in onCreate and once here.
		setUpView();
		CFTrackingHub.logPageView(this, R.array.open_login_process, null);
	}

	/**
	 * Returns the amount of items in the fragementPager.
	 *
	 * @return int
	 */
	protected int getFragmentPagerItemCount()
	{
		// Default of three pages; the adapter's getCount reads this each time it is asked.
		return 3;
	}

	/**
	 * Sets up the ViewPager to display the infomations from fragmentsPagerAdapter
	 */
	protected void setUpView()
	{
		mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mDemoCollectionPagerAdapter);
		mViewPager.setCurrentItem(0);

		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code, or an authorization that did not return RESULT_OK, keeps the
		// login page open.
		switch (requestCode)
		{
			case AUTH_SUCCESS:
				if (resultCode == RESULT_OK)
				{
					this.finish();
				}
				break;
		}
	}


	public class LoginButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = cfApplication.getIntentHelper().getIntent(cfIntentHelper.getAUTHORIZATION_ACTIVITY(), LoginPageActivity.this);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", LOGIN);
			intent.putExtra("action", goBack);
			startActivityForResult(intent, AUTH_SUCCESS);
		}
	}

	public class RegisterButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			Intent intent = cfApplication.getIntentHelper().getIntent(cfIntentHelper.getAUTHORIZATION_ACTIVITY(), LoginPageActivity.this);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", REGISTER);
			intent.putExtra("action", goBack);
			startActivityForResult(intent, AUTH_SUCCESS);
		}
	}


	/**
	 * Every position gets a fragment with the same fixed message, since the position is ignored
	 * here; subclasses give pages their own content by overriding this.
	 */
	public Fragment getFragmentForViewPager(int position)
	{
		return DemoObjectFragment.newInstance("dfnglsdkfgkjsdfn");
	}

	public static boolean isValidEmail(CharSequence target)
	{
		boolean valid = false;
		try
		{
			valid = Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		catch (NullPointerException e)
		{
			// a null target counts as invalid
		}
		return valid;
	}

	public static class DemoObjectFragment extends CFFragment
	{
		private String txtViewTxt;
		private TextView txtView;

		/**
		 * Convenience method to set arguments to a fragment if the text to be set is needed
		 */
		public static DemoObjectFragment newInstance(String message)
		{
			// Arguments survive fragment recreation, unlike fields, and onCreate reads the
			// "message" back from them.
			DemoObjectFragment f = new DemoObjectFragment();
			Bundle bdl = new Bundle();
			bdl.putString("message", message);
			f.setArguments(bdl);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			txtViewTxt = getArguments().getString("message");

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(
					R.layout.login_demo_pager_element, container, false);
			txtView = (TextView) rootView.findViewById(R.id.text);
			txtView.setText(txtViewTxt);
			return rootView;
		}
	}

	/**
	 * FragmentStatePagerAdapter may destroy pages that move out of range and rebuild them through
	 * getItem, so page content must come entirely from getFragmentForViewPager.
	 */
	public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter
	{
		public DemoCollectionPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			return getFragmentForViewPager(i);
		}

		@Override
		public int getCount()
		{
			return getFragmentPagerItemCount();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles count from one, so position 0 reads "OBJECT 1".
			return "OBJECT " + (position + 1);
		}
	}

}
