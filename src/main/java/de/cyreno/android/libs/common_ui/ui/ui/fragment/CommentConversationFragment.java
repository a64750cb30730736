/*
 * Shows one comment and its surrounding conversation as a list. onCreate gets the parameter bundle
 * through CFBundleHelper, and onViewCreated installs the adapter. Each onResume resolves the
 * comment and its conversation asynchronously, and the callback fills the list through initView.
 * The rows are ordered as replies, then the comment itself, then its reply sources. Tapping a
 * comment row opens the comment details screen, and the bundle is saved under "params" so it
 * survives recreation.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentConversation;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentConversationModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.CommentRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.CommentsStreamAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.multiple.MultipleResults;

public class CommentConversationFragment extends CFListFragment {

    /**
     * Created in onViewCreated; initView clears and refills it, so it must exist before the
     * resolver callback runs.
     */
    private CommentsStreamAdapter mAdapter;
    /**
     * Parameter bundle that identifies the comment; it is passed to the resolver on every resume
     * and written back in onSaveInstanceState.
     */
    private Bundle fragmentArgs;

    private CFMainUserApplication app;

    /**
     * Set only by the resolver callback, so both models stay null until the first resolution
     * finishes.
     */
    private CFCommentModel comment;
    private CFCommentConversationModel commentConversation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArgs = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState,
                CommentConversationFragment.this);
        // Kept so getStreamAdapter can check for an acting user.
        app = (CFMainUserApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so layout params declared on the layout's root are not applied.
        return inflater.inflate(R.layout.comment_conversation_fragment, null);
    }

    /**
     * Protected factory, so subclasses can supply another adapter. The acting user's id is passed,
     * or null when the application has no acting user.
     */
    protected CommentsStreamAdapter getStreamAdapter() {
        return new CommentsStreamAdapter(getActivity(), R.layout.commentsingle,
                app.hasActingUser() ? app.getActingUser().getModel().getId() : null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = getStreamAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading footer stays visible until initView switches it to NOTHING.
        setFooterState(FooterState.LOAD_COMMENTS);
        // Runs on every resume, so the list is reloaded when the user returns. With CONVERSATION
        // the results come back in order: index 0 is the comment, index 1 its conversation.
        new RequirementsResolver(fragmentArgs, new CommentRequirement(
                CommentRequirement.REQUIRE_RELATED.CONVERSATION)).startResolving().done(
                new UIDoneCallback<MultipleResults>(getActivity()) {
                    @Override
                    @SuppressWarnings({ "unchecked" })
                    public void done(MultipleResults result) {
                        comment = (CFCommentModel) result.get(0).getResult();
                        commentConversation = (CFCommentConversationModel) result.get(1)
                                .getResult();
                        initView();
                    }
                });
    }

    private void initView() {
        // The callback can arrive after the view is destroyed; without this check findViewById
        // would be called on null.
        if (getView() == null) {
            return;
        }
        TextView fragmentTitle = (TextView) getView().findViewById(R.id.fragment_title);
        String title = getString(R.string.comment_conversation_fragment_title) + " "
                + comment.getData().getUser().getUser_screen_name();
        fragmentTitle.setText(title);

        // Example: with 2 replies and 1 reply source, positions 0–1 are replies, 2 is the comment
        // and 3 is the source.
        List<CFComment> conversation = new ArrayList<CFComment>();

        conversation.addAll(commentConversation.getData().getReplies());
        conversation.add(comment.getData());
        conversation.addAll(commentConversation.getData().getReply_sources());

        // Clearing first keeps repeated resumes from appending duplicate rows.
        mAdapter.clear();
        mAdapter.addAll(conversation, true);

        setFooterState(FooterState.NOTHING);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", fragmentArgs);
        super.onSaveInstanceState(outState);
        this.setUserVisibleHint(true);
    }

    @Override
    @SuppressWarnings("unused")
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (l.getAdapter().getItemViewType(position)) {
        // view types 2 and 3 are not comments and are not clickable
        case 2:
        case 3:
            break;
        default:
            // Every other view type is treated as holding a CFComment.
            CFComment c = (CFComment) (l.getAdapter()).getItem(position);
            CFCommentModel comment = new CFCommentModel(c);

            // The model goes into the shared cache before launch, and the param bundle is also
            // attached to the intent.
            CacheController.getInstance().put(comment);

            Intent commentIntent = cfIntentHelper.getIntent(
                    cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
            CFBundleHelper.addParamBundleToIntent(commentIntent, comment);
            getActivity().startActivity(commentIntent);
            break;
        }

    }
}
