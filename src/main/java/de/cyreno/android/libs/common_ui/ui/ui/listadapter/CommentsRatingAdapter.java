/*
 * Lists comment ratings with the rater's screen name, avatar from the shared ImageLoader, relative
 * time and an up or down indicator. Ratings whose user id equals the id given at construction get
 * view type 1 and the comment_ratings_item_my layout; the rest use the constructor's layout id.
 * getView inflates only when no recycled row is given, then takes or creates a ViewHolder in the
 * row tag and fills it.
 */
package de.cyreno.android.libs.common_ui.ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

/**
 * Adapter for the comment ratings listing
 */
public class CommentsRatingAdapter extends ArrayAdapter<CFCommentRating> {
    /**
     * Layout for other users' rows, also passed to ArrayAdapter as its resource id.
     */
    private int mSingleRatingItem;
    private int mSingleRatingItemMy = R.layout.comment_ratings_item_my;
    /**
     * Compared with each rater's id in getItemViewType; if null, no row matches and all use the
     * default layout.
     */
    private String userNumericId;

    private ImageLoader imageLoader;


    public CommentsRatingAdapter(Context context, int textViewResourceId, String userNumericId) {
        super(context, textViewResourceId);
        mSingleRatingItem = textViewResourceId;
        this.userNumericId = userNumericId;
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * Appends ratings in list order, then notifies once more; a null list throws
     * NullPointerException in the loop.
     */
    public void addAll(List<CFCommentRating> data) {
        for (CFCommentRating cmnt : data) {
            add(cmnt);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = convertView;
        CFCommentRating entry = getItem(position);
        // A non-null convertView is a recycled row: only update its contents instead of inflating a new layout.
        if (workingView == null) {
            // inflate the layout
            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With two view types, the framework only hands back a convertView of the same type,
            // so picking the layout at inflate time is enough.
            int layoutId = getItemViewType(position) == 1 ? mSingleRatingItemMy : mSingleRatingItem;
            workingView = l.inflate(layoutId, parent, false);
        }

        // well set up the ViewHolder
        ViewHolder viewHolder = getViewHolder(workingView);

        // then setup our data
        fillDataIntoView(viewHolder, entry);

        return workingView;
    }

    @Override
    public int getItemViewType(int position) {
        CFCommentRating rating = getItem(position);
        // With userNumericId "42", a rating by "42" returns 1 and one by "7" returns 0; a rating
        // with no user profile or user id throws.
        if (rating.getUserprofile().getUser_id().equals(userNumericId)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Sets every field on each call, so a recycled row never keeps the previous rating's values.
     */
    private void fillDataIntoView(ViewHolder viewHolder, CFCommentRating entry) {
        viewHolder.nameView.setText(entry.getUserprofile().getUser_screen_name());
        viewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(entry.getTimestamp()));
        imageLoader.displayImage(entry.getUserprofile().getImage(), viewHolder.avatarView);

        if (entry.isLikes()) {
            viewHolder.ratingIndicator.setImageResource(R.drawable.icon_indicator_rating_up);
        } else {
            viewHolder.ratingIndicator.setImageResource(R.drawable.icon_indicator_rating_down);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private ViewHolder getViewHolder(View workingView) {
        // The viewHolder allows us to avoid re-looking up view references
        // Since views are recycled, these references will never change
        Object tag = workingView.getTag();
        ViewHolder viewHolder;

        // Builds the holder once per inflated row; later calls on that row read it from the tag.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.ratingIndicator = (ImageView) workingView.findViewById(R.id.comment_rating_indicator);
            viewHolder.avatarView = (ImageView) workingView.findViewById(R.id.comment_rating_user_avatar);
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.comment_rating_username);
            viewHolder.timeView = (TextView) workingView.findViewById(R.id.comment_rating_created_at);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }


    /**
     * Caches one row's four child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView ratingIndicator;
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
    }
}
