/*
 * Empty interface with no methods, merged into GeneralBusinessLogicInterface.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

public interface GeneralFunctionsInterface {

}
