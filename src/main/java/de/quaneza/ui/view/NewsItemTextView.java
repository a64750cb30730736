/*
 * Shows one news entry as a list row: the constructor inflates a layout and finds its child views,
 * and fillView binds a CFNewsModel to them. The header gets a color and an icon looked up by name
 * from the news type, plus the publish date. Title and body text appear only when their feature
 * bits are set. Subclasses swap the layout through getLayoutId, find extra views in setupView and
 * extend fillView, reading typeColor after this class sets it.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;
import de.quaneza.R;
import de.quaneza.ui.activities.VSWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewsItemTextView extends FrameLayout {

    /**
     * Joda formatters are immutable, so one static instance serves every row.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("dd MMM YYYY");

    protected LinkifiedTextView text;
    protected TextView title;

    protected View header;
    protected TextView headerTime;
    protected ImageView headerIcon;
    private final String packageName;
    protected ImageLoader imageLoader;
    private List<LinkifiedTextView.LinkifyItemTypes> linkifyItemTypes;
    protected int typeColor;

    public NewsItemTextView(Context context) {
        super(context);
        this.packageName = context.getPackageName();
        this.imageLoader = ImageLoader.getInstance();

        linkifyItemTypes = new ArrayList<>();

        linkifyItemTypes.add(LinkifiedTextView.LinkifyItemTypes.HYPERLINKS);

        // Runs from the constructor, so subclass overrides of setupView and getLayoutId execute
        // before the subclass constructor body and its field initializers.
        setupView();

    }

    protected void setupView() {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), getLayoutId(), this);
        text = (LinkifiedTextView) findViewById(R.id.text);
        title = (TextView) findViewById(R.id.title);
        header = findViewById(R.id.header_container);
        headerTime = (TextView) findViewById(R.id.header_time);
        headerIcon = (ImageView) findViewById(R.id.header_icon);
    }

    protected int getLayoutId() {
        return R.layout.news_item_text;
    }

    public void fillView(CFNewsModel newsModel) {

        CFNewsModel.ContentAdapter contentAdapter = newsModel.getContentAdapter();

        // set header
        Resources resources = getResources();
        String type = newsModel.getData().getNews_type();

        // set different header colors
        int colorId = resources.getIdentifier("news_header_" + type, "color", packageName);
        if (colorId == 0) {
            colorId = R.color.app_color;
        }
        // The color is stored in typeColor so subclasses can reuse it after this method returns.
        header.setBackgroundColor(typeColor = resources.getColor(colorId));

        // set different header icons
        int drawableId = resources.getIdentifier("news_header_icon_" + type, "drawable", packageName);
        if (drawableId != 0) {
            headerIcon.setImageDrawable(resources.getDrawable(drawableId));
        }else{
            // Cleared so a reused row does not keep the icon of an earlier type.
            headerIcon.setImageDrawable(null);
        }

        // header time
        headerTime.setText(DATE_FORMAT.print(contentAdapter.getPublishDate()));

        // findViewById returns null when the inflated layout has no title, so the title is bound
        // only when present; feature bit 1 (value 2) shows it.
        if (title != null) {
            if (newsModel.hasFeature(1 << 1)) {
                title.setText(contentAdapter.getTitle());
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
        }

        // Feature bit 0 (value 1) gates the body text. Without it the text is hidden.
        if (newsModel.hasFeature(1)) {
            text.setVisibility(View.VISIBLE);
            text.linkifyText(contentAdapter.getText(), linkifyItemTypes);
            text.setOnLikifiedTextClickListener(new LinkifiedTextClickListener() {
                @Override
                public void onLikifiedTextClick(View v, String link) {
                    getContext().startActivity(VSWebViewActivity.getStartIntent(getContext(), link));
                }
            });
        } else {
            text.setVisibility(View.GONE);
        }
    }
}
