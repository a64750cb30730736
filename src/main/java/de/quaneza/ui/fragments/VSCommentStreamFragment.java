/*
 * Shows the comment stream in a tab page and adds two things. A floating button opens the comment
 * editor, or the login prompt when nobody is signed in. When the activity's content fragment is a
 * VSPublisherDetailFragment, the fragment also adds a header as tall as that fragment's flexible
 * image space and reports list scrolling to it. That parent reference is taken in onCreateView,
 * used in onViewCreated and cleared in onDestroyView.
 */
package de.quaneza.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import de.cyreno.android.libs.clientbackend.core.enums.PostCommentType;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;
import de.cyreno.android.libs.common_ui.ui.ui.CFUIHelper;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentStreamFragment;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.CommentsStreamAdapter;
import de.quaneza.R;
import de.quaneza.ui.adapter.VSCommentStreamAdapter;

public class VSCommentStreamFragment extends CommentStreamFragment {

    private VSPublisherDetailFragment parent;

    /**
     * Creates the fragment with the given arguments, which it reads later through getArguments.
     */
    public static VSCommentStreamFragment newInstance(Bundle args) {
        VSCommentStreamFragment fragment = new VSCommentStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getStreamLayout() {
        return R.layout.fragment_comment_stream;
    }

    @Override
    protected CommentsStreamAdapter getStreamAdapter() {
        // The adapter receives the acting user's id when there is one, or else the id of a new
        // CFLocalUser.
        final String userId;
        final CFMainUserApplication userApplication = (CFMainUserApplication) cfApplication;
        if (userApplication.hasActingUser()) {
            userId = userApplication.getActingUser().getModel().getId();
        } else {
            userId = new CFLocalUser().getId();
        }
        return new VSCommentStreamAdapter(getActivity(), R.layout.listitem_commentsingle, userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        CFActionButton newCommentBtn = (CFActionButton) view.findViewById(R.id.action_btn_new_comment);
        newCommentBtn.setOnClickListener(new OnActionItemClickListener());

        // Looks for a VSPublisherDetailFragment in the activity's content container, which would
        // host this stream.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f != null && f instanceof VSPublisherDetailFragment) {
            this.parent = (VSPublisherDetailFragment) f;
            // The header has the same height as the parent's flexible space, so the first comment
            // starts below that area.
            int mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height_publisher);

            View paddingView = new View(getActivity());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
            paddingView.setLayoutParams(lp);
            // A clickable header takes the taps made on it instead of passing them to views behind
            // it.
            paddingView.setClickable(true);

            this.mListView.addHeaderView(paddingView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ObservableListView) this.mListView).setScrollViewCallbacks(parent);
    }

    @Override
    public void onDestroyView() {
        // The parent reference is dropped with the view, so it cannot outlive the view it was
        // found for.
        this.parent = null;
        super.onDestroyView();
    }

    private class OnActionItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Writing a comment needs a signed-in acting user.
            if (((CFMainUserApplication) getActivity().getApplication()).hasActingUser()) {
                Bundle params = new Bundle();
                params.putString("show_id", mShow.getId());
                // The editor is opened with the current show's id and the NEW comment type, both
                // inside a "params" bundle.
                params.putString("type", PostCommentType.NEW.name());

                Intent newCommentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), getActivity());
                newCommentIntent.putExtra("params", params);
                getActivity().startActivity(newCommentIntent);
            } else {
                // Without an acting user, the login dialog is shown with a message saying that
                // sign-in is needed to create comments.
                CFUIHelper.displayLoginDialog(getActivity(), cfIntentHelper, R.string.loginRequiredCommentCreation);
            }
        }
    }
}
