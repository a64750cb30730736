/*
 * Lists a user's comments with author avatar and screen name, the text, a relative comment time
 * and the title of the show it belongs to. Entries are either plain comments or ratings that carry
 * a comment. getView unwraps both to a CFComment and a CFShow and binds them through a holder
 * cached in the view tag. addAll appends entries and notifies the list.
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
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.AbstractCFShowReferencingAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentRatingShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

/**
 * Adapter which is used for user comment and ratings in user profile
 */
public class UserProfileCommentsAndRatingsAdapter extends ArrayAdapter<AbstractCFShowReferencingAdapter> {

    private int mCellView;
    private ImageLoader imageLoader;

    public UserProfileCommentsAndRatingsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.mCellView = textViewResourceId;
        this.imageLoader = ImageLoader.getInstance();
    }


    /**
     * The list must not be null; entries are appended after any already held.
     */
    public void addAll(List<? extends AbstractCFShowReferencingAdapter> comments) {

        for (AbstractCFShowReferencingAdapter comment : comments) {
            this.add(comment);
        }
        notifyDataSetChanged();
    }

    /**
     * Get suitable View for display data in ListView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractCFShowReferencingAdapter entry = getItem(position);

        View workingView = null;

        // A new cell is inflated from the constructor's layout only when no view is recycled.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(mCellView, parent, false);
        } else {
            workingView = convertView;
        }

        ViewHolder viewHolder = getViewHolder(workingView);

        CFComment comment = null;
        CFShow show = null;
        // Any entry that is not a CFCommentShowAdapter is cast to CFCommentRatingShowAdapter, so
        // the list must hold only these two kinds or the cast throws.
        if (entry instanceof CFCommentShowAdapter) {
            CFCommentShowAdapter commentAdapter = (CFCommentShowAdapter) entry;
            comment = commentAdapter.getModel().getData();
            show = commentAdapter.getReferencedModel().getData();
        }
        else {
            CFCommentRatingShowAdapter ratingAdapter = (CFCommentRatingShowAdapter) entry;
            // A rating's comment is taken from its comment dump. Like a plain comment, it must be
            // non-null, since its user and text are read next.
            comment = ratingAdapter.getModel().getData().getComment_dump();
            show = ratingAdapter.getReferencedModel().getData();
        }

        // The comment's user must not be null; its image and screen name fill the avatar and name.
        imageLoader.displayImage(comment.getUser().getImage(), viewHolder.avatarView);
        viewHolder.userName.setText(comment.getUser().getUser_screen_name());
        viewHolder.commentText.setText(comment.getText());
        // DateHelper.calculateCommentTypeDates turns the creation time into display text.
        viewHolder.commentTime.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));

        // if show exists, show its title
        if (show != null) {
            viewHolder.showTitle.setText(show.getTitle());
        }
        else {
            // The title is cleared so a reused cell does not show the previous entry's show.
            viewHolder.showTitle.setText("");
        }

        return workingView;
    }

    private UserProfileCommentsAndRatingsAdapter.ViewHolder getViewHolder(View pWorkingView) {
        Object tag = pWorkingView.getTag();
        UserProfileCommentsAndRatingsAdapter.ViewHolder viewHolder;
        // Child views are looked up once per cell and kept in the tag, and later binds reuse the
        // cached holder.
        if (tag == null || !(tag instanceof UserProfileCommentsAndRatingsAdapter.ViewHolder)) {
            viewHolder = new UserProfileCommentsAndRatingsAdapter.ViewHolder();
            viewHolder.userName = (TextView) pWorkingView.findViewById(R.id.userName);
            viewHolder.avatarView = (ImageView) pWorkingView.findViewById(R.id.avatar);
            viewHolder.commentTime = (TextView) pWorkingView.findViewById(R.id.commentTime);
            viewHolder.commentText = (TextView) pWorkingView.findViewById(R.id.commentText);
            viewHolder.showTitle = (TextView) pWorkingView.findViewById(R.id.showTitle);
            pWorkingView.setTag(viewHolder);
        } else {
            viewHolder = (UserProfileCommentsAndRatingsAdapter.ViewHolder) tag;
        }

        return viewHolder;
    }

    private static class ViewHolder {

        public TextView userName;
        public TextView commentTime;
        public TextView commentText;
        public TextView showTitle;
        public ImageView avatarView;
    }

}
