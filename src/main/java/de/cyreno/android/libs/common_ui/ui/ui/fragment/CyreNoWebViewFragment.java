/*
 * Shows a web page in a WebView built in code and placed in a FrameLayout holder, with back,
 * forward, reload and close buttons. The start address and display flags come from saved state or
 * arguments and are saved again when the instance state is saved. Each new view gets a fresh
 * WebView that loads the start address. CFWebViewClient keeps http and www links inside the view,
 * hands other schemes to an external activity, and refreshes the heading and button states when a
 * page finishes.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;

import java.util.Locale;

public class CyreNoWebViewFragment extends CFFragment implements View.OnClickListener {

    private WebView         mWebView;
    private TextView        mWebviewTitle;
    private String          mUrl = "http://google.com";
    private FrameLayout mWebViewHolder;
    private CFActionButton mBackBtn;
    private CFActionButton mForwardBtn;
    private CFActionButton mReloadBtn;
    private Boolean mIsDisguised;
    private Boolean mShowUrlField;
    private Boolean mShowControls;
    private CFActionButton mCloseBtn;
    private static final String TAG = CyreNoWebViewFragment.class.getSimpleName();
    private Boolean             mZoomedIn;

    /**
     * Sets only the url, so the flags read from these arguments in onCreate come out false:
     * controls hidden, overview mode on, default user agent.
     */
    public static CyreNoWebViewFragment newInstanse(String url)
    {
        CyreNoWebViewFragment fragement = new CyreNoWebViewFragment();
        Bundle data = new Bundle();
        data.putString("url", url);
        fragement.setArguments(data);
        return fragement;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", mUrl);
        outState.putBoolean("isDisguised", mIsDisguised);
        outState.putBoolean("showUrlField", mShowUrlField);
        outState.putBoolean("showControls", mShowControls);
        outState.putBoolean("zoomedIn", mZoomedIn);

        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            mUrl = savedInstanceState.getString("url");
            mShowUrlField = savedInstanceState.getBoolean("showUrlField");
            mIsDisguised = savedInstanceState.getBoolean("isDisguised");
            mShowControls = savedInstanceState.getBoolean("showControls");
            mZoomedIn = savedInstanceState.getBoolean("zoomedIn");
        }
        else
        {
            // Without arguments the defaults are the field's initial address, controls shown and
            // zoomed in; a missing flag key in present arguments reads as false.
            mUrl = (getArguments() != null) ? getArguments().getString("url") : "http://google.com";
            mIsDisguised = (getArguments() != null) ? getArguments().getBoolean("isDisguised") : false;
            mShowUrlField = (getArguments() != null) ? getArguments().getBoolean("showUrlField") : false;
            mShowControls = (getArguments() != null) ? getArguments().getBoolean("showControls") : true;
            mZoomedIn = (getArguments() != null) ? getArguments().getBoolean("zoomedIn") : true;
        }

        // A bare www address gets a scheme prepended so loadUrl treats it as a web address.
        if(mUrl.toLowerCase().startsWith("www"))
            mUrl = "http://" + mUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the fragment instance outlives its view, the previous WebView is detached from the
        // old holder and destroyed before a new one is made, so only one exists at a time.
        if(mWebView != null)
        {
            mWebViewHolder.removeAllViews();
            mWebView.destroy();
        }
        View v = inflater.inflate(R.layout.cyreno_webview, container, false);
        mWebViewHolder = (FrameLayout) v.findViewById(R.id.cfwebView);
        mWebviewTitle = (TextView) v.findViewById(R.id.webview_heading);
        // The new WebView loads mUrl, the start address, because navigation never updates that
        // field; a rebuilt view therefore starts over from it.
        mWebView = new WebView(getActivity());
        //noinspection deprecation
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebViewClient(new CFWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Not zoomed in means fitting the page to the screen width via overview mode and a wide
        // viewport.
        if(!mZoomedIn)
        {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebViewHolder.addView(mWebView);

        // Disguised mode swaps in a fixed mobile browser user agent before the first load.
        if(mIsDisguised)
            mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        mWebView.loadUrl(mUrl);

        mBackBtn = (CFActionButton) v.findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mForwardBtn = (CFActionButton) v.findViewById(R.id.forward);
        mForwardBtn.setOnClickListener(this);
        mReloadBtn = (CFActionButton) v.findViewById(R.id.reload);
        mReloadBtn.setOnClickListener(this);
        mCloseBtn = (CFActionButton) v.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);

        // With controls off, the control row is set to GONE and takes no space in the layout.
        if(!mShowControls)
            v.findViewById(R.id.webcontrols_container).setVisibility(View.GONE);

        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void goBack()
    {
        if(mWebView.canGoBack())
            mWebView.goBack();
    }

    private void goForward()
    {
        if(mWebView.canGoForward())
            mWebView.goForward();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatch is by view id; any other id, including the holder's, does nothing.
        if(v.getId() == R.id.back)
            goBack();
        else if(v.getId() == R.id.forward)
            goForward();
        else if(v.getId() == R.id.reload)
            mWebView.reload();
        else if(v.getId() == R.id.close)
            getActivity().finish();
        else if(v.getId() == R.id.cfwebView);

    }

    private class CFWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the url itself; true is returned only after an
            // external activity has started. Matching is case-insensitive with a fixed locale, so
            // an uppercase HTTP link stays inside, while a tel: link goes out through a VIEW
            // intent. If no activity can handle it, the exception is swallowed and the WebView
            // tries the url.
            boolean handle = false;
            //check if url starts with http or www
            if(!url.toLowerCase(Locale.ENGLISH).startsWith("http") && !url.toLowerCase(Locale.ENGLISH).startsWith("www."))
            {
                try
                {
                    //opens the url to external application
                    Intent dial = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(dial);
                    handle = true;
                }
                catch (Exception e)
                {

                }
            }
            return handle;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A placeholder heading is shown until onPageFinished replaces it with the page title.
            mWebviewTitle.setText("Lade...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Back and forward are enabled only when the history allows them, matching the checks
            // in goBack and goForward.
            super.onPageFinished(mWebView, url);
            mWebviewTitle.setText(view.getTitle());
            mBackBtn.setEnabled(view.canGoBack());
            mForwardBtn.setEnabled(view.canGoForward());
        }
    }

    /**
     * The WebView is removed and destroyed when the fragment goes away, because otherwise it is
     * only replaced when a new view is built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mWebViewHolder != null)
            mWebViewHolder.removeAllViews();
        if(mWebView != null)
            mWebView.destroy();
    }
}
