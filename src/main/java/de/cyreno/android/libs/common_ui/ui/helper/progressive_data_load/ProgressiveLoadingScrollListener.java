/*
 * Asks a DataLoadHandler for more rows when an upward scroll reaches the first rows or a downward
 * scroll reaches the last ones. The scroll direction comes from comparing the first visible index
 * with the one seen before. Each side keeps its own promise and failure flag, set by the promise
 * callbacks. So a side never starts a second load while one is pending and, unless
 * continueAfterFail is set, never loads again after a failure.
 */
package de.cyreno.android.libs.common_ui.ui.helper.progressive_data_load;

import android.widget.AbsListView;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class ProgressiveLoadingScrollListener implements AbsListView.OnScrollListener {
    private DataLoadHandler dataLoadHandler;
    private final Configuration configuration;
    private Promise topLoadingPromise;
    private Promise bottomLoadingPromise;

    /**
     * Set when that side's trigger fires and cleared only by a move that fires neither side; while
     * it is set, that trigger is skipped.
     */
    private boolean isOnTop = false;
    private boolean isOnBottom = false;

    private boolean topLoadingDidFail = false;
    private boolean bottomLoadingDidFail = false;

    private final static int UNKNOWN_SCROLL_POSITION = -1;
    /**
     * No baseline yet: the next onScroll only records the index.
     */
    private int lastTopView = UNKNOWN_SCROLL_POSITION;

    public ProgressiveLoadingScrollListener(DataLoadHandler handler) {
        this(handler, new Configuration());
    }


    public ProgressiveLoadingScrollListener(DataLoadHandler handler, Configuration configuration) {
        dataLoadHandler = handler;
        this.configuration = configuration;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch (i) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Dropping the baseline on idle means direction is measured within one gesture, never
            // against where a previous one ended.
            lastTopView = UNKNOWN_SCROLL_POSITION;
            break;
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalCount) {

        // For example, all 6 of 6 items visible with the first at index 0 matches. Both loads are then
        // tried on every call, limited only by the pending and failure checks.
        if (visibleItemCount == totalCount && firstVisibleItem == 0) {
            // Neither top, nor bottom can be reached.
            if (configuration.loadOnTop && (topLoadingPromise == null || topLoadingPromise.state() != Promise.State.PENDING) && (!topLoadingDidFail || configuration.continueAfterFail)) {
                doLoadTopData();
            }
            if (configuration.loadOnBottom && (bottomLoadingPromise == null || bottomLoadingPromise.state() != Promise.State.PENDING) && (!bottomLoadingDidFail || configuration.continueAfterFail)) {
                doLoadBottomData();
            }

        }

        // Compute scroll direction
        if (lastTopView == UNKNOWN_SCROLL_POSITION) {
            // We have not been scrolled yet
            lastTopView = firstVisibleItem;
        } else if (firstVisibleItem != lastTopView) {

            SCROLL_DIRECTION dir;
            if (firstVisibleItem < lastTopView) {
                // we moved up
                dir = SCROLL_DIRECTION.UP;
            } else {
                dir = SCROLL_DIRECTION.DOWN;
            }
            // The trigger tests run after this: with triggerTopViews 1, an upward move fires only
            // on reaching index 0, and with 3 it fires on any of indexes 0 to 2.
            lastTopView = firstVisibleItem;
            // We moved -- Test if we reached a trigger state:
            if (configuration.loadOnTop && dir == SCROLL_DIRECTION.UP && firstVisibleItem < configuration.triggerTopViews && !isOnTop) {
                // Trigger top data loading
                isOnTop = true;
                // A promise that is set but no longer pending counts as finished, like null, so a
                // load that settled before doLoadTopData stored it does not block a new one.
                if ((topLoadingPromise == null || topLoadingPromise.state() != Promise.State.PENDING) && (!topLoadingDidFail || configuration.continueAfterFail)) {
                    doLoadTopData();
                }
            } else if (configuration.loadOnBottom && dir == SCROLL_DIRECTION.DOWN && configuration.triggerBottomViews >= totalCount - (firstVisibleItem + visibleItemCount) && !isOnBottom) {
                // Trigger bottom data loading
                isOnBottom = true;
                // Bottom fired because the rows below the screen were within triggerBottomViews:
                // with 50 items, first visible 45 and 4 visible, 50 - 49 = 1 row remains, and 1 >=
                // 1.
                if ((bottomLoadingPromise == null || bottomLoadingPromise.state() != Promise.State.PENDING) && (!bottomLoadingDidFail || configuration.continueAfterFail)) {
                    doLoadBottomData();
                }
            } else {
                // Also reached by a repeat move in a zone whose flag is already set, so that move
                // only clears the flag and the next one can fire again.
                isOnTop = false;
                isOnBottom = false;
            }
        }
    }

    /**
     * The whole callback chain is stored in topLoadingPromise; success clears the failure flag,
     * failure sets it, and settling either way nulls the field.
     */
    private void doLoadTopData() {
        topLoadingPromise = dataLoadHandler.loadTopData().done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                if (topLoadingDidFail) {
                    topLoadingDidFail = false;
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                topLoadingDidFail = true;
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                topLoadingPromise = null;
            }
        });
    }

    private void doLoadBottomData() {
        bottomLoadingPromise = dataLoadHandler.loadBottomData().done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                if (bottomLoadingDidFail) {
                    bottomLoadingDidFail = false;
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                bottomLoadingDidFail = true;
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                bottomLoadingPromise = null;
            }
        });
    }

    private enum SCROLL_DIRECTION {
        DOWN, UP;
    }

    /**
     * Read directly by the listener; the setters return this for chaining, and the defaults load
     * on both sides with one-row zones and retry after failure.
     */
    public static class Configuration {
        boolean loadOnTop = true;
        boolean loadOnBottom = true;
        /**
         * When false, a side's first failure ends its loading for good: the flag clears only on
         * success, and no load can start while it is set.
         */
        boolean continueAfterFail = true;
        int triggerTopViews = 1;
        int triggerBottomViews = 1;

        public Configuration setLoadOnTop(boolean loadOnTop) {
            this.loadOnTop = loadOnTop;
            return this;
        }

        public Configuration setLoadOnBottom(boolean loadOnBottom) {
            this.loadOnBottom = loadOnBottom;
            return this;
        }

        public Configuration setContinueAfterFail(boolean continueAfterFail) {
            this.continueAfterFail = continueAfterFail;
            return this;
        }

        public Configuration setTriggerTopViews(int triggerTopViews) {
            this.triggerTopViews = triggerTopViews;
            return this;
        }

        public Configuration setTriggerBottomViews(int triggerBottomViews) {
            this.triggerBottomViews = triggerBottomViews;
            return this;
        }
    }
}
