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
import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

public class TwitterCommentsAdapter extends ArrayAdapter<CFTwitterComment> {

    private static final String TAG = CommentsStreamAdapter.class.getSimpleName();
    private final int singleCommentItemLayoutResource;
    private Context context;
    protected ImageLoader imageLoader;

    /**
     * The same resource id is passed to the superclass and is also the row layout inflated in
     * getWorkingView.
     */
    public TwitterCommentsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.singleCommentItemLayoutResource = textViewResourceId;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Saves all items in the adapter and notifies the adapter, that the data have changed
     *
     * @param comments
     */
    public void addAll(List<CFTwitterComment> comments) {
        for (CFTwitterComment comment : comments) {
            add(comment);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);

        ViewHolder viewHolder = getViewHolder(workingView);

        CFTwitterComment entry = getItem(position);
        viewHolder.messageView.setText(entry.getText());
        viewHolder.nameView.setText(entry.getFrom_user_name());
        // The avatar's own tag holds the image URL. The holder lives in the row view's tag, so the
        // two do not collide.
        viewHolder.avatarView.setTag(entry.getProfile_image_url());
        imageLoader.displayImage(entry.getProfile_image_url(), viewHolder.avatarView);
        viewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(entry.getCreated_at()));
        // Set visible on every bind, whatever a recycled row showed before.
        viewHolder.twView.setVisibility(View.VISIBLE);
        // The keyed tag stores the comment id without replacing the holder in the untyped tag. The
        // key has to be a resource id for setTag(int, Object) to accept it.
        workingView.setTag(R.string.commentId, entry.getId_str());
        return workingView;
    }

    /**
     * Return a working view. Inflate a new view, if the convert view does not exist
     *
     * @param convertView
     * @return
     */
    private View getWorkingView(View convertView) {
        View workingView = convertView;
        if (workingView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the row root's layout_* attributes are not resolved against a
            // parent.
            workingView = inflater.inflate(singleCommentItemLayoutResource, null);
        }
        return workingView;
    }

    /**
     * Return a ViewHolder to the View with all containing ids.
     * The ViewHolder hold all views, avoid the call of findViewById()  for each
     * item in listView.Stores each of the component views inside the tag field of the Layout,
     * so you can immediately access them without the need to look them up repeatedly
     *
     * @param workingView
     * @return
     */
    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;
        // The holder is built once per row view and then read back from the tag on reuse.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.messageView = (TextView) workingView.findViewById(R.id.commentText);
            viewHolder.avatarView = (ImageView) workingView.findViewById(R.id.avatar);
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.name);
            viewHolder.timeView = (TextView) workingView.findViewById(R.id.commentTime);
            viewHolder.twView = (ImageView) workingView.findViewById(R.id.tw);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private static class ViewHolder {
        public TextView messageView, nameView, timeView;
        public ImageView avatarView, twView;
    }

}
