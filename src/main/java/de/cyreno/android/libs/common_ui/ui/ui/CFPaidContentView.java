/*
 * Renders one CFPaidContent item: its title, its description, a label shown only for the
 * "classifieds" type, and one CFLinkElementView row per link. Each row gets a LinkClickListener.
 * On a tap it opens the web view activity resolved through CFIntentHelper, passing the link URL in
 * a "params" bundle. The one-argument makeViewWithData only stores the content and updates no
 * views.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.clientbackend.core.data.CFPaidContentLink;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;

/**
 * The CFPaidContentView shows the paid content with its links
 */
public class CFPaidContentView extends RelativeLayout {

    private TextView mHeadlineView;
    private TextView mTextBodyView;
    private TextView mClassifiedLabel;
    private ViewGroup mLinkContainer;
    private CFPaidContent mPaidContent;
    private ImageLoader bitmapLoader;

    public CFPaidContentView(Context context) {
        super(context);
        initView(null);
    }

    public CFPaidContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public CFPaidContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // An empty placeholder holds the field until makeViewWithData replaces it.
        mPaidContent = new CFPaidContent();
        bitmapLoader = ImageLoader.getInstance();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_component_paid_content, this, true);
        mHeadlineView = (TextView) findViewById(R.id.headline);
        mTextBodyView = (TextView) findViewById(R.id.body);
        mClassifiedLabel = (TextView) findViewById(R.id.classified_label);
        mLinkContainer = (ViewGroup) findViewById(R.id.linkContainer);
    }

    public void makeViewWithData(CFPaidContent theContent, CFIntentHelper intentHelper) {
        mPaidContent = theContent;
        mHeadlineView.setText(mPaidContent.getTitle());
        mTextBodyView.setText(mPaidContent.getDescription());
        // getSantaclass must not return null, because equals is called on it.
        if (mPaidContent.getSantaclass().equals("classifieds")) {
            mClassifiedLabel.setVisibility(View.VISIBLE);
        } else {
            mClassifiedLabel.setVisibility(View.GONE);
        }
        // Rows are appended without clearing mLinkContainer, so a second call adds a second set of
        // link rows.
        for (CFPaidContentLink aLink : theContent.getLinks()) {
            CFLinkElementView aLinkView = new CFLinkElementView(getContext());
            aLinkView.getLinkText().setText(aLink.getTitle());
            aLinkView.setOnClickListener(new LinkClickListener(aLink.getUrl(), intentHelper));
            // The logo loads only when its URL is non-empty; otherwise the icon from the row's
            // layout remains.
            aLinkView.displayLinkIcon(aLink.getLogo_url(), bitmapLoader);
            // Each row fills the container's width and wraps its content height.
            mLinkContainer.addView(aLinkView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void makeViewWithData(CFPaidContent theContent) {
        mPaidContent = theContent;
    }

    /**
     * As an inner class it uses the outer view's Context both to build the intent and to start the
     * activity.
     */
    private class LinkClickListener implements OnClickListener {


        private String url;
        private CFIntentHelper intentHelper;

        public LinkClickListener(String url, CFIntentHelper intentHelper) {
            this.url = url;
            this.intentHelper = intentHelper;
        }

        @Override
        public void onClick(View view) {
            // The helper turns the web view activity identifier into an Intent for this context.
            Intent cyrenoWebView = intentHelper.getIntent(intentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), getContext());
            Bundle feedParams = new Bundle();
            feedParams.putString("url", url);
            // The target activity receives these two values inside the bundle stored under the
            // "params" extra.
            feedParams.putBoolean("showControls", true);
            cyrenoWebView.putExtra("params", feedParams);
            getContext().startActivity(cyrenoWebView);
        }
    }
}
