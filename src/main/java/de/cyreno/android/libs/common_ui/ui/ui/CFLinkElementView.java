/*
 * Inflates a layout holding a link text and an icon, and exposes both views for callers to fill.
 * displayLinkIcon loads the icon from a URL through the supplied image loader. A null or empty URL
 * is skipped, so whatever the layout shows stays in place.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.common_ui.R;

/**
 * The CFLinkElementView is a container view which represents a link to external content
 */
public class CFLinkElementView extends LinearLayout {

    private TextView linkText;
    private ImageView linkIcon;

    public CFLinkElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CFLinkElementView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_component_link_element, this, true);
        linkText = (TextView) findViewById(R.id.link_text);
        linkIcon = (ImageView) findViewById(R.id.link_icon);
    }

    /**
     * The loader sets the image on linkIcon itself, so the icon may appear after this call has
     * returned.
     */
    public void displayLinkIcon(String url, ImageLoader bitmapLoader) {
        if (url != null && url.length() > 0) {
            bitmapLoader.displayImage(url, linkIcon);
        }
    }


    public TextView getLinkText() {
        return linkText;
    }

    /**
     * Only the field reference changes; the view hierarchy is untouched, so the inflated TextView
     * stays on screen.
     */
    public void setLinkText(TextView linkText) {
        this.linkText = linkText;
    }

    public ImageView getLinkIcon() {
        return linkIcon;
    }

    /**
     * Later displayLinkIcon calls target the new ImageView, which is not added to this layout by
     * this setter.
     */
    public void setLinkIcon(ImageView linkIcon) {
        this.linkIcon = linkIcon;
    }
}
