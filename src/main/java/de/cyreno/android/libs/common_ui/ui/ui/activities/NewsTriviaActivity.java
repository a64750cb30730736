/*
 * Hosts a news and trivia list fragment in the root content view and passes it the launch extras
 * as arguments. The action bar is titled, its home button just finishes the activity, and a page
 * view is logged on resume.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.NewsTriviaListFragment;

public class NewsTriviaActivity extends CFActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored after recreation already fills the content view, so a new list is
		// added only when the view is empty.
		if (fm.findFragmentById(android.R.id.content) == null)
		{
			NewsTriviaListFragment f = new NewsTriviaListFragment();
			fm.beginTransaction().add(android.R.id.content, f).commit();
			f.setArguments(getIntent().getExtras());
		}

		getSupportActionBar().setTitle(getString(R.string.show_details_trivia_heading));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_newstrivia_activity, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
