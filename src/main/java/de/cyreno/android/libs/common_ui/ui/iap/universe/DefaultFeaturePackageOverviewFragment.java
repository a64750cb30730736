/*
 * Shows a feature package's title, description and feature lists, with a button that opens the
 * package's detail activity. All content comes from the package already in memory and is filled in
 * onViewCreated, so doFillView does nothing.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;
import de.cyreno.android.libs.common_ui.ui.fragments.DefaultIapPackageFragment;
import de.cyreno.android.libs.common_ui.ui.views.IapFeatureTable;

import java.util.List;

public class DefaultFeaturePackageOverviewFragment extends DefaultIapPackageFragment {

  /**
   * The inherited package cast to its feature type, set in onCreate and read by the view setup.
   */
  private IapFeaturePackage featurePackage;

  public static Fragment newInstance(String uid) {
	DefaultFeaturePackageOverviewFragment fragment = new DefaultFeaturePackageOverviewFragment();
	fragment.setArguments(createArgumentBundle(uid));
	return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Relies on the inherited iapPackage after super.onCreate; any other package type throws
	// ClassCastException here.
	this.featurePackage = (IapFeaturePackage) iapPackage;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.iap_feature_package_overview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	((IapFeatureTable)view.findViewById(R.id.features)).setFeatures(this.featurePackage.getFeatures());

	final List<IapFeature> additionalFeatures = this.featurePackage.getAdditionalFeatures();
	// The additional list, its separator text and its separator view are made visible only when
	// there are additional features; otherwise they keep their layout visibility.
	if (!additionalFeatures.isEmpty()) {
	  IapFeatureTable additionalFeaturesView = (IapFeatureTable) view.findViewById(R.id.additional_features);
	  TextView separatorView = (TextView) view.findViewById(R.id.separator_text);

	  additionalFeaturesView.setFeatures(additionalFeatures);
	  separatorView.setText(this.featurePackage.getAdditionalFeaturesTitle());

	  additionalFeaturesView.setVisibility(View.VISIBLE);
	  separatorView.setVisibility(View.VISIBLE);
	  view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
	}

	((TextView) view.findViewById(R.id.title)).setText(this.featurePackage.getName());
	((TextView) view.findViewById(R.id.description)).setText(this.featurePackage.getDescription());

	view.findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		// Starts the detail activity for this same package object.
		startActivity(DefaultIapDetailActivity.getStartIntent(featurePackage, getActivity()));
	  }
	});
  }

  /**
   * Empty because onViewCreated already filled every view from the package, leaving nothing loaded
   * to show.
   */
  @Override
  public void doFillView(boolean didLoadData) {
  }
}
