/*
 * Lists a user's check-ins and ratings of shows, each entry wrapping a comment or a rating
 * together with the show it refers to. addAll appends entries and notifies. getView inflates the
 * constructor's layout when no view is recycled and fetches the cached holder. It then sets the
 * time from the comment's creation time or the rating's timestamp, and the rating bar level for
 * ratings. The show's image and title are filled last and cleared when the show is null.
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
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.data.CFShowRating;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.AbstractCFShowReferencingAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFShowRatingShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

/**
 * Adapter which is used for user profile watched shows section
 */
public class UserProfileCheckinsAndRatingsAdapter extends ArrayAdapter<AbstractCFShowReferencingAdapter> {

    private ImageLoader imageLoader;
    /**
     * The layout resource inflated for each new cell, taken from the constructor argument.
     */
    private int mCellView;
    private Context context;

    public UserProfileCheckinsAndRatingsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        mCellView = textViewResourceId;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The list must not be null; all entries are appended at the end.
     */
    public void addAll(List<? extends AbstractCFShowReferencingAdapter> comments) {

        for (AbstractCFShowReferencingAdapter comment : comments) {
            add(comment);
        }
        notifyDataSetChanged();
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each entry's referenced model must be a CFShowModel, since it is cast to one before any
        // type check.
        AbstractCFShowReferencingAdapter entry = getItem(position);

        View workingView = null;

        // A recycled view is reused as is, and its holder tag spares the child lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(mCellView, parent, false);
        } else {
            workingView = convertView;
        }

        ViewHolder viewHolder = getViewHolder(workingView);

        // get correct CFShowModel to get the correct image and title for show
        CFShow show = ((CFShowModel) entry.getReferencedModel()).getData();

        // For a comment, the time text is the localised prefix, a space and the formatted creation
        // time. It is set only when the show exists.
        if (entry instanceof CFCommentShowAdapter) {
            final CFComment comment = ((CFCommentShowAdapter) entry).getModel().getData();
            if (show != null) {
                String commentsText = context.getString(R.string.user_profile_watched_shows_time_prefix) + " " + DateHelper.dateHelperUserProfileShowTimestamp(context, comment.getCreated_at());
                viewHolder.timeView.setText(commentsText);
            }
        }
        else if (entry instanceof CFShowRatingShowAdapter) {
            // For a rating, the time text is the formatted timestamp alone, and the rating mark
            // becomes the image level of the rating bar.
            CFShowRating rating = ((CFShowRatingShowAdapter) entry).getModel().getData();
            if (show != null) {
                viewHolder.timeView.setText(DateHelper.dateHelperUserProfileShowTimestamp(context, rating.getTimestamp()));
                viewHolder.ratingBar.setImageLevel(rating.getMark());
            }
        }

        // With a null show, the image, title and time are cleared on this bind.
        if (show != null) {
            // Loading on each bind replaces any image left by a reused cell.
            imageLoader.displayImage(show.getImage(), viewHolder.showImage);
            viewHolder.showTitle.setText(show.getTitle());
        } else {
            imageLoader.displayImage(null, viewHolder.showImage);
            viewHolder.showTitle.setText("");
            viewHolder.timeView.setText("");
        }

        return workingView;
    }

    private ViewHolder getViewHolder(View pWorkingView) {
        Object tag = pWorkingView.getTag();
        ViewHolder viewHolder;
        // Child views are looked up only when the view has no ViewHolder tag yet; after that the
        // cached holder is returned.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.showImage = (ImageView) pWorkingView.findViewById(R.id.user_profile_show_image);
            viewHolder.showTitle = (TextView) pWorkingView.findViewById(R.id.user_profile_show_title);
            viewHolder.timeView = (TextView) pWorkingView.findViewById(R.id.user_profile_entry_time);
            viewHolder.ratingBar = (ImageView) pWorkingView.findViewById(R.id.rating_bar);
            pWorkingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private static class ViewHolder {

        public ImageView showImage;
        public TextView showTitle;
        public TextView timeView;
        public ImageView ratingBar;
    }

}
