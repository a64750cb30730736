/*
 * Shows an HTML page, passed as the intent extra "page", in a WebView that is built in code and
 * placed in a FrameLayout. Followed links load inside the same WebView. As soon as a page starts
 * loading whose URL contains "api/twitterCallback", the activity finishes. Leaving with the back
 * button stores the Twitter-connected preference as false. onDestroy sets RESULT_CANCELED,
 * detaches the WebView and destroys it.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.cyreno.android.libs.clientbackend.core.backend.UserManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;

/**
 * Shows a Twitter login Dialog and sets by no confirmation the connect Preference to false
 */
public class WebViewLoginActivity extends CFActivity {

    private WebView mWebView;
    private FrameLayout mWebViewContainer;
    private String htmlPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.webview);

        mWebView = new WebView(getApplicationContext());
        mWebViewContainer = (FrameLayout) findViewById(R.id.webView);

        //Make sure that no Username and Password will be stored in this WebClient
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setSavePassword(false);
        mWebViewContainer.addView(mWebView);

        htmlPage = (String)getIntent().getExtras().get("page");
        // The page is inline markup, not a URL, so there is no base URL or history URL; it is read
        // as UTF-8.
        mWebView.loadDataWithBaseURL(null, htmlPage, "text/html", "UTF-8", null);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_webview_login_activity, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.setResult(RESULT_CANCELED);

        // The WebView is removed from its container before destroy() is called on it.
        mWebViewContainer.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called for every back press, after super has started finishing the activity; the value
        // is stored through the bound service.
        mBoundService.putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, false);
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Every link is loaded in this WebView; returning true tells the WebView the load was
             // already handled here.
             view.loadUrl(url);
             return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Checked when loading starts, so the callback page need not finish loading before the
            // activity closes.
            if (url.contains("api/twitterCallback"))
                WebViewLoginActivity.this.finish();
        }
    }
}
