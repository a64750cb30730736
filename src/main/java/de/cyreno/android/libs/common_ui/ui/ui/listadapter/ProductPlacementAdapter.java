/*
 * Renders paid-content placements as list cells, each with an image, title, description and a
 * container of link rows built from the placement's links. setData appends items. getView inflates
 * or reuses a cell whose holder sits in the view tag. The holder remembers the position and
 * placement id it last showed, so content is rebuilt only for a new cell or when either changes.
 * Each link row passes its URL to the shared OpenWebViewInterface callback in a Bundle.
 */
package de.cyreno.android.libs.common_ui.ui.ui.listadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.clientbackend.core.data.CFPaidContentLink;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.CFProductPlacementLinkView;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OpenWebViewInterface;

import java.util.ArrayList;

/**
 * Handles the rendering of a list of product placement entities.
 */
public class ProductPlacementAdapter extends ArrayAdapter<CFPaidContent> {
    protected LayoutInflater mInflater;
    private ImageLoader bitmapLoader;
    private OpenWebViewInterface openWebViewInterface;
    /**
     * One LayoutParams instance is shared by every link row in every cell, so a change to it
     * applies to all of them.
     */
    private LinearLayout.LayoutParams linkLayout;

    /**
     * Create a new product placement adapter.
     *
     * @param context the context to inflate layouts in
     * @param callback the callback where it will open the webview
     */
    public ProductPlacementAdapter(Context context, OpenWebViewInterface callback) {
        // Resource id 0 is passed because getView is overridden and builds its own cells, so the
        // base class never inflates from it.
        super(context, 0);
        openWebViewInterface = callback;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linkLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a 2-pixel bottom margin, which spaces consecutive link rows apart.
        linkLayout.setMargins(0,0,0,2);
        bitmapLoader = ImageLoader.getInstance();
    }

    /**
     * Sets the data to this adapter.
     *
     * @param data the data which should be set
     */
    public void setData(ArrayList<CFPaidContent> data) {
        // A null list is ignored. Items are appended, never replaced, so calling this twice keeps
        // the earlier entries.
        if (data != null) {
            for (CFPaidContent paidContent : data) {
                this.add(paidContent);
            }
        }
    }

    /**
     * Returns the view for the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CFPaidContent placement = getItem(position);
        ProductPlacementViewHolder holder = null;
        if (convertView != null) {
            holder = (ProductPlacementViewHolder) convertView.getTag();
        }
        boolean viewChanged = false;
        if (holder == null) {
            // Forces the fill below for a fresh cell. Its holder is given this position and id
            // right away, so the update check would otherwise skip it.
            viewChanged = true;
            //only if the cell does not already exist, create it
            convertView = mInflater.inflate(R.layout.product_placement_group_cell, parent, false);
            //this creates all necessary views and get them
            holder = new ProductPlacementViewHolder();
            holder.product_image = convertView.findViewById(R.id.product_image);
            holder.title = convertView.findViewById(R.id.title);
            holder.description = convertView.findViewById(R.id.description);
            holder.linkContainer = convertView.findViewById(R.id.link_container);
            holder.toggleBtn = convertView.findViewById(R.id.moreBtn);
            holder.placementId = placement.getId();
            holder.position = position;
            //initialize elements which are equal every time
            holder.toggleBtn.setText(getContext().getString(R.string.show_details_toggle_btn_label_on));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.linkContainer.getLayoutParams();
            // set margin
            layoutParams.bottomMargin = -50;
            convertView.setTag(holder);
        }
        //update elements which are changed every time (reuse)
        if (viewChanged || holder.position != position || holder.placementId != placement.getId()) {
            holder.placementId = placement.getId();
            holder.position = position;
            holder.title.setText(placement.getTitle());
            // The description must not be null, because it is trimmed before display.
            holder.description.setText(placement.getDescription().trim());
            bitmapLoader.displayImage(placement.getImage(), holder.product_image);

            // Each refresh starts with the links collapsed, whatever state the reused cell was
            // left in.
            holder.linkContainer.setVisibility(View.GONE);
            // set default state after data refresh
            holder.linkContainer.removeAllViews();
            for (CFPaidContentLink link : placement.getLinks()) {
                CFProductPlacementLinkView linkitem = new CFProductPlacementLinkView(getContext());
                linkitem.getLinkText().setText(link.getTitle());
                // A null price hides the price text with INVISIBLE, keeping its space. The exact
                // string "0.00" shows the no-price label. Any other string, e.g. "4.99", is shown
                // followed by the generic_euro string.
                if (link.getPrice() == null) {
                    linkitem.getPriceText().setVisibility(View.INVISIBLE);
                }
                else if (link.getPrice().equals("0.00")) {
                    linkitem.getPriceText().setText(getContext().getString(R.string.paid_content_no_price_label));
                    linkitem.getPriceText().setVisibility(View.VISIBLE);
                } else {
                    linkitem.getPriceText().setText(link.getPrice() + getContext().getString(R.string.generic_euro));
                    linkitem.getPriceText().setVisibility(View.VISIBLE);
                }
                // Each row gets its own listener holding that link's URL, so different rows open
                // different addresses.
                linkitem.setOnClickListener(new OnProductLinkClickListener(link.getUrl(), openWebViewInterface));
                holder.linkContainer.addView(linkitem, linkLayout);
            }
        }
        return convertView;
    }

    /**
     * this is the view holder pattern for the product placement cells
     */
    private static class ProductPlacementViewHolder {
        public ImageView product_image;
        public TextView toggleBtn;
        public TextView title, description;
        /**
         * The last bound placement id and list position, compared in getView to skip needless
         * rebuilds.
         */
        public int placementId, position;
        public LinearLayout linkContainer;
    }

    private class OnProductLinkClickListener implements View.OnClickListener {

        private String url;
        private OpenWebViewInterface webInterface;

        public OnProductLinkClickListener(String aUrl, OpenWebViewInterface webInterface) {
            url = aUrl;
            this.webInterface = webInterface;
        }

        @Override
        public void onClick(View v) {
            Bundle fragmentBundle = new Bundle();
            // The callback always receives the URL under "url" and showControls set to true.
            fragmentBundle.putString("url", url);
            fragmentBundle.putBoolean("showControls", true);
            webInterface.openWebView(fragmentBundle);
        }
    }

}
