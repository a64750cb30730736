/*
 * Runs a two-tab search, for shows and for people, and sends each query to both result fragments.
 * Typing feeds afterTextChanged, which posts a delayed request to the inner AutoSearchHandler.
 * Enter cancels pending requests and searches at once, and pausing cancels them too. executeSearch
 * is the one place a query is checked against the three-character minimum and sent, and it relies
 * on onAttachFragment having stored both fragments. The current tab and the last executed query
 * survive recreation through the saved state bundle.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;
import de.cyreno.android.libs.common_ui.ui.ui.TabsNaviAdapter;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.SearchPersonResultFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.SearchShowResultFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnCurrentTabHostListener;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.SearchInterface;

public class SearchActivity extends CFActivity implements OnCurrentTabHostListener, TextWatcher {

    /**
     * Queries shorter than this are rejected with a toast in executeSearch and are never scheduled
     * by afterTextChanged.
     */
    private static final int MINIMUM_SEARCH_CHARS = 3;
    /**
     * Delay in milliseconds between the last qualifying keystroke and the automatic search.
     */
    private static final int AUTO_SEARCH_DELAY = 1000;

    private TabHost mTabHost;
    private AutoSearchHandler autoSearch;
    private EditText searchText;
    /**
     * Last query actually sent to the fragments, not the current field text; onSaveInstanceState
     * stores this value.
     */
    private String searchString;
    private SearchInterface showFr;
    private SearchInterface userFr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page_activity);

        autoSearch = new AutoSearchHandler();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        searchText = (EditText) findViewById(R.id.searchField);
        CFActionButton cancelButton = (CFActionButton) findViewById(R.id.cancelSearch);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        ViewPager mViewPager = (ViewPager) findViewById(R.id.search_pager);
        TabsNaviAdapter mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);
        mTabsNaviAdapter.setTabDivider(R.drawable.cf_list_divider_holo_dark);

        if (savedInstanceState != null) {
            //restore last search
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            searchString = savedInstanceState.getString("needle");
            // The text listener is attached only later in onCreate, so restoring the text here
            // schedules no automatic search.
            searchText.setText(searchString);
        }

        //add fragments
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(SearchViewTypes.SHOW.toString()), getString(R.string.searchShow), SearchShowResultFragment.class, null);
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(SearchViewTypes.PERSON.toString()), getString(R.string.searchPeople), SearchPersonResultFragment.class, null);


        getSupportActionBar().setTitle(getString(R.string.search));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchText.addTextChangedListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);

        boolean keyHandled = false;

        // Enter skips the delay: bumping the search id first makes any runnable already posted
        // stale, so the same query does not run again when the delay expires.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            autoSearch.cancelPendingRequests();
            String needle = searchText.getEditableText().toString();
            executeSearch(needle);
            keyHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyHandled;
    }

    private void executeSearch(String needle) {
        // For example, "ab" shows the length toast and leaves searchString unchanged, while "abc"
        // is stored and sent to both fragments.
        if (needle.length() < MINIMUM_SEARCH_CHARS) {
            Toast.makeText(this, getString(R.string.error_search_needle_length), Toast.LENGTH_SHORT).show();
        } else {
            searchString = needle;
            userFr.search(needle);
            showFr.search(needle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag());
        outState.putString("needle", searchString);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

         CFTrackingHub.logPageView(this, R.array.open_search, null);
    }

    @Override
    public void onPause() {
        // Bumping the id before pausing means runnables that fire while the activity is in the
        // background do nothing.
        autoSearch.cancelPendingRequests();
        super.onPause();

    }

    //from interface OnCurrentTabHostListener
    @Override
    public boolean isTabVisibleToUser(String tabName) {
        String curTab = mTabHost.getCurrentTabTag();
        // Tab tags are the SearchViewTypes names given in onCreate, so a match means the tag
        // equals "SHOW" or "PERSON".
        return curTab.equals(tabName);
    }

    //******** interface TextWatcher begin ***********************************************************

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final String needle = s.toString();

        if (needle.length() >= MINIMUM_SEARCH_CHARS) {
            autoSearch.requestSearch(needle);
        }
    }

    //******** interface TextWatcher end *************************************************************

    //******** AutoSearchHandler begin ***************************************************************

    private class AutoSearchHandler extends Handler {

        /**
         * Debounces searches with a generation counter: every request or cancel increments it, and
         * a posted runnable searches only if its id is still the newest. For example, typing "abc"
         * posts id 1, and typing "abcd" within a second posts id 2. When id 1 fires it sees 2 and
         * does nothing, and id 2 then searches "abcd".
         */
        private int currentSearchId;

        public AutoSearchHandler() {
            currentSearchId = 0;
        }

        public void requestSearch(String needle) {
            // The handler is created in onCreate on the main thread, so the runnable is delivered
            // on that thread's looper after the delay.
            postDelayed(new AutoSearchRunnable(needle, ++currentSearchId), AUTO_SEARCH_DELAY);
        }

        public void cancelPendingRequests() {
            // Nothing is removed from the queue; incrementing the id makes every runnable already
            // posted carry an old id.
            ++currentSearchId;
        }

        private class AutoSearchRunnable implements Runnable {

            private final String needle;
            private final int searchId;

            public AutoSearchRunnable(String needle, int searchId) {
                this.needle = needle;
                this.searchId = searchId;
            }

            @Override
            public void run() {
                if (searchId == currentSearchId) {
                    // Because the handler already runs on the main thread, runOnUiThread executes
                    // the search right away there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            executeSearch(needle);
                        }
                    });
                }
            }
        }
    }
    //******** AutoSearchHandler end *****************************************************************

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SearchPersonResultFragment) {
            // Fragments report here when they are attached, including ones restored after
            // recreation; executeSearch calls both references.
            userFr = (SearchInterface) fragment;
        } else if (fragment instanceof SearchShowResultFragment) {
            showFr = (SearchInterface) fragment;
        }
    }

    /**
     * The enum names serve as the tab tags that onSaveInstanceState stores and isTabVisibleToUser
     * compares.
     */
    public enum SearchViewTypes { PERSON, SHOW }


}
