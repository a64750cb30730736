/*
 * Decides asynchronously whether an ad of a given type may be shown, and passes ad-view events to
 * subclass hooks. shouldDisplayAd first collects the promises from fetchDependencies and waits for
 * all of them. It then runs the type's decision hook on a background thread. The returned promise
 * resolves with that hook's answer, or rejects with the exception it threw or with the first
 * dependency failure. notifyAdView runs the matching notify hook in an AsyncTask. Decorator
 * subclasses chain these hooks.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public abstract class AdvertisementSettingsManager {

    public enum AD_TYPE {APP_START_VIDEO, VIDEOPLAYER_VIDEO, BANNER}


    protected AdvertisementSettingsManager() {
    }

    /**
     * This executor is static, so every manager instance shares one thread and decisions run one
     * at a time, in the order they were submitted.
     */
    private final static Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public final Promise<Boolean, Exception, Void> shouldDisplayAd(final AD_TYPE adType,
                                                                   final Context context) {
        final Deferred<Boolean, Exception, Void> dfd = new DeferredObject<>();

        // Called on the caller's thread before the decision is queued. Decorators store the
        // fetched data in fields that the decision hooks read later.
        List<Promise<?, Exception, ?>> dependencies = fetchDependencies(adType, context);
        if (dependencies.isEmpty()) {
            // With nothing to wait for, the decision is queued at once.
            queryDecicionChain(adType, context, dfd);
        } else {
            DeferredManager deferredManager = new DefaultDeferredManager();

            deferredManager.when(dependencies.toArray(new Promise[dependencies.size()])).done(
                    new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults results) {
                            queryDecicionChain(adType, context, dfd);
                        }
                    }).fail(new FailCallback<OneReject>() {
                        @Override
                        public void onFail(OneReject result) {
                            // A single rejected dependency rejects the whole request. The reject
                            // value is cast to Exception, matching the declared type of the list.
                            dfd.reject((Exception) result.getReject());
                        }
                    }
            );
        }

        return dfd.promise();
    }

    private void queryDecicionChain(final AD_TYPE adType, final Context context, final Deferred<Boolean, Exception, Void> dfd) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean shouldDisplayAd = true;

                try {
                    // A null adType makes this switch throw NullPointerException, which the catch
                    // below turns into a rejection.
                    switch (adType) {
                        case APP_START_VIDEO:
                            shouldDisplayAd = shouldDisplayAppStartVideoAd(context);
                            break;
                        case VIDEOPLAYER_VIDEO:
                            shouldDisplayAd = shouldDisplayVideoPlayerVideoAd(context);
                            break;
                        case BANNER:
                            shouldDisplayAd = shouldDisplayBannerAd(context);
                            break;
                    }
                } catch (Exception e) {
                    dfd.reject(e);
                    // Returning here keeps an already rejected deferred from also being resolved.
                    return;
                }

                dfd.resolve(shouldDisplayAd);
            }
        });
    }

    public final void notifyAdView(final AD_TYPE adType, final Context context, final Object meta) {
        // The caller gets no result or error back, and the hook runs off the calling thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                switch (adType) {
                    case APP_START_VIDEO:
                        notifyAppStartVideoAdView(context, meta);
                        break;
                    case VIDEOPLAYER_VIDEO:
                        notifyVideoPlayerVideoAdView(context, meta);
                        break;
                    case BANNER:
                        notifyBannerAdView(context, meta);
                        break;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each returned promise must settle before the decision runs. An empty list means the decision
     * runs immediately.
     */
    protected abstract List<Promise<?, Exception, ?>> fetchDependencies(final AD_TYPE adType, final Context context);

    protected abstract boolean shouldDisplayBannerAd(final Context context);

    protected abstract boolean shouldDisplayAppStartVideoAd(final Context context);

    protected abstract boolean shouldDisplayVideoPlayerVideoAd(final Context context);


    protected abstract void notifyAppStartVideoAdView(final Context context, final Object meta);

    protected abstract void notifyBannerAdView(final Context context, final Object meta);

    protected abstract void notifyVideoPlayerVideoAdView(final Context context, final Object meta);
}
