/*
 * Shows a comment stream in four view types: other users' comments, the user's own comments (user
 * id equal to the one passed in), and two check-in types sharing one layout. getView dispatches on
 * getItemViewType to getCommentTypeView or getCheckinTypeView; each inflates only for a null
 * convertView, keeps a holder in the row tag and refills every field. addAll appends a batch or
 * prepends it in order, and getAllAsMap indexes current items by comment id. getItemViewType gives
 * check-ins TYPE_IWATCH_CI, so the TYPE_IWATCH_PC branches run only if a subclass returns that
 * type.
 */
package de.cyreno.android.libs.common_ui.ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.common_ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Adapter for comment stream listing
 */
public class CommentsStreamAdapter extends ArrayAdapter<CFComment> implements Filterable {

    /**
     * View type ids from getItemViewType; ListView needs them within 0 to getViewTypeCount() - 1,
     * here 0 to 3.
     */
    public static final int TYPE_COMMENT    = 0;
    public static final int TYPE_MY_COMMENT = 1;
    public static final int TYPE_IWATCH_CI  = 2;
    public static final int TYPE_IWATCH_PC  = 3;

    /**
     * User id whose comments get TYPE_MY_COMMENT; the constructor replaces the "0" default,
     * possibly with null, which getItemViewType checks.
     */
    protected String userNumericId = "0";

    protected LayoutInflater mInflater;
    protected ImageLoader    imageLoader;

    public CommentsStreamAdapter( Context context, int textViewResourceId, String userNumericId) {
        super(context, textViewResourceId);
        this.userNumericId = userNumericId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * Without forward, walks data from its end and inserts each item at index 0, so the batch
     * lands on top in its own order: existing [C] with data [A, B] inserts B, then A, giving [A,
     * B, C].
     */
    public void addAll(List<CFComment> data, boolean forward) {
        if (forward) {
            for (CFComment cmnt : data) {
                add(cmnt);
            }
        } else {
            final ListIterator<CFComment> listIterator = data.listIterator(data.size());
            while (listIterator.hasPrevious()) {
                insert(listIterator.previous(), 0);
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Keys each item by getId(); for a duplicate id the comment at the later position wins, since
     * put overwrites.
     */
    public HashMap<String, CFComment> getAllAsMap() {
        HashMap<String, CFComment> all = new HashMap<String, CFComment>();
        for (int i = 0; i < getCount(); i++) {
            all.put(getItem(i).getId(), getItem(i));
        }
        return all;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Both check-in types go to getCheckinTypeView, which gets the type to tell them apart.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_COMMENT:
                view = getCommentTypeView(position, convertView, parent, false);
                break;
            case TYPE_MY_COMMENT:
                view = getCommentTypeView(position, convertView, parent, true);
                break;
            case TYPE_IWATCH_CI:
                view = getCheckinTypeView(position, convertView, parent, type);
                break;
            case TYPE_IWATCH_PC:
                view = getCheckinTypeView(position, convertView, parent, type);
                break;
            default:
                view = getCommentTypeView(position, convertView, parent, false);
                break;
        }
        return view;
    }

    /**
     * Inflates the own or other comment layout; attachToRoot false leaves adding the row to the
     * ListView.
     */
    protected View getView(boolean own, ViewGroup parent) {
        return own ? mInflater.inflate(R.layout.my_commentsingle, parent, false) : mInflater.inflate(R.layout.commentsingle, parent, false);
    }

    protected View getCommentTypeView(int position, View convertView, ViewGroup parent, boolean own) {
        final CFComment comment = getItem(position);

        // The rating icon shows when up plus down votes exceed zero, e.g. 0 up and 2 down. A reply
        // is any in_reply_to_id other than "None" or "0", and a null id throws; the conversation
        // icon shows for replies or comments with replies.
        final boolean hasRating       = (comment.getDownvotes() + comment.getUpvotes() > 0);
        final boolean isAReply        = !(comment.getIn_reply_to_id().equals("None") || comment.getIn_reply_to_id().equals("0"));
        final boolean hasConversation = (isAReply || (comment.getReply_count() > 0));

        final int ratingVisibility = (hasRating) ? View.VISIBLE : View.GONE;
        final int conversationVisibility = (hasConversation) ? View.VISIBLE : View.GONE;

        CyrenoCommentViewHolder cfViewHolder;
        // Both comment layouts are read through the same ids; ids a layout lacks come back null
        // from findViewById, hence the null checks below.
        if (null == convertView) {
            convertView = getView(own, parent);
            cfViewHolder = new CyrenoCommentViewHolder();
            cfViewHolder.messageView = (TextView) convertView.findViewById(R.id.commentText);
            cfViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            cfViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            cfViewHolder.timeView = (TextView) convertView.findViewById(R.id.commentTime);
            cfViewHolder.cfView = (ImageView) convertView.findViewById(R.id.cc);
            cfViewHolder.twView = (ImageView) convertView.findViewById(R.id.tw);
            cfViewHolder.fbView = (ImageView) convertView.findViewById(R.id.fb);
            cfViewHolder.ratingsView = (ImageView) convertView.findViewById(R.id.rating);
            cfViewHolder.conversationView = (ImageView) convertView.findViewById(R.id.conversation);
            convertView.setTag(cfViewHolder);
        } else {
            // The view type matches, so the recycled view was built by the branch above and
            // carries a CyrenoCommentViewHolder.
            cfViewHolder = (CyrenoCommentViewHolder) convertView.getTag();
        }
        cfViewHolder.messageView.setText(comment.getText());
        cfViewHolder.nameView.setText(comment.getUser().getUser_screen_name());
        imageLoader.displayImage(comment.getUser().getImage(), cfViewHolder.avatarView);

        if (cfViewHolder.ratingsView != null) {
            cfViewHolder.ratingsView.setVisibility(ratingVisibility);
        }
        if (cfViewHolder.conversationView != null) {
            cfViewHolder.conversationView.setVisibility(conversationVisibility);
        }
        cfViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));

        if (cfViewHolder.cfView != null) {
            // Each badge is set to VISIBLE or GONE on every bind so a recycled row drops its
            // previous badges; cyreno and twitter also count the comment's source, while facebook
            // checks only posted_to.
            if (comment.getPosted_to().contains(CFComment.PostedTo.cyreno.name()) || comment.getSource().equals(ChatSystemType.CC)) {
                cfViewHolder.cfView.setVisibility(View.VISIBLE);
            } else {
                cfViewHolder.cfView.setVisibility(View.GONE);
            }
        }
        if (cfViewHolder.twView != null) {
            if (comment.getPosted_to().contains(CFComment.PostedTo.twitter.name()) || comment.getSource().equals(ChatSystemType.TW)) {
                cfViewHolder.twView.setVisibility(View.VISIBLE);
            } else {
                cfViewHolder.twView.setVisibility(View.GONE);
            }
        }
        if (cfViewHolder.fbView != null) {
            if (comment.getPosted_to().contains(CFComment.PostedTo.facebook.name())) {
                cfViewHolder.fbView.setVisibility(View.VISIBLE);
            } else {
                cfViewHolder.fbView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Both check-in types share one layout and holder; they differ only in how the message text is
     * cut.
     */
    protected View getCheckinTypeView(int position, View convertView, ViewGroup parent, int type) {
        final CFComment comment = getItem(position);

        CheckinViewHolder checkinViewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.comment_stream_iwatch_checkin, parent, false);
            checkinViewHolder = new CheckinViewHolder();
            checkinViewHolder.messageView = (TextView) convertView.findViewById(R.id.commentText);
            checkinViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            checkinViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            checkinViewHolder.timeView = (TextView) convertView.findViewById(R.id.commentTime);
            convertView.setTag(checkinViewHolder);
        } else {
            checkinViewHolder = (CheckinViewHolder) convertView.getTag();
        }
        if (type == TYPE_IWATCH_CI) {
            // Falls back to the username when the screen name is empty; a null screen name throws.
            String name = comment.getUser().getUser_screen_name().length() == 0 ? comment.getUser().getUsername() : comment.getUser().getUser_screen_name();
            checkinViewHolder.nameView.setText(name);
            checkinViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));
            imageLoader.displayImage(comment.getUser().getImage(), checkinViewHolder.avatarView);

            // "Watching X via @app" has "via @" at index 11, so substring(0, 10) drops the space
            // before it and a period is added: "Watching X.". A match at index 0 fails the > 0
            // test and the text stays whole.
            if (comment.getText().indexOf("via @") > 0) {
                checkinViewHolder.messageView.setText(comment.getText().substring(0, comment.getText().indexOf("via @") - 1) + ".");
            } else {
                checkinViewHolder.messageView.setText(comment.getText());
            }
        } else {
            String name = comment.getUser().getUser_screen_name().length() == 0 ? comment.getUser().getUsername() : comment.getUser().getUser_screen_name();
            checkinViewHolder.nameView.setText(name);
            checkinViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));
            imageLoader.displayImage(comment.getUser().getImage(), checkinViewHolder.avatarView);

            // Cuts from the first "http" on, e.g. "Seen it http..." becomes "Seen it " with the
            // trailing space kept; text starting with "http" stays whole.
            if (comment.getText().indexOf("http") > 0) {
                checkinViewHolder.messageView.setText(comment.getText().substring(0, comment.getText().indexOf("http")));
            } else {
                checkinViewHolder.messageView.setText(comment.getText());
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        final CFComment cmnt = getItem(position);
        final String uID = cmnt.getUser().getUser_id();
        // Check-ins take precedence over ownership, so a user's own check-in is still
        // TYPE_IWATCH_CI. With userNumericId "5", a plain comment by "5" is 1 and one by "8" is 0.
        return cmnt.isCheckin() ? TYPE_IWATCH_CI : ((userNumericId != null && userNumericId.equals(uID)) ? TYPE_MY_COMMENT : TYPE_COMMENT);
    }

    @Override
    public int getViewTypeCount() {
        // Covers type ids 0 to 3, so ListView keeps a recycle pool per type and the holder casts
        // on recycled views match.
        return 4;
    }

    /**
     * Child views of a comment row; the badge, rating and conversation fields are null when the
     * inflated layout lacks that id.
     */
    public static class CyrenoCommentViewHolder {
        public TextView  messageView;
        public TextView  timeView;
        public ImageView avatarView;
        public TextView  nameView;
        public ImageView cfView;
        public ImageView twView;
        public ImageView fbView;
        public TextView  gameTime;
        public ImageView ratingsView;
        public ImageView conversationView;
    }

    public static class CheckinViewHolder {
        public TextView  messageView;
        public TextView  timeView;
        public ImageView avatarView;
        public TextView  nameView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

}
