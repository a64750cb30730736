/*
 * Describes one listed feature: a drawable resource icon and its description text.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

import android.support.annotation.DrawableRes;

public interface IapFeature {

  @DrawableRes int getFeatureIcon();
  String getFeatureDescription();

}
