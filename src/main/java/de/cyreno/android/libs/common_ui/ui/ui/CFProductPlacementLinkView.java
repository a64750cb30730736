/*
 * Inflates the product placement link layout and exposes its title and price TextViews for callers
 * to fill. It keeps no data of its own.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;

public class CFProductPlacementLinkView extends RelativeLayout {

    private TextView linkText;
    private TextView priceText;

    public CFProductPlacementLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CFProductPlacementLinkView(Context context) {
        super(context);
        initView(null);
    }

    /**
     * Both lookups read from the layout inflated just before, so both views exist only after that
     * layout has been attached.
     */
    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_component_product_placement_link, this, true);
        linkText = (TextView)findViewById(R.id.title);
        priceText = (TextView)findViewById(R.id.price);
    }

    public TextView getLinkText() {
        return linkText;
    }

    /**
     * Swaps only the stored reference; the inflated title view stays in the hierarchy and on
     * screen.
     */
    public void setLinkText(TextView linkText) {
        this.linkText = linkText;
    }

    /**
     * There is no matching setter, so callers change the price only through this view's text.
     */
    public TextView getPriceText() {
        return priceText;
    }
}
