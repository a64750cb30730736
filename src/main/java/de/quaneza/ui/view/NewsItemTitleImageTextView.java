/*
 * Same setup and binding as the image news item, only inflating the title-image-text layout
 * instead.
 */
package de.quaneza.ui.view;

import android.content.Context;

import de.quaneza.R;

public class NewsItemTitleImageTextView extends NewsItemImageView {

    public NewsItemTitleImageTextView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_item_title_image_text;
    }

}
