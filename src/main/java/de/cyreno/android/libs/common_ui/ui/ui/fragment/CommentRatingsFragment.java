/*
 * Lists the ratings given to one comment. It follows the same lifecycle as the conversation
 * screen: params are read in onCreate and the adapter is set up in onViewCreated. Each onResume
 * resolves the comment with its ratings, and initView fills the title and list. Tapping a rating
 * opens the profile of the user who gave it.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRatings;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.CommentRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.CommentsRatingAdapter;

import org.jdeferred.multiple.MultipleResults;

public class CommentRatingsFragment extends CFListFragment {

    private CommentsRatingAdapter mAdapter;
    /**
     * Identifies the comment; it is reused by each resolution and saved under "params".
     */
    private Bundle fragmentParams;

    private CFMainUserApplication app;

    private CFCommentModel comment;
    /**
     * Filled by the resolver callback; initView reads it, so it must not run before resolution.
     */
    private CFCommentRatingsModel commentRatings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentParams = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState,
                CommentRatingsFragment.this);
        app = (CFMainUserApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.comment_ratings_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The padding values are raw pixels, not density-independent units. A divider height of 0
        // hides the dividers between rating cards.
        getListView().setPadding(5, 5, 5, 5);
        getListView().setDividerHeight(0);

        // Receives the acting user's id, or null when the application has no acting user.
        mAdapter = new CommentsRatingAdapter(getActivity(), R.layout.comment_ratings_item,
                app.hasActingUser() ? app.getActingUser().getModel().getId() : null);
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows loading until initView replaces the footer.
        setFooterState(FooterState.LOAD_COMMENTS);
        // RATINGS makes the resolver return the comment at index 0 and its ratings model at index
        // 1; the casts below depend on that order.
        new RequirementsResolver(fragmentParams, new CommentRequirement(
                CommentRequirement.REQUIRE_RELATED.RATINGS)).startResolving().done(
                new UIDoneCallback<MultipleResults>(getActivity()) {
                    @Override
                    @SuppressWarnings({ "unchecked" })
                    public void done(MultipleResults result) {
                        comment = (CFCommentModel) result.get(0).getResult();
                        commentRatings = (CFCommentRatingsModel) result.get(1).getResult();
                        initView();
                    }
                });
    }

    private void initView() {
        // Skips the update if the view is gone by the time the asynchronous result arrives.
        if (getView() == null) {
            return;
        }
        TextView fragmentTitle = (TextView) getView().findViewById(R.id.fragment_title);
        // The title is built from the resource string, a space, and the comment author's screen
        // name.
        String title = getString(R.string.comment_ratings_fragment_title) + " "
                + comment.getData().getUser().getUser_screen_name();
        fragmentTitle.setText(title);

        // Clearing first stops each resume from adding the ratings again.
        mAdapter.clear();
        mAdapter.addAll(commentRatings.getData().getRatings());

        setFooterState(FooterState.NOTHING);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Storing the params keeps the fragment able to resolve its comment after recreation.
        outState.putBundle("params", fragmentParams);
        setUserVisibleHint(true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Any row whose item is not a CFCommentRating is ignored.
        Object clickedItem = l.getAdapter().getItem(position);
        if (clickedItem instanceof CFCommentRating) {
            CFCommentRating commentRating = (CFCommentRating) clickedItem;
            Intent userProfileIntent = cfIntentHelper.getIntent(
                    cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
            // The rating's user profile is wrapped in a CFUserModel and passed as the profile
            // screen's parameter.
            CFBundleHelper.addParamBundleToIntent(userProfileIntent, new CFUserModel(
                    commentRating.getUserprofile()));
            getActivity().startActivity(userProfileIntent);
        }

    }
}
