/*
 * Shows one in-app purchase package using a layout found by name at runtime: the package uid,
 * converted to snake case, must name a layout resource, or view creation fails with an
 * InflateException. The parent class resolves the package from the uid given to newInstance. A
 * view with id iapDetailButton, if the layout has one, opens the detail activity, and subclasses
 * can change the target by overriding getDetailActivityIntent.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;

public class DefaultIapOverviewFragment extends DefaultIapPackageFragment {

    public static DefaultIapOverviewFragment newInstance(String selectedIAPPackageUid) {
        DefaultIapOverviewFragment fragment = new DefaultIapOverviewFragment();
        fragment.setArguments(createArgumentBundle(selectedIAPPackageUid));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String layoutName = CFUtils.convertToSnakeCase(iapPackage.getUid());
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package, which is why 0 is the failure check.
        int resId = this.getResources().getIdentifier(layoutName, "layout", getActivity().getApplicationContext().getPackageName());
        if (resId == 0) {
            throw new InflateException(String.format("IAP Package <%s> has a missing layout file <%s>.xml", iapPackage.getClass().getSimpleName(), layoutName));
        }
        return inflater.inflate(resId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View detailButton = view.findViewById(R.id.iapDetailButton);
        // Layouts without this button are allowed; they simply offer no way to the detail screen.
        if (detailButton != null) {
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetailActivity();
                }
            });
        }
    }

    protected void openDetailActivity() {
        startActivity(getDetailActivityIntent());
    }

    protected Intent getDetailActivityIntent() {
        return DefaultIapDetailActivity.getStartIntent(iapPackage, getActivity());
    }

    /**
     * No data is loaded by default, so there is nothing to fill.
     */
    @Override
    public void doFillView(boolean didLoadData) {
    }
}
