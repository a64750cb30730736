/*
 * Builds the launch intent for the in-app purchase detail screen. It passes only the package's
 * uid, stored as "iap_package" in a Bundle under the "params" extra.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;

public class VSIapDetailActivity extends DefaultIapDetailActivity {

	public static Intent getStartIntent(IAPPackage iapPackage, Context context) {
		Intent intent = new Intent(context, VSIapDetailActivity.class);
		Bundle iapBundle = new Bundle();
		iapBundle.putString("iap_package", iapPackage.getUid());
		intent.putExtra("params", iapBundle);
		return intent;
	}

}
