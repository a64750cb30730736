/*
 * Keeps one shared binding to the Play Store in-app billing service and hands it out through a
 * promise. Registered as activity lifecycle callbacks, it binds when each activity is created and
 * unbinds when an activity of a bound class is destroyed. The connection callback stores the
 * service and resolves a pending deferred; getService resolves at once if already connected or
 * otherwise waits for that callback. A disconnect clears both, so the next getService starts a
 * fresh deferred.
 */
package de.cyreno.android.libs.clientbackend.iab;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.HashSet;
import java.util.Set;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class IabServiceManager implements Application.ActivityLifecycleCallbacks {
    private static IabServiceManager instance;

    public static IabServiceManager getInstance() {
        if(instance == null)
            instance = new IabServiceManager();

        return instance;
    }

    private IabServiceManager() {}

    private IInAppBillingService service;
    /**
     * Shared by all getService callers until a disconnect clears it; guarded by this instance's
     * lock.
     */
    private Deferred<IInAppBillingService,Exception,Void> serviceDeferred;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("iap", "Service connected via " + name);
            IabServiceManager.this.service = IInAppBillingService.Stub.asInterface(service);
            synchronized (IabServiceManager.this) {
                // Only a still-pending deferred is resolved, so it settles at most once even if
                // the service reconnects.
                if(serviceDeferred != null && serviceDeferred.isPending()) {
                    serviceDeferred.resolve(IabServiceManager.this.service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IabServiceManager.this.service = null;
            synchronized (IabServiceManager.this) {
                serviceDeferred = null;
            }
        }
    };

    /**
     * Holds activity class names rather than instances, so every activity of a bound class is
     * unbound on destroy.
     */
    private Set<String> boundActivities = new HashSet<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        boundActivities.add(activity.getClass().getName());
        // All activities share one ServiceConnection, so the same service field and deferred serve
        // them all.
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(boundActivities.contains(activity.getClass().getName())) {
            activity.unbindService(serviceConnection);
        }
    }

    public Promise<IInAppBillingService,Exception,Void> getService() {
        synchronized (IabServiceManager.this) {
            if (serviceDeferred == null) {
                serviceDeferred = new DeferredObject<>();
            }

            // Covers callers that arrive after onServiceConnected has already run, when nothing
            // else would resolve a newly created deferred.
            if((service != null) && serviceDeferred.isPending()) {
                serviceDeferred.resolve(service);
            }

            return serviceDeferred.promise();
        }
    }
}
