package de.quaneza.ui.view;

import android.content.Context;
import android.widget.ImageView;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.quaneza.R;

public class NewsItemImageView extends NewsItemTextView {

    protected ImageView image;

    public NewsItemImageView(Context context) {
        super(context);
    }

    @Override
    protected void setupView() {
        super.setupView();
        image = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_item_text_image;
    }

    @Override
    public void fillView(CFNewsModel newsModel) {
        super.fillView(newsModel);
        // Feature bit 2 (value 4) gates the image. Without it the image view is cleared, so
        // a reused view does not keep its old picture.
        if (newsModel.hasFeature(1 << 2)) {
            imageLoader.displayImage(newsModel.getContentAdapter().getImageSource(), image);
        } else {
            imageLoader.cancelDisplayTask(image);
            image.setImageDrawable(null);
        }
    }
}
