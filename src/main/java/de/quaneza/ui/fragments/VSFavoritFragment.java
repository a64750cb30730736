/*
 * Shows the user's favorite publishers as a list page inside a tab controller, switching to an
 * empty view with an add button when there are none. Favorite ids come from VSPreferencesManager;
 * doLoadData turns them into publisher models asynchronously, and doFillView then picks between
 * the list and the empty view. A hash of the id list is remembered, saved across recreation and
 * compared on resume and on page selection, so data reloads only after the stored favorites
 * differ. The hash gets its first value in getFavoriteIds, which onCreate calls before any
 * comparison.
 */
package de.quaneza.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.ui.adapter.VSFavoritAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class VSFavoritFragment extends VSAListFragment implements CFTabControllerFragment.CFTabContentPage {

    /**
     * Bundle key under which favoritesHash survives fragment recreation.
     */
    private static final String IS_FAVORITES_HASH = "favorites_hash";
    private List<CFPublisherModel> publishers = new ArrayList<>();
    private List<String> favoriteIds = new ArrayList<>();

    /**
     * Hash of the favorite id list last seen; -1 means no value has been set yet.
     * didFavoritesChange compares the current list against it.
     */
    private int favoritesHash = -1;

    private View v_empty;
    private VSPreferencesManager userPreferencesManager;

    public VSFavoritFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of this fragment.
     */
    public static VSFavoritFragment newInstance() {
        VSFavoritFragment fragment = new VSFavoritFragment();
        Bundle params = new Bundle();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onCreate runs before this and may already have set a hash, so the saved value replaces
        // it and a recreated fragment keeps comparing against its earlier state.
        if (savedInstanceState != null) {
            favoritesHash = savedInstanceState.getInt(IS_FAVORITES_HASH);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoriteIds = getFavoriteIds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check if favorites have changed...
        if (didFavoritesChange() && !dataFragmentDelegate.isLoadingData()) {
            doTriggerDataLoad();
        }
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The favorites menu is only added when at least one id is known; favoriteIds is refreshed
        // in onCreate and on every data load.
        if(favoriteIds.size() > 0) {
            inflater.inflate(R.menu.vs_favorit_menu, menu);
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Unlike onResume, this path does not check whether a load is already in progress.
        if(didFavoritesChange()) {
            doTriggerDataLoad();
        }
        CFTrackingHub.logPageView(getActivity(), R.array.show_favorites_page, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vsfavorit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v_empty = view.findViewById(R.id.view_empty);
        Button btn_add_now = (Button) view.findViewById(R.id.btn_add_now);
        btn_add_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the parent fragment to be a VSTabControllerFragment; any other parent
                // makes this cast throw.
                VSTabControllerFragment fr = (VSTabControllerFragment) getParentFragment();
                fr.switchToMainFragment();
            }
        });

        Button btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(new OnFeedbackBtnClickListener());
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();
        // 1. Get Favorit ids
        userPreferencesManager = new VSPreferencesManager(CFApplication.getAppContext());
        // Reloads the ids on every data load so the options menu reflects the stored favorites;
        // the remembered hash is left to didFavoritesChange.
        favoriteIds = getFavoriteIds();

        // 2. Get publishers ...
        new CFPublisherModelList(favoriteIds).get().done(new DoneCallback<List<CFPublisherModel>>() {
            @Override
            public void onDone(List<CFPublisherModel> cfPublisherModels) {
                // The promise returned below resolves only after this list is in place, so
                // doFillView reads the new publishers.
                publishers = cfPublisherModels;
                dataLoadDeferred.resolve();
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
    public void doFillView(boolean didLoadData) {
        super.doFillView(didLoadData);
        // An empty publisher list, whether from no favorites or no matches, hides the list and
        // shows the empty view instead.
        if(!publishers.isEmpty()) {
            lv_list.setVisibility(View.VISIBLE);
            v_empty.setVisibility(View.GONE);
            VSFavoritAdapter listAdapter = new VSFavoritAdapter(publishers, getActivity());
            // doFillView runs on every refill, so the footer is added only when none exists yet;
            // otherwise each reload would stack another feedback footer.
            if(lv_list.getFooterViewsCount() == 0) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.include_channel_feedback, null, false);
                footer.findViewById(R.id.btn_feedback).setOnClickListener(new OnFeedbackBtnClickListener());
                lv_list.addFooterView(footer);
            }

            // The footer is added before the adapter is set, an order older ListView versions
            // require.
            lv_list.setAdapter(listAdapter);
        } else {
            lv_list.setVisibility(View.GONE);
            v_empty.setVisibility(View.VISIBLE);
        }


    }

    /**
     *
     * User preferences helpers
     *
     */

    private List<String> getFavoriteIds() {
        if (userPreferencesManager == null) {
            userPreferencesManager = new VSPreferencesManager(CFApplication.getAppContext());
        }
        List<String> ids = userPreferencesManager.getFavoritPublishers();
        // Sets the hash only once, from the favoriteIds field as it stands before the caller
        // replaces it; later updates happen only in didFavoritesChange.
        if(favoritesHash == -1) {
            favoritesHash = favoriteIds.hashCode();
        }
        return ids;
    }

    private boolean didFavoritesChange() {
        List<String> favorites = getFavoriteIds();
        // Uses the List hashCode contract: for ["a"] it is 31 * 1 + 97 = 128, so the same ids in
        // the same order always give the same value.
        int currentHash = favorites.hashCode();
        boolean changed = false;
        if(currentHash != favoritesHash) {
            changed = true;
            // Storing the new hash makes the next call return false until the favorites change
            // again, so onResume and onPageSelected do not both reload for one change.
            favoritesHash = currentHash;
        }
        return changed;
    }

    private class OnFeedbackBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CFIntentHelper intentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
            Context context = getActivity();
            Intent feedbackIntent = ((CFMainApplication) getActivity().getApplication()).getIntentHelper().getIntent(intentHelper.getABOUT(), context);
            // reuse the about activity to show the feedback url
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            feedbackIntent.putExtra("url", getString(R.string.support_forum_url));
            startActivity(feedbackIntent);
        }
    }

    @Override
    public long getTTL() {
        // 5 * 60 * 1000 = 300000, which is five minutes if counted in milliseconds.
        int ttl = 5 * 60 * 1000;
        return ttl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current hash so onViewStateRestored can put it back after recreation.
        outState.putInt(IS_FAVORITES_HASH, favoritesHash);
        super.onSaveInstanceState(outState);
    }
}
