package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a very rudimential frontend class for multiple Advertisement SDKs
 * It integrates the CFAdFramework classes so that more than one SDK can be used
 *
 * You can add these to a queue, so that if one SDK fails, the next gets asked
 *
 */

public class CFAdFrameworkManager {

    /**
     * Ad type passed to loadAdvertisement. CFAdvertisementHelper always requests this type.
     */
    public static final int BANNER = 1;

    /** The framework wrapper objects registered with this class */
    private List<CFAdFramework> framework_queue = new ArrayList<CFAdFramework>();

    /** The currently used framework (if one is assigned) */
    private CFAdFramework current_framework;

    /** The statistics collector object */
    private CFAdFrameworkStatisticsCollector statistics_collector;

    /**
     * Create a new AdFrameworkManager object and set the Statistics Collector
     *
     * A collector is an object that receives any requests etc. made by the objects
     * managed by this class
     *
     * @param statistics a CFAdFrameworkStatisticsCollector capable of collecting these
     */
    public CFAdFrameworkManager(CFAdFrameworkStatisticsCollector statistics) {
        setStatisticsCollector(statistics);
    }

    /**
     * Create a new AdFrameworkManager object without a statistics collector
     */
    public CFAdFrameworkManager() {}

    /**
     * Set a new statistics collector
     *
     * @param statistics a CFAdFrameworkStatisticsCollector capable of collecting these
     */
    public void setStatisticsCollector(CFAdFrameworkStatisticsCollector statistics) {
        statistics_collector = statistics;
    }

    /**
     * Add a new framework to the queue
     *
     * @param framework the CFAdFramework to add
     */
    public void addFramework(CFAdFramework framework) {
        framework_queue.add(framework);
    }

    /**
     * Request an add from the frameworks
     *
     * This method asks the frameworks iterating through the ones added so far until one of them is
     * able to display an advertisement.
     * The ad type is specified by the ad_type parameter of the loadAdvertisement method of the
     * framework wrappers (CFAdFramework), so that different types of advertisements can
     * be differenciated like Banner, VoucherWall etc.
     *
     * @param ad_container the container for the advertisement
     * @param master_handler a handler to call on success or failure of loading the ad
     */
    public void requestAd(final ViewGroup ad_container, final int type, final CFAdRequestHandler master_handler) {
        // Each request starts a fresh iterator at the head of the queue, so frameworks are tried
        // in the order they were added.
        getAdFromNextFrameworkInQueue(
                ad_container,
                framework_queue.iterator(),
                type,
                master_handler
        );
    }

    /**
     * Stop loading and destroy the current advertisement
     */
    public void stop() {
        if (current_framework != null)
            current_framework.stop();
    }

    /**
     * Private method that iterates through the queue of registered frameworks
     *
     * This method iterates through a iterator of ad frameworks and asks each of them if the
     * advertisemnt can be displayed. When the iterator is exhausted, it starts over with the
     * first framework of the queue
     *
     * @param ad_container the container for the advertisement
     * @param current_framework_iterator the current iterator that iterates through the framework
     *                                   queue
     * @param type the type of ad that should be loaded
     * @param master_handler a handler to call on success or failure of loading the ad
     */
    private void getAdFromNextFrameworkInQueue(
            final ViewGroup ad_container,
            Iterator<CFAdFramework> current_framework_iterator,
            final int type,
            final CFAdRequestHandler master_handler) {

        // Past the end of the queue the rotation wraps to the first framework, so failures keep
        // cycling through the queue. The queue must hold at least one framework, or next() throws
        // NoSuchElementException.
        if (!current_framework_iterator.hasNext()) {
            current_framework_iterator = framework_queue.iterator();
        }

        // The previous framework is stopped before the next one loads, so only one framework holds
        // an ad at a time.
        if (current_framework != null)
            current_framework.stop();

        final CFAdFramework framework = current_framework_iterator.next();
        current_framework = framework;
        // Copied into a final local so the failure callback can continue from this position in the
        // queue.
        final Iterator<CFAdFramework> finalFrameworkIterator = current_framework_iterator;
        View ad_view = framework.loadAdvertisement(
                type,
                new CFAdRequestHandler() {

                    @Override
                    public void onSuccess(View ad_view) {
                        if (statistics_collector != null) {
                            statistics_collector.adLoadSuccess(
                                    framework, type
                            );
                        }

                        // master_handler must not be null. Failures never reach it; they only move
                        // on to the next framework.
                        master_handler.onSuccess(ad_view);
                    }

                    @Override
                    public void onFailure() {
                        Runnable onFailureAction = new Runnable() {
                            @Override
                            public void run() {
                                if (statistics_collector != null) {
                                    statistics_collector.adLoadFailure(
                                            framework, type
                                    );
                                }

                                getAdFromNextFrameworkInQueue(
                                        ad_container,
                                        finalFrameworkIterator,
                                        type,
                                        master_handler
                                );
                            }
                        };
                        // The retry replaces views inside ad_container, so it must run on the main
                        // thread. Every failure is posted there, so the retry runs after
                        // loadAdvertisement has returned.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            new Handler(Looper.getMainLooper()).post(onFailureAction);
                        } else {
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(onFailureAction);
                        }
                    }
                }
        );

        // loadAdvertisement must return a view. The new view is detached from any former parent,
        // because addView rejects a child that already has one.
        ad_container.removeAllViews();
        ViewParent parent = ad_view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(ad_view);
        }
        ad_container.addView(ad_view);

        // Reported after loadAdvertisement returns. A framework that calls back synchronously
        // therefore reports success before the request.
        if (statistics_collector != null) {
            statistics_collector.adLoadRequested(
                    framework, type
            );
        }
    }
}
