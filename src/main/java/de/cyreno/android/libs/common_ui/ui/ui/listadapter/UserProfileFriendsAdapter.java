/*
 * Lists a user's friends with avatar, screen name, bio and one icon for where the friend comes
 * from. addAll appends profiles and notifies. getView inflates the constructor's layout only when
 * no view is recycled and takes the holder cached in the view tag. It fills the fields, then shows
 * exactly one of three source icons.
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

import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

/**
 * Adapter which is used for user profile friends section
 */
public class UserProfileFriendsAdapter extends ArrayAdapter<CFUserProfileBasicInfo> {

    /**
     * The layout resource inflated for each new cell.
     */
    private int mCellView;
    protected ImageLoader imageLoader;

    public UserProfileFriendsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.imageLoader = ImageLoader.getInstance();
        this.mCellView = textViewResourceId;
    }


    /**
     * The list must not be null; profiles are appended after existing ones.
     */
    public void addAll(List<CFUserProfileBasicInfo> profiles) {

        for (CFUserProfileBasicInfo profileEntry : profiles) {
            this.add(profileEntry);
        }
        notifyDataSetChanged();
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The profile at this position must be non-null, since its fields are read directly.
        CFUserProfileBasicInfo entry = getItem(position);

        View workingView = null;

        // Recycled views are reused, so every field is set on each bind to overwrite the previous
        // friend's data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(mCellView, parent, false);
        } else {
            workingView = convertView;
        }

        UserProfileFriendsAdapter.ViewHolder viewHolder = getViewHolder(workingView);

        // The avatar load is issued on every bind so a reused cell does not keep another friend's
        // picture.
        imageLoader.displayImage(entry.getImage(), viewHolder.avatarView);
        viewHolder.nameView.setText(entry.getUser_screen_name());
        viewHolder.bioView.setText(entry.getBio());

        // The source must not be null. It is compared to the lower-cased enum names, "tw" and
        // "fb". Any other value shows the cyreno icon. All icons are hidden first, then only one
        // is made visible per bind.
        viewHolder.twitterIcon.setVisibility(View.GONE);
        viewHolder.facebookIcon.setVisibility(View.GONE);
        viewHolder.cyrenoIcon.setVisibility(View.GONE);
        // For example, a source of "tw" shows the tw icon and "fb" the fb icon. Because equals is
        // case sensitive, "TW" or any other string falls to the cc icon.
        if (entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
            viewHolder.twitterIcon.setVisibility(View.VISIBLE);
        } else if (entry.getSource().equals(ChatSystemType.FB.name().toLowerCase())) {
            viewHolder.facebookIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cyrenoIcon.setVisibility(View.VISIBLE);
        }

        return workingView;
    }

    private UserProfileFriendsAdapter.ViewHolder getViewHolder(View pWorkingView) {

        Object tag = pWorkingView.getTag();
        UserProfileFriendsAdapter.ViewHolder viewHolder;
        // Views are looked up only when the cell has no ViewHolder tag yet. Later binds reuse the
        // cached references, including all three icon views.
        if (tag == null || !(tag instanceof UserProfileFriendsAdapter.ViewHolder)) {
            viewHolder = new UserProfileFriendsAdapter.ViewHolder();
            viewHolder.avatarView = (ImageView) pWorkingView.findViewById(R.id.user_profile_friend_avatar);
            viewHolder.nameView = (TextView) pWorkingView.findViewById(R.id.user_profile_friend_name);
            viewHolder.cyrenoIcon = (ImageView) pWorkingView.findViewById(R.id.cc);
            viewHolder.twitterIcon = (ImageView) pWorkingView.findViewById(R.id.tw);
            viewHolder.facebookIcon = (ImageView) pWorkingView.findViewById(R.id.fb);
            viewHolder.bioView = (TextView) pWorkingView.findViewById(R.id.user_profile_friend_bio);
            pWorkingView.setTag(viewHolder);
        } else {
            viewHolder = (UserProfileFriendsAdapter.ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Holds the cell's child views so each bind skips findViewById.
     */
    private static class ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView bioView;
        public ImageView cyrenoIcon;
        public ImageView twitterIcon;
        public ImageView facebookIcon;
    }

}
