/*
 * Binds a link-style news item on top of the image variant. After the inherited binding it fills
 * an optional description and tints the title with the type color. It also makes the link area
 * open the item's link in the web view activity.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.quaneza.R;
import de.quaneza.ui.activities.VSWebViewActivity;

public class NewsItemLinkView extends NewsItemImageView {

    protected View linkContainer;
    protected TextView description;
    protected String linkTarget;

    public NewsItemLinkView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_item_link;
    }

    @Override
    protected void setupView() {
        super.setupView();
        linkContainer = findViewById(R.id.link_container);
        description = (TextView) findViewById(R.id.description);
    }

    @Override
    public void fillView(CFNewsModel newsModel) {
        super.fillView(newsModel);
        // Feature bit 3 (value 8) gates the description. Without it the text is cleared.
        if (newsModel.hasFeature(1 << 3)) {
            description.setText(newsModel.getContentAdapter().getDescription());
        } else {
            description.setText("");
        }
        // Must follow super.fillView, which computes typeColor from the news type.
        title.setTextColor(typeColor);
        // Feature bit 4 (value 16) gates the link; the target is kept in a field that the listener
        // reads on click.
        if (newsModel.hasFeature(1 << 4)) {
            linkTarget = newsModel.getContentAdapter().getLink();
            linkContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(VSWebViewActivity.getStartIntent(getContext(), linkTarget));
                }
            });
        } else {
            // Clearing the listener stops a reused view from opening the previous item's link.
            linkContainer.setOnClickListener(null);
        }
    }
}
