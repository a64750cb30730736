/*
 * Info screen for the ProTV package. It inflates a layout, builds the package from
 * ProTVPackageFactory with no features, and its choose button opens DefaultIapDetailActivity for
 * that package. The from-channel flag in the params decides whether the channel introduction view
 * is visible.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.packages.ProTVPackageFactory;

public class IAPProTvInfoActivity extends CFParamActivity {

    private static final String PARAM_FROM_CHANNEL = "from_channel";

    private IAPPackage iapPackage;

    public static Intent getStartIntent(Context context, boolean fromChannel) {
        Intent i = new Intent(context, IAPProTvInfoActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(PARAM_FROM_CHANNEL, fromChannel);
        // The flag goes in through CFBundleHelper, so CFParamActivity reads it back into params in
        // onCreate.
        CFBundleHelper.addParamBundleToIntent(i, b);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_protv_info);

        // The package is built locally; only its uid reaches the detail activity through
        // getStartIntent.
        iapPackage = new ProTVPackageFactory().createPackage(this, new IapFeature[0]);

        findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DefaultIapDetailActivity.getStartIntent(iapPackage, IAPProTvInfoActivity.this));
            }
        });
        // When the flag is absent from the params, the default of false keeps the introduction
        // hidden.
        findViewById(R.id.channel_introduction).setVisibility(params.getBoolean(PARAM_FROM_CHANNEL, false) ? View.VISIBLE : View.GONE);
    }

}
