/*
 * Lets the user pick or type a hashtag and hands each choice to the host activity through
 * OnHashtagInsertInterface. onCreate reads the show and comment, collects the show and channel
 * hashtags as defaults and starts a background load of the user's stored hashtags. When that load
 * finishes, the list is filled with the defaults followed by the stored tags and filtered by the
 * current text. Typing filters the list, and a trailing space or the Done action dispatches the
 * typed text. Picks that are not defaults are moved to the front of a capped most-recent-first
 * list, which UserHashtagStack saves through GeneralBusinessLogic on an AsyncTask.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogic;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentWriteHashtagFragment extends CFFragment
{

    private CFComment mComment;

    private static final String TAG = CommentWriteHashtagFragment.class.getSimpleName();

    private ListView                    mHashtagListView;
    private OnHashtagInsertInterface    mHashtagInsertCallback;
    private EditText                    mEditText;
    private HashtagSearchAdapter        mAdapter;
    private SearchTextChangeListener    mSearchTextChangeListener;
    private UserHashtagStack            mStack;
    /**
     * Show and channel hashtags, offered first in the list but never recorded in the user stack,
     * since both the item click and UserHashtagStack.add skip them.
     */
    private ArrayList<String>           mDefaultHashtagsList;
    private CFShow                      mShow;
    private CFActionButton              mCancelBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // The host activity is the only receiver of picked hashtags, so attaching to one that
            // does not implement the interface fails at once with a descriptive message.
            mHashtagInsertCallback = (OnHashtagInsertInterface) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnHashtagInsertInterface");
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack must exist before the load below, because the loader merges its results into
        // this same list object.
        mStack = new UserHashtagStack();
        // Saved state wins over arguments so a recreated fragment keeps the same show and comment;
        // on first creation the arguments are required.
        if(savedInstanceState != null)
        {
            mShow = (CFShow) savedInstanceState.getParcelable("show");
            mComment = (CFComment) savedInstanceState.getParcelable("comment");
        }
        else
        {
            mShow = (CFShow) getArguments().getParcelable("show");
            mComment = (CFComment) getArguments().getParcelable("comment");
        }

        mDefaultHashtagsList = new ArrayList<String>();
        // Any exception, for example from a null show, channel or hashtag array, is swallowed and
        // leaves the list with whatever was added before it, possibly nothing.
        try {
            mDefaultHashtagsList.addAll(Arrays.asList(mShow.getHashtags()));
            mDefaultHashtagsList.addAll(Arrays.asList(mShow.getChannel().getHashtags()));
        } catch (Exception e) {

        }
        // Started here so the load overlaps view creation; onPostExecute fills the list only once
        // mAdapter exists.
        mStack.getHashtagStackFromStorage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("show", mShow);
        outState.putParcelable("comment", mComment);
        super.onSaveInstanceState(outState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.comment_write_hashtag_fragment, container, false);
        mHashtagListView = (ListView) v.findViewById(R.id.hashtag_dialog_list);

        // The adapter is attached to the list only after the stored hashtags have loaded, in
        // HashtagStackWorker.onPostExecute.
        mAdapter = new HashtagSearchAdapter(getActivity(), android.R.layout.simple_list_item_1);
        mHashtagListView.setOnItemClickListener(new OnHashtagItemClickListener());

        mEditText = (EditText) v.findViewById(R.id.hashtag_dialog_edit_text);
        mEditText.requestFocus();
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done dispatches the raw text and records it; returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    mHashtagInsertCallback.dispatchHashtag(mEditText.getText().toString());
                    mStack.add(mEditText.getText().toString());
                    mStack.writeHashtagStackToStorage();
                }
                return false;
            }
        });

        mSearchTextChangeListener = new SearchTextChangeListener();
        mEditText.addTextChangedListener(mSearchTextChangeListener);

        mCancelBtn = (CFActionButton) v.findViewById(R.id.hashtag_dialog_cancel_btn);
        mCancelBtn.setOnClickListener(new OnCancelButtonClickListener());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEditText.removeTextChangedListener(mSearchTextChangeListener);
    }

    /**
     * Runs one storage read or write off the main thread. A write receives a copy of the stack, so
     * later add calls on the main thread cannot change the list being written. A read receives the
     * stack itself and merges the result into it.
     */
    private class HashtagStackWorker extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private ArrayList<String> stack;
        private boolean isWriting;
        private Application application;
        public HashtagStackWorker(boolean isWriting, ArrayList<String> stack)
        {
            // The Application is captured here because getActivity() is only usable while the
            // fragment is attached.
            this.application = getActivity().getApplication();
            this.isWriting = isWriting;
            this.stack = stack;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params)
        {
            GeneralBusinessLogic service = new GeneralBusinessLogic(application);
            if(isWriting)
            {
                service.writeUserHashtagStack(stack);
                return null;
            }
            else
                return service.getUserHashtagStack();

        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            super.onPostExecute(result);

            if(!isWriting && result != null && mAdapter != null)
            {
                // Stored items are merged after the in-memory ones, skipping duplicates and
                // stopping at the configured size; with a cap of 3, memory [x] and stored [y, x,
                // z, w] give [x, y, z].
                int cap = application.getResources().getInteger(R.integer.user_hashtag_memory_size);
                for (String item : result)
                    if (!stack.contains(item) && stack.size() < cap)
                        stack.add(item);
                // Defaults come first, then the stored list as read; the current text is applied
                // as a filter so a query typed during the load is honoured.
                mAdapter.addAllItems(mDefaultHashtagsList);
                mAdapter.addAllItems(result);
                mHashtagListView.setAdapter(mAdapter);
                mAdapter.getFilter().filter(mEditText.getText());
            }
        }
    }



    private class HashtagSearchAdapter extends ArrayAdapter<String> implements Filterable
    {

        public HashtagSearchAdapter(Context context, int resource)
        {
            super(context, resource);
        }

        public void addAllItems(List<String> collection)
        {
            for(String item: collection)
                add(item);
            notifyDataSetChanged();
        }
    }

    private class SearchTextChangeListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String text = s.toString();
            // A trailing space ends a hashtag: the trimmed text is dispatched and recorded, and
            // the stack trims it again. The list is filtered on every change, including this one.
            if (text.endsWith(" "))
            {
                mHashtagInsertCallback.dispatchHashtag(mEditText.getText().toString().trim());
                mStack.add(mEditText.getText().toString());
                mStack.writeHashtagStackToStorage();
            }
            mAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    private class OnHashtagItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
        {
            // The tag is dispatched whether or not it was recorded.
            if(!mDefaultHashtagsList.contains(mAdapter.getItem(pos)))
            {
                mStack.add(mAdapter.getItem(pos));
                mStack.writeHashtagStackToStorage();
            }
            mHashtagInsertCallback.dispatchHashtag(mAdapter.getItem(pos));
        }
    }

    /**
     * Most-recent-first list of the user's own hashtags, held in memory and capped by
     * user_hashtag_memory_size.
     */
    private class UserHashtagStack
    {

        private ArrayList<String> lifo;

        public UserHashtagStack() {
            lifo = new ArrayList<String>();
        }

        public void add(String item)
        {
            item = item.trim();

            // Blank text, a lone # sign and default hashtags are ignored, so nothing is stored or
            // reordered for them.
            if(item.equals("#") || mDefaultHashtagsList.contains(item) || item.length() == 0)
                return;

            // Below the cap an item goes to the front, moved there if already present. At the cap
            // a present item is moved to the front, otherwise the last slot is dropped first; with
            // cap 3, [a, b, c] plus d gives [d, a, b], and plus b gives [b, a, c].
            if(lifo.size() < getResources().getInteger(R.integer.user_hashtag_memory_size))
            {
                if(lifo.contains(item))
                {
                    lifo.remove(lifo.indexOf(item));
                    lifo.add(0, item);
                }
                else
                    lifo.add(0, item);
            }
            else
            {
                if(lifo.contains(item))
                {
                    lifo.remove(lifo.indexOf(item));
                    lifo.add(0, item);
                }
                else
                {
                    lifo.remove(getResources().getInteger(R.integer.user_hashtag_memory_size) - 1);
                    lifo.add(0, item);
                }
            }
            lifo.trimToSize();
        }

        public void writeHashtagStackToStorage()
        {
            new HashtagStackWorker(true, new ArrayList<String>(lifo)).execute();
        }


        /**
         * Loads the stored user hashtags in the background into this stack
         * and fills the adapter with them.
         */
        public void getHashtagStackFromStorage()
        {
            new HashtagStackWorker(false, lifo).execute();
        }
    }

    public interface OnHashtagInsertInterface
    {
        public void dispatchHashtag(String hashtag);
    }

    private class OnCancelButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Cancel closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }
}
