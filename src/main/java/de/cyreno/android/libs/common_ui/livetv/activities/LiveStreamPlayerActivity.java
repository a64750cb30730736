/*
 * Opens the live TV player after preparing its parameters and checking the legal agreement. Static
 * helpers build the launch intent and send users with neither a free channel stream nor pro TV to
 * the in-app purchase screen. onCreate may first wait for app initialization and a cache lookup of
 * the selected channel. checkLegalRequirements then either adds LiveStreamPlayerFragment at once
 * or shows an agreement dialog, whose acceptance is stored in preferences. A service delegate
 * keeps LiveStreamDataService bound between onStart and onStop.
 */
package de.cyreno.android.libs.common_ui.livetv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;

import de.cyreno.android.libs.clientbackend.core.ApplicationInitializer;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.fragments.LiveStreamPlayerFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.activities.CFParamActivity;
import de.cyreno.android.libs.common_ui.ui.activities.IAPProTvInfoActivity;
import de.cyreno.android.libs.common_ui.ui.dialogs.DeferredDialog;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

public class LiveStreamPlayerActivity extends CFParamActivity {

    /**
     * Preferences file and key recording that the agreement was accepted; read in
     * checkLegalRequirements and set when the dialog is accepted.
     */
    private static final String PREFERENCE_FILE_LIVETV = "livetv_preferences";
    private static final String PREFERENCE_KEY_AGREEMENT_ACCEPTED = "agreement_accepted";
    /**
     * Channel id in the param bundle; onCreate loads the channel and stores it under
     * "selected_channel".
     */
    private static final String PARAM_KEY_SELECTED_CHANNEL_ID = "selected_channel_id";
    /**
     * Intent extra, also kept in the saved state, that makes onCreate run app initialization
     * before the player is shown.
     */
    public static final String KEY_IS_APP_ENTRY_POINT = "is_app_entry_point";
    private LiveStreamActivityServiceDelegate serviceDelegate;

    public static Intent getStartOrIapIntent(Context context, @Nullable CFChannel channel, boolean proTvEnabled) {
        Intent intent;
        // Reads as (channel given and free) or proTvEnabled. A null channel with proTvEnabled true
        // opens the player without a channel id; a paid channel without pro goes to the purchase
        // screen with true.
        if ((channel != null && channel.hasFreeTvStream() || proTvEnabled)) {
            intent = getStartIntent(context, channel);
        } else {
            intent = IAPProTvInfoActivity.getStartIntent(context, channel != null);
        }
        return intent;
    }

    public static Intent getStartIntent(Context currentContext, CFChannel selectedChannel) {
        // A null channel yields an intent without a channel id.
        return getStartIntent(currentContext, selectedChannel != null ? selectedChannel.getId() : null);
    }

    public static Intent getStartIntent(Context currentContext, String selectedChannelId) {
        Bundle params = new Bundle();
        if (selectedChannelId != null) {
            params.putString(PARAM_KEY_SELECTED_CHANNEL_ID, selectedChannelId);
        }
        Intent intent = new Intent(currentContext, LiveStreamPlayerActivity.class);
        CFBundleHelper.addParamBundleToIntent(intent, params);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceDelegate = new LiveStreamActivityServiceDelegate(this);
        // params is the base-class field filled here; it later becomes the fragment arguments.
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

        boolean isEntryPoint;
        // After recreation the saved flag decides; otherwise the launching intent does.
        if (savedInstanceState != null) {
            isEntryPoint = savedInstanceState.getBoolean(KEY_IS_APP_ENTRY_POINT, false);
        } else {
            isEntryPoint = getIntent().getBooleanExtra(KEY_IS_APP_ENTRY_POINT, false);
        }
        // Extra loading is needed for an entry-point launch, or when params holds the id but not
        // the loaded channel.
        if (isEntryPoint || (!params.containsKey("selected_channel") && params.containsKey(PARAM_KEY_SELECTED_CHANNEL_ID))) {
            List<Promise> promises = new ArrayList<>();
            if (getApplication() instanceof ApplicationInitializer) {
                promises.add(((ApplicationInitializer) getApplication()).initializeApp(this));
            }
            if (params.containsKey(PARAM_KEY_SELECTED_CHANNEL_ID)) {
                String id = params.getString(PARAM_KEY_SELECTED_CHANNEL_ID);
                promises.add(
                        CacheController.getInstance().get(CFChannelModel.class, id)
                                .done(new DoneCallback<CFChannelModel>() {
                                    @Override
                                    public void onDone(CFChannelModel cfChannelModel) {
                                        // Stores the loaded channel in params, which become the
                                        // fragment arguments.
                                        params.putParcelable("selected_channel", cfChannelModel.getData());
                                    }
                                })
                );
            }
            // An entry-point launch with no initializer and no id leaves the list empty and falls
            // through to the direct check below.
            if (!promises.isEmpty()) {
                // Waits for every promise, and checkLegalRequirements runs only when all of them
                // resolve; return skips the direct call below.
                new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()])).done(new UIDoneCallback<MultipleResults>() {
                    @Override
                    public void done(MultipleResults results) {
                        checkLegalRequirements();
                    }
                });
                return;
            }
        }

        checkLegalRequirements();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent's flag, so a recreated activity repeats the entry-point loading.
        outState.putBoolean(KEY_IS_APP_ENTRY_POINT, getIntent().getBooleanExtra(KEY_IS_APP_ENTRY_POINT, false));
    }

    @Override
    protected void checkOrientationConfig() {
    }

    private void addLiveStreamFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment contentFragment = new LiveStreamPlayerFragment();
        if (params != null) {
            contentFragment.setArguments(params);
        }
        // replace swaps out any fragment already in the content view, so a repeated call does not
        // stack a second player.
        transaction.replace(android.R.id.content, contentFragment, contentFragment.getClass().getName());
        // This runs from asynchronous callbacks that can arrive after the activity state was
        // saved, which a plain commit would reject.
        transaction.commitAllowingStateLoss();
    }

    private void checkLegalRequirements() {
        // Assumes the application is a CFMainUserApplication; any other class throws
        // ClassCastException here.
        CFMainUserApplication app = (CFMainUserApplication) getApplication();
        PreferencesManager preferencesManager = new PreferencesManager(this, PREFERENCE_FILE_LIVETV);
        boolean hasLoggedInUser = app.hasActingUser();
        // Logged-in users and earlier acceptance skip the check. Otherwise the feature matrix
        // decides: isLivetv_enabled true adds the player directly, while false or a failed fetch
        // shows the dialog.
        if (!hasLoggedInUser && !preferencesManager.getPreference(PREFERENCE_KEY_AGREEMENT_ACCEPTED, false)) {
            FeatureMatrixManager.getFeatureMatrix(this)
                    .done(new UIDoneCallback<CFFeatureMatrixModel>(this) {
                        @Override
                        public void done(CFFeatureMatrixModel featureMatrix) {
                            if (featureMatrix.getData().isLivetv_enabled()) {
                                addLiveStreamFragment();
                            } else {
                                showAgreementDialog();
                            }
                        }
                    })
                    .fail(new UIFailCallback<Exception>(this) {
                        @Override
                        public void fail(Exception exception) {
                            showAgreementDialog();
                        }
                    });
        } else {
            addLiveStreamFragment();
        }
    }

    private void showAgreementDialog() {
        // The message is HTML built from a string resource with the legal and privacy link targets
        // filled in.
        DeferredDialog dialog = new DeferredDialog.Builder(this)
                .setTitle(getString(R.string.lbl_live_tv))
                .setMessage(Html.fromHtml(getString(R.string.livetv_dialog_agb_required, getString(R.string.link_target_legal), getString(R.string.link_target_privacy))))
                .setResolveText(getString(R.string.accept_label))
                .setRejectText(getString(R.string.generic_abort))
                .create();
        // Accepting stores the flag so later launches skip the dialog; rejecting finishes the
        // activity.
        dialog.done(new UIDoneCallback(this) {
            @Override
            public void done(Object o) {
                PreferencesManager preferencesManager = new PreferencesManager(LiveStreamPlayerActivity.this, PREFERENCE_FILE_LIVETV);
                preferencesManager.setPreference(PREFERENCE_KEY_AGREEMENT_ACCEPTED, true);
                addLiveStreamFragment();
            }
        }).fail(new UIFailCallback(this) {
            @Override
            public void fail(Object o) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds after super.onStart, and onStop unbinds before super.onStop, so the binding covers
        // the visible span.
        this.serviceDelegate.onStart();
    }

    @Override
    public void onStop() {
        this.serviceDelegate.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.serviceDelegate.onDestroy();
        super.onDestroy();
    }
}
