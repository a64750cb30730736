/*
 * Shows a show's comments in a list, polling for newer ones every 30 seconds and paging in older
 * ones when the user scrolls to the bottom. A Handler runs commentUpdateRunnable, which starts a
 * LoadCommentsTask anchored on the newest comment (append false). onScroll starts one anchored on
 * the oldest comment (append true). Each task fetches through mApiManager off the main thread and
 * drops comments already in the adapter, then updates footer, adapter and scroll position on the
 * main thread. isLoadCommentsInProgress, set in onPreExecute and cleared in onPostExecute, stops a
 * second task from starting while one is running. The host activity must implement
 * OnNewCommentsAddedListener.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.core.enums.CommentSantaTypes;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnNewCommentsAddedListener;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.CommentsStreamAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentStreamFragment extends CFListFragment implements AbsListView.OnScrollListener {
    protected CFShow mShow;
    protected String mThisCategory;
    /**
     * List size, without headers and footers, at which paging last fired; 0 until the first page
     * request, which onPostExecute reads to choose the footer.
     */
    private int mPrevTotalItemCount;
    protected ListView mListView;
    /**
     * Saved list position, captured in onCreate, onSaveInstanceState or onPreExecute, applied once
     * in onPostExecute and then cleared.
     */
    private Parcelable mListState;

    /**
     * True from onResume until the next load finishes; while set, a poll neither saves the
     * position nor shows the new-comments toast.
     */
    private boolean mOnResume;

    private CommentsStreamAdapter mAdapter;

    private Handler mTimerHandler = new Handler();
    /**
     * Delay in milliseconds between the end of one poll and the next.
     */
    private final long mUpdateInterval = 30000L;

    private OnNewCommentsAddedListener newCommentsAddedListener;

    private ChatSystemType currentState;

    private boolean isLoadCommentsInProgress = false;

    protected int getStreamLayout() {
        return R.layout.generic_comments_list_fragment;
    }

    // subclasses may provide a different adapter
    protected CommentsStreamAdapter getStreamAdapter() {
        String currentUserId;

        // Adapter rows get the acting user's id, or a newly built CFLocalUser's id when there is
        // no acting user.
        currentUserId = ((CFMainUserApplication)cfApplication).hasActingUser() ?
        		((CFMainUserApplication)cfApplication).getActingUser().getModel().getId() : 
        			new CFLocalUser().getId();	

        return new CommentsStreamAdapter(getActivity(), R.layout.commentsingle, currentUserId);
    }

    // to determine which comments we want to show
    // may be overriden by child fragments
    protected ChatSystemType getChatSystemTypeForStream()
    {
        return ChatSystemType.NONE;
    }
    protected CommentSantaTypes getCommentSantaTypeForStream()
    {
        return CommentSantaTypes.NONE;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast with a clearer message when the host activity lacks the listener
            // interface, since onScroll and onPostExecute call it without checks.
            this.newCommentsAddedListener = (OnNewCommentsAddedListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewCommentsAddedListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance takes its show, category and list position from saved state; a fresh
        // one takes them from the arguments, which must hold "show".
        if (savedInstanceState != null) {
            mShow = savedInstanceState.getParcelable("show");
            mThisCategory = savedInstanceState.getString("categoryType");
            mListState = savedInstanceState.getParcelable("listState");
        } else {
            mShow = getArguments().getParcelable("show");
            mThisCategory = getArguments().getString("categoryType");
            mListState = null;
        }

        // Must run after mShow is set, because the preference lookup is keyed by the show id;
        // valueOf throws if the stored prefix is not a ChatSystemType name.
        currentState = ChatSystemType.valueOf(this.getChatSystemTypeFromPreferences());
        mPrevTotalItemCount = 0;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(this.getStreamLayout(), null);
        this.mListView = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = this.getStreamAdapter();
        setListAdapter(mAdapter);

        // The first poll is posted with zero delay, so it runs on a later pass of the main loop.
        this.startCommentUpdateRunnable();
    }

    @Override
    public void onResume() {
        super.onResume();

        mOnResume = true;
        this.startCommentUpdateRunnable();
        // The clear runs before the poll just posted, so that poll uses an empty CFComment as its
        // anchor and reloads the newest comments.
        mAdapter.clear();

    }
    public void ClearAdapter() {
        // Polling is stopped before the clear and restarted after it, so the next poll starts from
        // an empty list.
        this.stopCommentUpdateRunnable();
        mAdapter.clear();
        this.startCommentUpdateRunnable();
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnScrollListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the fragment is not visible; onResume restarts it.
        this.stopCommentUpdateRunnable();

    }
    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable("show", mShow);
        outState.putString("categoryType", mThisCategory);

        // List position is saved only once the view exists; before that only show and category go
        // into the bundle.
        if (mListView != null) {
            mListState = mListView.onSaveInstanceState();
            outState.putParcelable("listState", mListState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final CFComment comment = (CFComment) l.getItemAtPosition(position);

        Intent mIntent;
        Bundle mBundle;
        // View types 0 and 1 open the comment details screen, 2 and 3 open the author's profile;
        // any other type does nothing.
        switch (l.getAdapter().getItemViewType(position)) {
            case 0:
            case 1:
                mBundle = new Bundle();
                mBundle.putString("comment_id", comment.getId());
                mBundle.putString("show_id", mShow.getId());

                mIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
                mIntent.putExtra("params", mBundle);
                getActivity().startActivity(mIntent);
                break;
            case 2:
            case 3:
                mBundle = new Bundle();
                mBundle.putParcelable("show", mShow);
                mBundle.putString("categoryType", mThisCategory);
                // When the author's source equals the lowercased TW name, the profile uses
                // getUser_id_tw; otherwise it uses getUser_id.
                final String ID = comment.getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase()) ? comment.getUser().getUser_id_tw() : comment.getUser().getUser_id();
                mBundle.putString("user_id", ID);
                mBundle.putString("user_source", comment.getUser().getSource());

                mIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
                mIntent.putExtra("params", mBundle);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // Row count without headers and footers, e.g. 22 rows with one header and one footer gives
        // 20.
        final int lastItem = totalItemCount - (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount());
        if (firstVisibleItem == 0) {
            // Reaching the top tells the host activity to clear the tab's fading animation.
            newCommentsAddedListener.clearFadingAnimationOnTab();
        }

        if (view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= lastItem)) {
            // Paging fires once per list size when no load is running. Further scroll events at
            // the bottom do nothing until new rows change the count.
            if (lastItem != mPrevTotalItemCount && !isLoadCommentsInProgress) {
                mPrevTotalItemCount = lastItem;
                // With an empty adapter there is no oldest comment to page from, yet the count is
                // still recorded, so paging waits for the count to change.
                if (mAdapter.getCount() != 0) {
                    final CFComment lastcomment = mAdapter.getItem(mAdapter.getCount() - 1);
                    this.asyncLoadCommentsExecute(this.getChatSystemTypeForStream(), this.getCommentSantaTypeForStream(), true, lastcomment , null);

                }
            }
        }
    }


    /**
     * Removing pending callbacks first means onViewCreated and onResume together still leave just
     * one polling chain.
     */
    private void startCommentUpdateRunnable() {

        mTimerHandler.removeCallbacks(commentUpdateRunnable);
        mTimerHandler.postDelayed(commentUpdateRunnable, 0);

    }

    private void stopCommentUpdateRunnable() {

        mTimerHandler.removeCallbacks(commentUpdateRunnable);
    }

    public Runnable commentUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // With an empty list an empty CFComment is the anchor, so the fetch is not limited to
            // comments newer than a shown one.
            CFComment firstcomment = new CFComment();
            if (mAdapter.getCount() > 0) {
                firstcomment = mAdapter.getItem(0);
            }
            asyncLoadCommentsExecute(CommentStreamFragment.this.getChatSystemTypeForStream(),
                    CommentStreamFragment.this.getCommentSantaTypeForStream(),
                    false,
                    null ,
                    firstcomment);
            // The next poll is scheduled even if this one was skipped because a load was running,
            // so the 30-second cycle keeps going.
            mTimerHandler.postDelayed(commentUpdateRunnable, mUpdateInterval);

        }
    };

    private String getChatSystemTypeFromPreferences() {

        // Each entry in the activity's private preferences is expected to be a "type,millis"
        // string; a value without a comma would fail on f[1].
        final SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        @SuppressWarnings("unchecked")
        final Map<String, String> keys = (Map<String, String>) pref.getAll();
        final Set<String> keySet = keys.keySet();
        final Iterator<String> it = keySet.iterator();
        // drop entries older than two minutes
        while (it.hasNext()) {
            final String key = it.next();
            final String[] f = keys.get(key).split(",");
            // Entries written more than 120000 ms ago are removed, e.g. one saved 150 seconds ago
            // is dropped and its show falls back to "NONE".
            if ((System.currentTimeMillis() - Long.valueOf(f[1])) > (1000 * 60 * 2)) {
                pref.edit().remove(key).commit();
            }
        }

        // Only the part before the comma is returned, as the enum name used in onCreate.
        String[] f = pref.getString(mShow.getId(), "NONE").split(",");
        String result = f[0];
        return result;
    }

    public void goToTop() {
        // Posting delays the jump until pending layout work on the list is done.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(0);

            }
        });
    }

    /**
     * The constructor fixes the filter and direction, and the execute arguments carry the anchor
     * comment.
     */
    private class LoadCommentsTask extends AsyncTask<CFComment, Void, List<CFComment>> {

        private ChatSystemType chatType;
        private CommentSantaTypes santa;
        private boolean append;

        public LoadCommentsTask(ChatSystemType chatType, CommentSantaTypes santa, boolean append) {
            super();
            this.chatType = chatType;
            this.santa = santa;
            this.append = append;

        }

        @Override
        protected void onPreExecute() {
            setFooterState(FooterState.LOAD_COMMENTS);
            // Before a poll that did not follow a resume, the current position is saved so
            // onPostExecute can restore it after adding rows.
            if (mOnResume == false && !append) {
                //remember position here
                mListState = mListView.onSaveInstanceState();
            }

            isLoadCommentsInProgress = true;
        }

        @Override
        protected List<CFComment> doInBackground(CFComment... par) {
            CFComment lastcomment = new CFComment();
            CFComment firstcomment = new CFComment();
            // execute(lastcomment) gives one argument, a page anchor; execute(null, firstcomment)
            // gives two, of which only the second, a poll anchor, is used; no arguments leaves
            // both anchors empty.
            if (par.length == 1) {
                lastcomment = par[0];
            }
            if (par.length == 2) {
                firstcomment = par[1];
            }
            List<CFComment> rows = getComments(firstcomment, lastcomment);


            HashMap<String, CFComment> oldComments = mAdapter.getAllAsMap();
            List<CFComment> filteredList = new ArrayList<CFComment>();
            // Rows whose id is already in the adapter are dropped, e.g. 5 fetched with 2 already
            // shown returns 3; repeated ids within the fetched rows are kept.
            for (int i = 0; i < rows.size(); i++) {
                if (oldComments.get(rows.get(i)
                        .getId()) == null) {
                    filteredList.add(rows.get(i));
                }
            }
            return filteredList;

        }

        @Override
        protected void onPostExecute(List<CFComment> result) {
            super.onPostExecute(result);

			// NO_COMMENTS_YET shows until a page request has recorded a nonzero count; both other
			// branches show NO_MORE_COMMENTS.
			if(mPrevTotalItemCount == 0) {
				setFooterState(FooterState.NO_COMMENTS_YET);
			} else if(result.size() == 0 && mPrevTotalItemCount < 20){
				setFooterState(FooterState.NO_MORE_COMMENTS);
			} else {
				setFooterState(FooterState.NO_MORE_COMMENTS);
			}

            if (append == false) {
                if (result.size() > 0) {
                    // The toast and listener call happen only for a poll that found new rows, not
                    // right after resume, and while the user is scrolled away from the top.
                    if (mOnResume == false && mListView.getFirstVisiblePosition() > 0) {
                        Object[] pargs = new Object[1];
                        pargs[0] = Integer.toString(result.size());
                        // Skipped once the fragment has been detached, since the toast needs the
                        // activity's context and resources.
                        if (CommentStreamFragment.this.getActivity() != null) {
                            newCommentsAddedListener.onNewCommentsAdded();
                            Toast mToast = Toast.makeText(CommentStreamFragment.this.getActivity(),
                                    String.format(
                                            CommentStreamFragment.this.getActivity().getResources()
                                                    .getString(R.string.comment_stream_new_comments_msg), pargs),
                                    Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            mToast.show();
                        }
                    }
                }

            }
            // Emptiness is read before adding, so the position fix below runs only when rows
            // existed above which new ones were inserted.
            boolean wasEmpty = !(!mAdapter.isEmpty());

            // The append flag tells the adapter whether the rows go after the existing ones or
            // before them.
            mAdapter.addAll(result, append);

            if (mListState != null) {
                mListView.onRestoreInstanceState(mListState);
            }
            // Cleared so a saved position is restored only once.
            mListState = null;

            if (!append && !wasEmpty) {
                View firstEntry = mListView.getChildAt(0);
                int top = (firstEntry == null) ? 0 : firstEntry.getTop();
                // Prepended rows push the visible ones down, so the selection moves by the count
                // of new rows at the same pixel offset, e.g. first visible 4 at top -12 plus 3 new
                // gives setSelectionFromTop(7, -12).
                mListView.setSelectionFromTop(mListView.getFirstVisiblePosition() + result.size(), top);
            }

            if (mOnResume == true) {
                if (mOnResume == true) {

                    mOnResume = false;

                }
            }

            // Reset last so the next poll or page request can start a task.
            isLoadCommentsInProgress = false;
        }

        private List<CFComment> getComments(CFComment firstcomment, CFComment lastcomment) {
            List<CFComment> list;


            // A null chatType fetches all comments and a null santa filters by source only; with
            // both set, as the base class's NONE values are, the fetch filters by source and
            // santa.
            if(chatType == null) {
                list = mApiManager.getShowComments(mShow.getId(),
                        firstcomment.getCreated_at(),
                        lastcomment.getCreated_at(),
                        !append);
            } else {
                if(santa == null) {
                    list = mApiManager.getShowCommentsBySource(mShow.getId(),
                            firstcomment.getCreated_at(),
                            lastcomment.getCreated_at(),
                            ChatSystemType.getCommentsOfSource(chatType),
                            !append);
                } else {
                    list = mApiManager.getShowCommentsBySourceAndSanta(mShow.getId(),
                            firstcomment.getCreated_at(),
                            lastcomment.getCreated_at(),
                            ChatSystemType.getCommentsOfSource(chatType),
                            CommentSantaTypes.getSantaStrings(santa),
                            !append);
                }
            }
            return list;
        }
    }

    private void asyncLoadCommentsExecute(ChatSystemType chattype, CommentSantaTypes santa, boolean append, CFComment lastcomment, CFComment firstcomment) {
        // A request made while a load is running is dropped, not queued; the next poll or scroll
        // event asks again.
        if (isLoadCommentsInProgress == false) {
            if (lastcomment == null && firstcomment == null) {
                new LoadCommentsTask(chattype, santa, append).execute();
            } else if (lastcomment == null && firstcomment != null) {
                new LoadCommentsTask(chattype, santa, append).execute(null, firstcomment);
            } else if (lastcomment != null) {
                new LoadCommentsTask(chattype, santa, append).execute(lastcomment);
            }
        }
    }
}
