/*
 * Hosts the product placement list fragment, passing it the launch extras as arguments. It titles
 * the action bar from the "section" value inside the "params" bundle and keeps the default title
 * when that value is absent.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.ProductPlacementListFragment;

/**
 * Class to show All Product Placements of a show, grouped by category
 */
public class ProductPlacementActivity extends CFActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// Skipped after recreation, when the restored fragment already fills the content view, so
		// a second list does not stack on top.
		if (fm.findFragmentById(android.R.id.content) == null)
		{
			ProductPlacementListFragment f = new ProductPlacementListFragment();
			fm.beginTransaction().add(android.R.id.content, f).commit();
			f.setArguments(getIntent().getExtras());
		}

		String title = null;
		// A missing "params" bundle makes getString throw on null, which the catch turns into no
		// title.
		try
		{
			if (getIntent().getExtras() != null)
			{
				title = getIntent().getExtras().getBundle("params").getString("section");
			}
		}
		catch (Exception e)
		{
			// Parcel didnt exist
		}

		if (title != null)
		{
			getSupportActionBar().setTitle(title);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_product_placement_activity, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
