/*
 * A feature that also names an info target and whether it is EXTERNAL or INTERNAL.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

public interface IapInfoFeature extends IapFeature {

  enum InfoType {EXTERNAL, INTERNAL}

  public InfoType getInfoType();
  public String getInfoTarget();

}
