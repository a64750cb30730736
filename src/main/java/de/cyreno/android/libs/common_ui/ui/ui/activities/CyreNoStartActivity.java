/*
 * Abstract splash screen base that sets the main layout on create and logs a page view on each
 * resume, leaving everything else to subclasses.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;

/**
 * Activity that displays the startup ;)
 */

public abstract class CyreNoStartActivity extends CFActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		CFTrackingHub.logPageView(this, R.array.open_startup_splash_screen, null);
	}
}
