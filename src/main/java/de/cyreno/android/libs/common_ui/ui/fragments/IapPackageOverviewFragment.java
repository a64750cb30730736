/*
 * Builds the in-app purchase overview: a list of active purchases, an optional free section
 * holding the invitation overview, and a child fragment for each IAP package that is shown.
 * doLoadData fetches the feature matrix and the cached client settings together and resolves once
 * both are stored in fields. doFillView reads those fields and collects all child fragment changes
 * into one transaction, which it commits and executes at once. Results of purchase flows reach the
 * IapManager through onActivityResult.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.iab.shiny.IapManager;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFClientSettings;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericDoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericFailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.views.ActivePurchaseView;

import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

public class IapPackageOverviewFragment extends DataFragment {

    /**
     * Set by the load callbacks in doLoadData; doFillView reads it to find active purchases.
     */
    private CFFeatureMatrixModel featureMatrix;
    /**
     * Created anew each time the view is created; it supplies the package list and receives
     * activity results.
     */
    private IapManager iapManager;
    /**
     * Read in doFillView to decide whether TV category packages are shown.
     */
    private CFClientSettingsModel clientSettings;

    private LinearLayout productsLayout;
    private View freeContainer;
    private LinearLayout freeLayout;
    private View activeContainer;
    private LinearLayout activeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iapManager = new IapManager(getActivity());
        return inflater.inflate(R.layout.iap_overview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only on the first display.
        CFTrackingHub.logPageView(getActivity(), R.array.open_iap_overview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        productsLayout = (LinearLayout) view.findViewById(R.id.iap_list);
        freeContainer = view.findViewById(R.id.iap_free_container);
        freeLayout = (LinearLayout) view.findViewById(R.id.iap_free_list);
        activeContainer = view.findViewById(R.id.iap_active_purchases_container);
        activeLayout = (LinearLayout) view.findViewById(R.id.iap_purchases_list);
    }

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        return new AutoLoadingDataFragmentDelegate(this);
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        final SimpleDeferred dfd = new SimpleDeferred();

        // when() combines the two promises: it resolves after both have resolved and rejects as
        // soon as either rejects. Each promise's own done callback stores its result in a field
        // first.
        new DefaultDeferredManager().when(
                FeatureMatrixManager.getFeatureMatrix(CFApplication.getAppContext()).done(new DoneCallback<CFFeatureMatrixModel>() {
                    @Override
                    public void onDone(CFFeatureMatrixModel result) {
                        featureMatrix = result;
                    }
                }),
                CacheController.getInstance().get(CFClientSettingsModel.class).done(new DoneCallback<CFClientSettingsModel>() {
                    @Override
                    public void onDone(CFClientSettingsModel result) {
                        clientSettings = result;
                    }
                }))
                .done(new GenericDoneDelegation<>(dfd))
                .fail(new GenericFailDelegation<Exception>(dfd));

        // The deferred itself is returned as the promise the delegate waits on.
        return dfd;
    }

    @Override
    public void doFillView(boolean didLoadData) {
        if (didLoadData) {
            // A single transaction collects the invitation fragment and every new package
            // fragment.
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // Cleared first, so refilling the view does not duplicate purchase rows.
            activeLayout.removeAllViews();
            List<Pair<IAPPackage, CFFeatureMatrix.ProductCategory>> active_purchases = IapManager.parseActivePurchases(featureMatrix);
            // When the list is empty, the container keeps whatever visibility it already had.
            if (!active_purchases.isEmpty()) {
                activeContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < active_purchases.size(); i++) {
                    final Pair<IAPPackage, CFFeatureMatrix.ProductCategory> purchase = active_purchases.get(i);
                    ActivePurchaseView purchaseView = new ActivePurchaseView(getActivity());
                    purchaseView.setPurchase(purchase);
                    activeLayout.addView(purchaseView);
                    // Separators go only between rows: three purchases give rows 0, 1 and 2, with
                    // separators after 0 and 1 and none after the last.
                    if (i != active_purchases.size() - 1) {
                        View.inflate(getActivity(), R.layout.iap_section_separator, activeLayout);
                    }
                }
            }

            // replace keeps exactly one invitation fragment in the free list, even across repeated
            // fills.
            if (getResources().getBoolean(R.bool.feature_friend_invitation)) {
                freeContainer.setVisibility(View.VISIBLE);
                ft.replace(freeLayout.getId(), new FriendInvitationOverviewFragment(), "invitation_overview");
            }

            final FragmentManager fm = getChildFragmentManager();
            for (IAPPackage iapPackage : iapManager.getPackages()) {
                if (!iapPackage.isVisibleInOverview()) {
                    continue;
                }

                // Packages in the TV category are shown only when the live TV client setting is
                // true; a missing setting counts as false.
                if (iapPackage.getCategoryId().equals(getString(R.string.iap_pro_tv_category))) {
                    if (!((CFClientSettings) clientSettings.getData())
                            .getSetting(getString(R.string.settings_key_livetv_feature_enabled), false)) {
                        continue;
                    }
                }

                // The package uid serves as the fragment tag, so packages already added by an
                // earlier fill are skipped instead of being added twice.
                final String tag = iapPackage.getUid();
                Fragment f = fm.findFragmentByTag(tag);
                if (f != null && f.isAdded()) {
                    continue;
                }

                ft.add(productsLayout.getId(), iapPackage.getOverviewFragment(), tag);
            }

            // executePendingTransactions runs the commit synchronously, so the child fragments are
            // attached before this method returns.
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onDataFailedToLoad(Exception e) {
    }

    @Override
    public long getTTL() {
        // Zero, unlike the five minutes used by the invitation fragments.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded after super, together with the hosting activity, so the IapManager can finish
        // a pending purchase flow.
        iapManager.onActivityResult(requestCode, resultCode, data, getActivity());
    }
}
