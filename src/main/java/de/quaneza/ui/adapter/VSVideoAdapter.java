/*
 * Shows a list of videos, each paired with its publisher, with title, publisher name, duration,
 * date, teaser image, optional publisher image and category color. The constructor and addAllItems
 * both append items built by matching each video's publisher id against the given publishers. When
 * markFirstDifferent is set, position 0 uses its own layout and view type, so recycled views never
 * mix the two layouts. A row tap reads the bound item from the view's tag and opens the video
 * activity.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.data.CFVideo;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.quaneza.R;
import de.quaneza.VSAppIntentHelper;
import de.quaneza.ui.fragments.VSHelper;

import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class VSVideoAdapter extends ArrayAdapter<VSVideoAdapter.ViewItem> {
    /**
     * Pairs a video with the publisher whose id matches the video's publisher id; binding expects
     * that publisher to be present.
     */
    public static class ViewItem {
        CFPublisherModel publisher;
        CFVideoModel video;
    }

    /**
     * Day, month and year with two-digit day and month, separated by dots.
     */
    public static DateTimeFormatter DATE_FORMAT = DateTimeFormat
            .forPattern("dd.MM.YYYY");
    /**
     * Hours are printed only when non-zero, and then the separator after them as well; minutes and
     * seconds are always printed with two digits. So 125 seconds gives "02:05" and 3725 seconds
     * gives "1:02:05".
     */
    public static PeriodFormatter TIME_FORMAT = new PeriodFormatterBuilder()
            .appendHours().appendSeparator(":").printZeroAlways()
            .minimumPrintedDigits(2).appendMinutes().appendSeparator(":")
            .appendSeconds().toFormatter();

    private CFMainApplication mApp;
    private ImageLoader bitmapLoader;
    private LayoutInflater mInflater;
    /**
     * Decides both the view type count and which layout position 0 gets.
     */
    private boolean mMarkFirstDifferent;
    private boolean bShowUserImage;

    /**
     * markFirstDifferent: if True, first video will be rendered with a
     * different layout => 2 view types
     */
    public VSVideoAdapter(
            final List<CFVideoModel> videos,
            final List<CFPublisherModel> publishers,
            final boolean markFirstDifferent,
            final boolean showUserImage,
            final Context context) {
        super(context, 0);
        mMarkFirstDifferent = markFirstDifferent;
        bShowUserImage = showUserImage;
        mApp = (CFMainApplication) CFApplication.getAppContext();
        bitmapLoader = ImageLoader.getInstance();
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        add(videos, publishers);
    }

    /**
     * Appends one item per video, in the given order. Each video scans all publishers without
     * stopping, so if several match, the last one wins; if none matches, the item's publisher
     * stays null.
     */
    private void add(final List<CFVideoModel> videos, final List<CFPublisherModel> publishers) {
        for (CFVideoModel videoModel : videos) {
            ViewItem item = new ViewItem();
            item.video = videoModel;

            for (CFPublisherModel publisher : publishers) {
                if (publisher.getData().getId().equals(videoModel.getData().getPublisher_id())) {
                    item.publisher = publisher;
                }
            }
            add(item);
        }
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        View convertView = view;

        // reuse views
        if (convertView != null) {
            // get view holder back
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (convertView == null) {
            // Choosing the layout by position 0 agrees with getItemViewType, so a view inflated
            // here is only ever recycled for positions of the same type.
            if (i == 0 && mMarkFirstDifferent) {
                convertView = mInflater.inflate(R.layout.listitem_video_first,
                        viewGroup, false);
            } else {
                convertView = mInflater.inflate(R.layout.listitem_video,
                        viewGroup, false);
            }

            viewHolder = new ViewHolder();

            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_video_title);
            viewHolder.tvDuration = (TextView) convertView
                    .findViewById(R.id.tv_duration);
            viewHolder.tvPublisher = (TextView) convertView
                    .findViewById(R.id.tv_subtitle);
            viewHolder.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_date);

            viewHolder.ivPublisher = (ImageView) convertView
                    .findViewById(R.id.iv_publisher);
            viewHolder.ivVideo = (ImageView) convertView
                    .findViewById(R.id.iv_teaser);

            viewHolder.viewSwitcher = (ViewSwitcher) convertView
                    .findViewById(R.id.viewSwitcher);

            viewHolder.bgPublisher = convertView
                    .findViewById(R.id.bg_publisher);

            // set holder
            convertView.setTag(viewHolder);
        }

        final CFVideo videoItem = getItem(i).video.getData();
        // The item's publisher must be non-null; a video without a matching publisher in the lists
        // given would fail here.
        final CFPublisher publisherItem = getItem(i).publisher.getData();

        // The bound item is stored in the holder so the click listener can read whatever item the
        // view currently shows.
        viewHolder.viewItem = getItem(i);

        if (videoItem.getTitle() != null && viewHolder.tvTitle != null) {
            viewHolder.tvTitle.setText(videoItem.getTitle());
        } else if (viewHolder.tvTitle != null) {
            viewHolder.tvTitle.setText("");
        }

        if (publisherItem.getName() != null && viewHolder.tvPublisher != null) {
            viewHolder.tvPublisher.setText(publisherItem.getName());
        } else if (viewHolder.tvPublisher != null) {
            viewHolder.tvPublisher.setText("");
        }

        if (videoItem.getDuration() > 0 && viewHolder.tvDuration != null) {

            // The duration is taken as seconds and turned into milliseconds for Period; the text
            // is padded with one space on each side.
            String durationString = TIME_FORMAT.print(new Period(videoItem
                    .getDuration() * 1000));

            viewHolder.tvDuration.setText(" " + durationString + " ");
        } else if (viewHolder.tvDuration != null) {
            viewHolder.tvDuration.setText("");
        }

        if (videoItem.getCreated_at() != null && viewHolder.tvDate != null) {

            String dateString = DATE_FORMAT.print(videoItem.getCreated_at());
            viewHolder.tvDate.setText(dateString);
        } else if (viewHolder.tvDate != null) {
            viewHolder.tvDate.setText("");
        }

        // The teaser image is loaded only if the first image URL exists; otherwise any pending
        // load is cancelled and the image is cleared, so a recycled row does not keep another
        // video's teaser.
        if (videoItem.getImages() != null
                && videoItem.getImages().length > 0
                && videoItem.getImages()[0] != null
                && viewHolder.ivVideo != null) {
            bitmapLoader
                    .displayImage(videoItem.getImages()[0], viewHolder.ivVideo);
        } else if (viewHolder.ivVideo != null) {
            bitmapLoader.cancelDisplayTask(viewHolder.ivVideo);
            viewHolder.ivVideo.setImageDrawable(null);
        }

        if (publisherItem.getImage_url() != null &&
                viewHolder.ivPublisher != null) {
            // With a publisher image URL, showUserImage decides between loading and showing the
            // image or hiding the view; without a URL the view is only cleared and its visibility
            // is left as it was.
            if (bShowUserImage) {
                bitmapLoader.displayImage(publisherItem.getImage_url(),
                        viewHolder.ivPublisher);
                viewHolder.ivPublisher.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivPublisher.setVisibility(View.GONE);
            }
        } else if (viewHolder.ivPublisher != null) {
            bitmapLoader.cancelDisplayTask(viewHolder.ivPublisher);
            viewHolder.ivPublisher.setImageDrawable(null);
        }

        // Without a category, the default category color from resources is used, so recycled rows
        // never keep another publisher's color.
        if (publisherItem.getCategory() != null) {
            int c = VSHelper.getCategoryColor(publisherItem, getContext());
            viewHolder.bgPublisher.setBackgroundColor(c);
        } else {
            viewHolder.bgPublisher.setBackgroundColor(getContext().getResources().getColor(R.color.category_default));
        }


        // force check switcher
        if (viewHolder.viewSwitcher.getDisplayedChild() == 0) {
            // Rows here have no loading phase, so the switcher is always moved to child 1.
            viewHolder.viewSwitcher.showNext();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is read from the tapped view rather than captured, so the video
                // opened is the one currently bound to the recycled view.
                final ViewHolder holder = (ViewHolder) v.getTag();
                final VSAppIntentHelper helper = (VSAppIntentHelper) mApp.getIntentHelper();
                final Intent showIntent = helper.getIntent(helper.getVS_VIDEO_ACTIVITY(), getContext());
                CFBundleHelper.addParamBundleToIntent(showIntent, holder.viewItem.video);
                getContext().startActivity(showIntent);
            }
        });

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types only when the first row is marked; otherwise all rows share one.
        return mMarkFirstDifferent ? 2 : 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // With marking on, position 0 is type 0 and all others are type 1; with marking off, every
        // position is type 0.
        return (position == 0 || !mMarkFirstDifferent) ? 0 : 1;
    }

    /**
     * Appends to the existing items without clearing them, then refreshes the list.
     */
    public void addAllItems(final List<CFVideoModel> videoItems, final List<CFPublisherModel> publisherModels) {
        add(videoItems, publisherModels);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvDuration;
        TextView tvDate;
        TextView tvPublisher;
        ImageView ivPublisher;
        ImageView ivVideo;
        ViewSwitcher viewSwitcher;
        View bgPublisher;
        ViewItem viewItem;
    }
}
