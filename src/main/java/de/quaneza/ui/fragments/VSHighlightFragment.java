/*
 * Shows a list of highlighted videos together with their publishers. Loading runs in two chained
 * asynchronous steps: the highlights are read from CacheController under the application name,
 * then the distinct publisher ids of those videos are fetched as publisher models. A failure in
 * either step rejects the single promise returned to the data delegate, and doFillView builds the
 * video adapter from both lists once they are loaded.
 */
package de.quaneza.ui.fragments;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFVideoHighlights;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.quaneza.R;
import de.quaneza.ui.adapter.VSVideoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class VSHighlightFragment extends VSAListFragment {

    private List<CFVideoModel> videos = new ArrayList<>();
    private List<CFPublisherModel> publishers = new ArrayList<>();

    public VSHighlightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of this fragment.
     */
    public static VSHighlightFragment newInstance() {
        VSHighlightFragment fragment = new VSHighlightFragment();
        Bundle params = new Bundle();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        // 1. get Video Highlights
        // 2. get the publishers of the videos
        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();
        CFMainApplication mApp = (CFMainApplication) CFApplication.getAppContext();
        CacheController.getInstance().get(CFVideoHighlights.class, mApp.getApplicationName()).done(new DoneCallback<CFVideoHighlights>() {
                @Override
                public void onDone(CFVideoHighlights vh) {
                    // Assigned before the publisher request starts, so if that request fails the
                    // field already holds the new videos while publishers keeps its previous list.
                    videos = vh.getVideos();
                    List<String> publisher_ids = new ArrayList<String>();
                    for(CFVideoModel video: videos) {
                        // Keeps each publisher id once, in order of first appearance: videos from
                        // publishers A, B, A give [A, B].
                        if(!publisher_ids.contains(video.getData().getPublisher_id())) {
                            publisher_ids.add(video.getData().getPublisher_id());
                        }
                    }
                    new CFPublisherModelList(publisher_ids).get().done(new DoneCallback<List<CFPublisherModel>>() {
                        @Override
                        public void onDone(List<CFPublisherModel> cfPublisherModels) {
                            publishers = cfPublisherModels;
                            dataLoadDeferred.resolve();
                        }
                    }).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            // A failure in the inner request is passed to the same outer deferred,
                            // so callers see one rejection path for both steps.
                            dataLoadDeferred.reject(result);
                        }
                    });

                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception result) {
                    // A cache failure ends the chain here; the publisher request is never started.
                    dataLoadDeferred.reject(result);
                }
            });

        return dataLoadDeferred.promise();
    }

    @Override
    public void doFillView(boolean didLoadData) {
        super.doFillView(didLoadData);
        // With no videos the adapter is left unchanged, so the list keeps whatever it showed
        // before.
        if(!videos.isEmpty()) {
            VSVideoAdapter videoAdapter = new VSVideoAdapter(videos, publishers, true, true, getActivity());
            lv_list.setAdapter(videoAdapter);
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Every selection of the page logs a page view.
        CFTrackingHub.logPageView(getActivity(), R.array.show_highlights_page, null);
    }
}
