/*
 * Enforces a cap on publisher push subscriptions. initialize fetches the feature matrix
 * asynchronously and only then builds the helper, which sets the cap and counts how many of the
 * given favorites already have a subscription. subscribe and unsubscribe go through PushManager
 * and skip calls that would change nothing. They adjust the local counter only after PushManager
 * reports success, so the counter reflects confirmed changes.
 */
package de.quaneza.backend.push;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.AlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.quaneza.R;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class VSPushSubscriptionHelper {

    /**
     * Rejection reason that subscribe uses once the counter has reached the cap.
     */
    public static final class SubscriptionLimitExceededException extends Exception {
    }

    private final int subscriptionLimit;
    private final Context context;
    /**
     * Starts as the number of subscribed favorites, then moves by one for each confirmed subscribe
     * or unsubscribe made through this instance.
     */
    private int currentSubscriptions;

    private VSPushSubscriptionHelper(Context context, CFFeatureMatrixModel features, List<CFPublisherModel> favorites) {
        this.context = context.getApplicationContext();

        // When the no-ads feature is active the cap is Integer.MAX_VALUE, which the other methods
        // treat as unlimited.
        if (features.getData().isNoads_enabled()) {
            this.subscriptionLimit = Integer.MAX_VALUE;
        } else {
            this.subscriptionLimit = getSubscriptionLimit();
        }
        currentSubscriptions = 0;

        PushManager pushManager = PushManager.getInstance();
        for (CFPublisherModel favorite : favorites) {
            if (pushManager.hasSubscription(favorite.getData())) {
                ++currentSubscriptions;
            }
        }
    }

    /**
     * The constructor is private, so this is the only way to get an instance. A failed feature
     * matrix lookup becomes the failure of the returned promise.
     */
    public static Promise<VSPushSubscriptionHelper, Exception, Void> initialize(final Context context, final List<CFPublisherModel> favorites) {
        final Deferred<VSPushSubscriptionHelper, Exception, Void> dfd = new DeferredObject<>();

        FeatureMatrixManager.getFeatureMatrix(context).done(new DoneCallback<CFFeatureMatrixModel>() {
            @Override
            public void onDone(CFFeatureMatrixModel result) {
                dfd.resolve(new VSPushSubscriptionHelper(context, result, favorites));
            }
        }).fail(new FailDelegation<>(dfd));

        return dfd.promise();
    }

    public int getSubscriptionLimit() {
        int limit = context.getResources().getInteger(R.integer.vs_publisher_subscription_limit);
        // A configured value of -1 means no limit and maps to the same Integer.MAX_VALUE sentinel.
        if (limit == -1) {
            limit = Integer.MAX_VALUE;
        }

        return limit;
    }

    public Promise<Void, Exception, Void> subscribe(final CFPublisherModel publisherModel) {
        SimpleDeferred dfd = new SimpleDeferred();
        PushManager manager = PushManager.getInstance();

        // An existing subscription resolves at once without touching the counter. Otherwise, with
        // a cap of 3 and 3 current subscriptions, the request is rejected before PushManager is
        // called.
        if (PushManager.getInstance().hasSubscription(publisherModel.getData())) {
            dfd.resolve();
        } else if (currentSubscriptions >= subscriptionLimit) {
            dfd.reject(new SubscriptionLimitExceededException());
        } else {
            manager.subscribe(publisherModel.getData()).done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    ++currentSubscriptions;
                }
            }).always(new AlwaysDelegation<Void>(dfd));
        }

        return dfd.promise();
    }

    public Promise<Void, Exception, Void> unsubscribe(final CFPublisherModel publisherModel) {
        SimpleDeferred dfd = new SimpleDeferred();

        if (!PushManager.getInstance().hasSubscription(publisherModel.getData())) {
            dfd.resolve();
        } else {
            PushManager.getInstance()
                    .unsubscribe(publisherModel.getData())
                    .done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void result) {
                            --currentSubscriptions;
                        }
                    }).always(new AlwaysDelegation<Void>(dfd));
        }


        return dfd.promise();
    }

    public synchronized int getRemainingSubscriptions() {
        // An unlimited cap is returned unchanged. Otherwise the result is the cap from resources
        // minus the counter, floored at 0: 5 - 2 gives 3, and 5 - 7 gives 0.
        return this.subscriptionLimit == Integer.MAX_VALUE ? this.subscriptionLimit : Math.max(0, getSubscriptionLimit() - currentSubscriptions);
    }

    public synchronized int getCurrentSubscriptions() {
        return this.currentSubscriptions;
    }
}
