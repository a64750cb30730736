/*
 * Lays out in-app-purchase features as a grid of rows inside a vertical LinearLayout, each row a
 * horizontal LinearLayout holding up to featuresPerRow equally wide feature views. XML attributes
 * set the row size, whether descriptions are shown and an optional icon height cap. setFeatures
 * rebuilds the whole grid from scratch each time it is called. Info features get an info button
 * whose click opens either an activity named by the feature or a web page through the
 * application's intent helper. In the layout editor, three placeholder features are filled in so
 * the preview is not empty.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapInfoFeature;

import java.util.ArrayList;
import java.util.List;

public class IapFeatureTable extends LinearLayout {

	private static final int DEFAULT_FEATURES_PER_ROW = 2;
	private static final boolean DEFAULT_SHOW_FEATURE_DESCRIPTION = true;
	private static final int DEFAULT_LIMIT_ICON_HEIGHT = 0; // 0 = no restriction

	private int featuresPerRow = DEFAULT_FEATURES_PER_ROW;
	private boolean showFeatureDescription = DEFAULT_SHOW_FEATURE_DESCRIPTION;
	/**
	 * These three settings change only in the AttributeSet constructor, so a table built from code
	 * alone keeps the defaults.
	 */
	private int limitIconHeight = DEFAULT_LIMIT_ICON_HEIGHT;

	public IapFeatureTable(Context context) {
		super(context);
		init();
	}

	public IapFeatureTable(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Defaults come from the constants, so attributes missing from the XML leave the behaviour
		// of the one-argument constructor unchanged.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.IapFeatureTable,
				0, 0
		);

		try {
			featuresPerRow = a.getInteger(R.styleable.IapFeatureTable_featuresPerRow, DEFAULT_FEATURES_PER_ROW);
			showFeatureDescription = a.getBoolean(R.styleable.IapFeatureTable_showFeatureDescription, DEFAULT_SHOW_FEATURE_DESCRIPTION);
			limitIconHeight = a.getDimensionPixelOffset(R.styleable.IapFeatureTable_limitIconHeight, DEFAULT_LIMIT_ICON_HEIGHT);
		} finally {
			// The TypedArray is returned to the pool even if reading an attribute throws.
			a.recycle();
		}

		// init runs after the attributes are read, so the edit-mode preview already uses the
		// configured row size and description setting.
		init();
	}

	private void init() {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);

		if (isInEditMode()) {
			addDebugFeatures();
		}
	}

	/**
	 * Clears all rows and builds new ones, starting a row whenever the index is a multiple of
	 * featuresPerRow, which must be positive for the modulo. For example, 5 features with 2 per
	 * row give rows for indices 0–1, 2–3 and 4. The last row holds one view, and because of its
	 * weight that view spans the full width. An empty list leaves the table with no children.
	 */
	public void setFeatures(List<IapFeature> features) {
		Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);

		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		LinearLayout currentRow = null;

		for (int i = 0; i < features.size(); i++) {
			// Index 0 always opens a row, so currentRow is set before any feature view is added to
			// it.
			if (i % featuresPerRow == 0) {
				// new row
                currentRow = new LinearLayout(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                if(i != 0) { // not top item, add margin
                    // Rows after the first are separated by 30dp, converted to pixels for the
                    // current display.
                    params.setMargins(0, (int) CFUtils.convertDpToPixel(30f, context), 0, 0);
                }
                currentRow.setLayoutParams(params);

				this.addView(currentRow);
			}

			IapFeature feature = features.get(i);
			final View featureView;

			// The info layout with its button is used only while descriptions are shown; otherwise
			// an info feature falls back to the plain layout and has no info button.
			if (feature instanceof IapInfoFeature && showFeatureDescription) {
				featureView = inflater.inflate(R.layout.iap_info_feature, currentRow, false);

				// Attach listeners to buttons
				featureView.findViewById(R.id.btn_info).setOnClickListener(new InfoButtonListener((IapInfoFeature) feature));
			} else {
				featureView = inflater.inflate(R.layout.iap_feature, currentRow, false);
			}

			TextView description = (TextView) featureView.findViewById(R.id.description);
			ImageView imageView = (ImageView) featureView.findViewById(R.id.image);

			if (showFeatureDescription) {
				description.setText(feature.getFeatureDescription());
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);

				// The cast requires the image's parent in both feature layouts to be a
				// FrameLayout; centering it fills the space the hidden description leaves.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				layoutParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(layoutParams);
			}

			imageView.setImageResource(feature.getFeatureIcon());

			// The height is a pixel value from getDimensionPixelOffset; adjusting the view bounds
			// lets the width follow the drawable's aspect ratio at that height.
			if (limitIconHeight > 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = limitIconHeight;
				imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true); // set the ImageView bounds to match the Drawable's dimensions
			}

			// Zero width with weight 1 splits each row's width equally between its feature views.
			LayoutParams params = new LayoutParams(
					0,
					LayoutParams.WRAP_CONTENT
			);
			params.weight = 1;
			// Bottom gravity lines up feature views of different heights along the bottom edge of
			// the row.
			params.gravity = Gravity.BOTTOM;
			featureView.setLayoutParams(params);

			currentRow.addView(featureView);
		}
	}

	/**
	 * Chooses the delegate once, from the feature's info type, and keeps the target string, so
	 * later changes to the feature do not affect the click.
	 */
	private static class InfoButtonListener implements OnClickListener {
		private final OnClickListener targetDelegate;
		private final String target;

		public InfoButtonListener(IapInfoFeature feature) {
			this.target = feature.getInfoTarget();

			if (feature.getInfoType() == IapInfoFeature.InfoType.INTERNAL) {
				targetDelegate = new InternalInfo();
			} else {
				targetDelegate = new ExternalInfo();
			}
		}

		@Override
		public void onClick(View v) {
			// Forward to delegate
			targetDelegate.onClick(v);
		}

		/**
		 * Shows an internal info page
		 */
		private class InternalInfo implements OnClickListener {

			@Override
			public void onClick(View v) {
				try {
					// For internal info, the target is the fully qualified class name of the
					// activity to start.
					v.getContext().startActivity(new Intent(v.getContext(), Class.forName(target)));
				} catch (ClassNotFoundException e) {
					// unknown activity class: ignore the click
				}
			}
		}

		/**
		 * Shows an external info page
		 */
		private class ExternalInfo implements OnClickListener {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();

				// Requires the application object to be a CFMainApplication; the web view activity
				// receives the target URL and a showControls flag inside a "params" bundle.
				CFIntentHelper intentHelper = ((CFMainApplication) context.getApplicationContext()).getIntentHelper();

				Bundle params = new Bundle();
				params.putBoolean("showControls", true);
				params.putString("url", target);

				Intent intent = intentHelper.getIntent(intentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), context);
				intent.putExtra("params", params);

				context.startActivity(intent);
			}
		}
	}

	/**
	 * Builds three hard-coded placeholder features for the layout editor preview and passes them
	 * through the normal setFeatures path.
	 */
	private void addDebugFeatures() {
		List<IapFeature> dummyFeatures = new ArrayList<IapFeature>();

		IapFeature feature = new IapFeature() {
			@Override
			public int getFeatureIcon() {
				return R.drawable.noads_pro;
			}

			@Override
			public String getFeatureDescription() {
				return "Hier ist ein Feature!";
			}

		};

		dummyFeatures.add(feature);

		feature = new IapFeature() {
			@Override
			public int getFeatureIcon() {
				return R.drawable.nostartad;
			}

			@Override
			public String getFeatureDescription() {
				return "Hier ist ein richtig krasses Feature!";
			}

		};

		dummyFeatures.add(feature);

		feature = new IapFeature() {
			@Override
			public int getFeatureIcon() {
				return R.drawable.nostartad;
			}

			@Override
			public String getFeatureDescription() {
				return "Hier ist ein richtig krasses Feature!";
			}

		};

		dummyFeatures.add(feature);

		setFeatures(dummyFeatures);
	}
}
