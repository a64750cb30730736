/*
 * Shows a publisher's description on a toolbar tinted with the publisher's category color.
 * getStartIntent copies the description, name and color out of the model into a small bundle under
 * the "params" extra, so the screen needs no model at runtime. onCreate reads that bundle back
 * through the helper, which also receives savedInstanceState, and onSaveInstanceState stores it
 * again under the same key. Tapping a link in the description opens the about screen with the link
 * as its "url" extra.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSHelper;

import java.util.ArrayList;
import java.util.List;

public class VSPublisherDescriptionActivity extends CFActivity {

	/**
	 * Keys of the bundle built by getDataBundle and read back in onCreate. Both sides must use
	 * these same constants.
	 */
	private static final String DATA_KEY_DESCRIPTION = "description";
	private static final String DATA_KEY_PUBLISHER_NAME = "name";
	private static final String DATA_KEY_PUBLISHER_COLOR = "color";
	/**
	 * Holds the three values for the life of the activity. It is set in onCreate and written out
	 * again in onSaveInstanceState.
	 */
	private Bundle data;
	
	public static Intent getStartIntent(final Context context, final CFPublisherModel publisherModel) {
		final Intent i = new Intent(context, VSPublisherDescriptionActivity.class);
		CFPublisher publisher = publisherModel.getData();
		// The color is resolved here from the publisher's category, so the bundle carries a ready
		// int color rather than the publisher.
		i.putExtra("params", getDataBundle(publisher.getDescription(), publisher.getName(), VSHelper.getCategoryColor(publisher, context)));
		return i;
	}
	
	private static Bundle getDataBundle(String description, String name, int color) {
		Bundle bundle = new Bundle();
		bundle.putString(DATA_KEY_DESCRIPTION, description);
		bundle.putString(DATA_KEY_PUBLISHER_NAME, name);
		bundle.putInt(DATA_KEY_PUBLISHER_COLOR, color);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		setContentView(R.layout.activity_publisher_description);

		// Setup ActionBar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 255.0F passes the top of the 0–255 alpha range, which gives a fully opaque toolbar in
		// the publisher color.
		VSHelper.setBackgroundAlpha(toolbar, 255.0F, data.getInt(DATA_KEY_PUBLISHER_COLOR));
		setSupportActionBar(toolbar);
		// Uses the layout's own back button, which simply closes the screen.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = ((TextView) findViewById(R.id.toolbar_title));
		title.setText(data.getString(DATA_KEY_PUBLISHER_NAME));
		
		final List<LinkifiedTextView.LinkifyItemTypes> itemTypes = new ArrayList<LinkifiedTextView.LinkifyItemTypes>();
		// Only hyperlinks are linkified in the description; other text stays plain.
		itemTypes.add(LinkifiedTextView.LinkifyItemTypes.HYPERLINKS);
		LinkifiedTextView description = (LinkifiedTextView) findViewById(R.id.description);
		description.linkifyText(data.getString(DATA_KEY_DESCRIPTION), itemTypes);
		description.setOnLikifiedTextClickListener(new LinkifiedTextClickListener() {
			
			@Override
			public void onLikifiedTextClick(View view, String typedString) {
				// The tapped link text is passed unchanged as the "url" extra of the about-screen
				// intent.
				Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getABOUT(), VSPublisherDescriptionActivity.this);
				intent.putExtra("url", typedString);
				startActivity(intent);
			}
		});
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_vs_publisher_description_activity,
				null);
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under "params", the same key the start intent uses, so a recreated screen restores
		// the bundle the same way a fresh start reads it.
		outState.putBundle("params", data);
		super.onSaveInstanceState(outState);
	}
	
}
