/*
 * Inflates the publisher detail header into a vertical layout and binds a CFPublisherModel to it.
 * It shows the image, name and category text, plus a more button that opens the publisher
 * description activity for that model. Image, name and category are each set only when their value
 * is present; otherwise the view keeps what it already shows.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.quaneza.R;
import de.quaneza.ui.activities.VSPublisherDescriptionActivity;
import de.quaneza.ui.fragments.VSHelper;

public class PublisherHeaderInfoView extends LinearLayout {

    private ImageView ivPublisher;
    private TextView tvPublisherTitle;
    private TextView tvPublisherCategory;
    private View btnMore;
    private ImageLoader bitmapLoader;

    public PublisherHeaderInfoView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        inflate(getContext(), R.layout.include_publisher_detail_header_info, this);

        ivPublisher = (ImageView) findViewById(R.id.iv_publisher);
        tvPublisherTitle = (TextView) findViewById(R.id.tv_publisher_title);
        tvPublisherCategory = (TextView) findViewById(R.id.tv_publisher_category);
        btnMore = findViewById(R.id.btn_more);
        bitmapLoader = ImageLoader.getInstance();
    }

    public void fillView(final CFPublisherModel publisherModel) {

        final CFPublisher publisher = publisherModel.getData();

        // Both null and empty URLs skip the loader, so no request goes out for a missing image.
        if (publisher.getImage_url() != null && publisher.getImage_url().length() > 0) {
            bitmapLoader.displayImage(publisher.getImage_url(), ivPublisher);
        }
        if (publisher.getName() != null) {
            tvPublisherTitle.setText(publisher.getName());
        }

        if (publisher.getCategory() != null) {
            // VSHelper.getCategoryResId returns a String here, which is set directly as the text.
            String stringRes = VSHelper.getCategoryResId(publisher, getContext());
            tvPublisherCategory.setText(stringRes);
        }

        // The listener captures the model passed to this call; rebinding replaces it.
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(VSPublisherDescriptionActivity.getStartIntent(getContext(), publisherModel));
            }
        });
    }

}
