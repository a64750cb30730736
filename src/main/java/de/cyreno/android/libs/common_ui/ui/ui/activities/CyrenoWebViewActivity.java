/*
 * Shows a web view fragment that takes the "params" bundle from the launch intent as its
 * arguments. It keeps that bundle across recreation through onSaveInstanceState, hides the action
 * bar, and logs a page view on resume.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CyreNoWebViewFragment;

public class CyrenoWebViewActivity extends CFActivity
{

	public static final String TAG = CyrenoWebViewActivity.class.getSimpleName();
	private Bundle mInitBundle;
	private FragmentManager mFragmentManager;
	private CyreNoWebViewFragment mWebViewFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The field is always null at this point in a new instance, so a fresh fragment is built
		// on every create.
		if (mWebViewFragment == null)
		{
			mWebViewFragment = new CyreNoWebViewFragment();
		}

		// Only the first start adds the fragment under the tag "web". On recreation the framework
		// re-adds the fragment it saved, and the instance built above only receives the arguments.
		if (savedInstanceState != null)
		{
			mInitBundle = savedInstanceState.getBundle("params");
			mWebViewFragment.setArguments(mInitBundle);

		}
		else
		{
			mInitBundle = getIntent().getExtras().getBundle("params");
			mWebViewFragment.setArguments(mInitBundle);
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(android.R.id.content, mWebViewFragment, "web");
			ft.commit();
		}
		getSupportActionBar().hide();

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_webview, null);
	}

}
