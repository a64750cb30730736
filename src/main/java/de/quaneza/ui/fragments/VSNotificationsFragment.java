/*
 * Lets the user reorder and remove favorite publishers and manages their push subscriptions.
 * Loading runs in a chain: stored favorite ids are turned into publisher models, then
 * VSPushSubscriptionHelper is initialized with them, and only then is the data promise resolved.
 * Drag and swipe callbacks from DragSortListView change the adapter in place and write the new id
 * order back to preferences; removal also unsubscribes the publisher. A list header shows the
 * remaining subscriptions when the helper reports a limit.
 */
package de.quaneza.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapOverviewActivity;
import de.cyreno.android.libs.common_ui.ui.helper.SpanFormatter;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.backend.push.VSPushSubscriptionHelper;
import de.quaneza.ui.adapter.VSFavoritDragAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class VSNotificationsFragment extends DataFragment implements DragSortListView.DropListener, DragSortListView.RemoveListener {

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        // Uses the auto-loading delegate variant instead of the plain DataFragmentDelegate.
        return new AutoLoadingDataFragmentDelegate(this);
    }

    /**
     * Null until the first load succeeds; doFillView and the drag callbacks depend on it and on
     * subscriptionHelper being set.
     */
    private List<CFPublisherModel> favorites;
    private VSFavoritDragAdapter dragAdapter;
    private DragSortListView lv_drag;
    private VSPreferencesManager userPreferencesManager;
    private List<String> favorite_ids;
    private View pushStatusView;
    private VSPushSubscriptionHelper subscriptionHelper;

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();
        // 1. Get Favorit ids
        userPreferencesManager = new VSPreferencesManager(CFApplication.getAppContext());
        favorite_ids = userPreferencesManager.getFavoritPublishers();

        // 2. Get publishers ...
        new CFPublisherModelList(favorite_ids).get().done(new DoneCallback<List<CFPublisherModel>>() {
            @Override
            public void onDone(List<CFPublisherModel> cfPublisherModels) {
                favorites = cfPublisherModels;
                // 3. Initialize Subscription Helper
                VSPushSubscriptionHelper.initialize(CFApplication.getAppContext(), favorites).done(new DoneCallback<VSPushSubscriptionHelper>() {
                    @Override
                    public void onDone(VSPushSubscriptionHelper helper) {
                        subscriptionHelper = helper;
                        // The promise resolves only after the helper exists, since doFillView
                        // hands it to the adapter and calls checkShowPushLimitInfo.
                        dataLoadDeferred.resolve();
                    }
                }).fail(new FailDelegation<>(dataLoadDeferred));
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                dataLoadDeferred.reject(result);
            }
        });

        return dataLoadDeferred.promise();
    }

    @Override
    public void onDataFailedToLoad(Exception result) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_vs_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_drag = (DragSortListView) view.findViewById(R.id.list_drag);
        lv_drag.setDropListener(this);
        lv_drag.setRemoveListener(this);
        // Inflated with the list as parent only to get list layout params; addHeaderView attaches
        // it, marked as not selectable.
        pushStatusView = LayoutInflater.from(getActivity()).inflate(R.layout.vs_subscription_limit_info, lv_drag, false);
        pushStatusView.findViewById(R.id.btn_goto_upgrades).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DefaultIapOverviewActivity.class));
            }
        });
        lv_drag.addHeaderView(pushStatusView, null, false);
        lv_drag.setEmptyView(view.findViewById(R.id.view_empty));
    }

    @Override
    public void doFillView(boolean didLoadData) {
        // With no favorites nothing is set, so the empty view registered in onViewCreated shows
        // through.
        if(!favorites.isEmpty()) {
            dragAdapter = new VSFavoritDragAdapter(favorites, subscriptionHelper, this, getActivity());
            lv_drag.setAdapter(dragAdapter);
            checkShowPushLimitInfo();
        }
    }

    public void onSubscriptionLimitReached() {
        // Position 0 is the header with the limit info, so this scrolls it into view.
        lv_drag.smoothScrollToPosition(0);
    }

    public void checkShowPushLimitInfo() {
        // Integer.MAX_VALUE means no limit, so the header info stays hidden; any other value,
        // including 0, shows it.
        if(subscriptionHelper.getRemainingSubscriptions() != Integer.MAX_VALUE) {
            showPushLimitInfo();
        }
    }

    public void showPushLimitInfo() {
        int remaining = subscriptionHelper.getRemainingSubscriptions();
        // The plural form follows the count, so 1 and 3 can pick different wording.
        String txt_subscriptions = getResources().getQuantityString(R.plurals.vs_push_subscriptions, remaining);
        String remaining_txt = String.valueOf(remaining);
        SpannableString remaining_span = new SpannableString(remaining_txt);
        // Only the number is colored: for remaining 3 the span covers the single character 3.
        remaining_span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), 0, remaining_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString notification = SpanFormatter.format(getString(R.string.vs_push_limit_state), remaining_span, txt_subscriptions);
        ((TextView)pushStatusView.findViewById(R.id.push_limit_info_status)).setText(notification);
        ((TextView)pushStatusView.findViewById(R.id.push_limit_description)).setText(getString(R.string.vs_push_limit_info, subscriptionHelper.getSubscriptionLimit()));
        // This only makes the info visible; nothing in this class hides it again.
        pushStatusView.findViewById(R.id.push_limit_info).setVisibility(View.VISIBLE);
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item where it started changes nothing and skips the save.
        if(from != to) {
            CFPublisherModel item = dragAdapter.getItem(from);
            dragAdapter.remove(item);
            // The index is applied after removal: moving from 0 to 2 in [A, B, C] gives [B, C] and
            // then [B, C, A].
            dragAdapter.insert(item, to);
            savePublisherOrder();
        }
    }

    @Override
    public void remove(int which) {
        CFPublisherModel item = dragAdapter.getItem(which);
        dragAdapter.remove(item);
        // The unsubscribe runs asynchronously; the limit info is refreshed when it completes,
        // because the remaining count may have changed.
        subscriptionHelper.unsubscribe(item).done(new UIDoneCallback<Void>(getActivity()) {
            @Override
            public void done(Void aVoid) {
                checkShowPushLimitInfo();
            }
        });

        // The new order is saved right away, without waiting for the unsubscribe to finish.
        savePublisherOrder();
    }

    private void savePublisherOrder() {
        List<String> ids = new ArrayList<>();
        for(int i = 0; i < dragAdapter.getCount(); i++) {
            // Rebuilds the ids from the adapter so the stored order matches exactly what the list
            // shows.
            ids.add(dragAdapter.getItem(i).getData().getId());
        }

        favorite_ids = ids;
        userPreferencesManager.savePublishersFavorit(favorite_ids);

    }

    @Override
    public long getTTL() {
        // A TTL of 0, unlike the five minutes used for the favorites page.
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The superclass fills the menu first; removeItem does nothing if the item is absent.
        menu.removeItem(R.id.menu_notifications);
    }
}
