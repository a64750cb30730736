/*
 * Shows search results that may be shows or users in one list, each as a title, subtitle and
 * image. addAllItems appends a batch and notifies the list. getView inflates a search_result_item
 * cell only when no recycled view is given. Then getViewHolder finds or creates the holder stored
 * in the view tag, and fillDataIntoView copies the entry's fields into it.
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

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.common_ui.R;

import java.util.List;

/**
 * This class provides an Adapter for search results (shows and users)
 */
public class SearchResultAdapter extends ArrayAdapter<Object> {

    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    private ImageLoader bitmapLoader;

    public SearchResultAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        bitmapLoader = ImageLoader.getInstance();
    }

    public void addAllItems(List<? extends Object> items) {
        // A null list adds nothing but still triggers the change notification.
        if ((items != null)) {
            for (Object item : items) {
                add(item);
            }
        }
        this.notifyDataSetChanged();
    }

    //Methode zum holen des Views und setzen der Inhalte
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Object entry = getItem(position);

        View workingView = convertView;

        // Only a missing convertView causes inflation; a recycled one is rebound in place.
        if (workingView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.search_result_item, parent, false);
        }

        // ViewHolder Pattern
        ViewHolder viewHolder = getViewHolder(workingView);

        // ViewHolder mit daten füllen
        fillDataIntoView(viewHolder, entry);

        return workingView;
    }

    /**
     * Hole ViewHolder
     *
     * @param workingView
     * @return viewHolder Pattern
     */
    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;
        // A view without a ViewHolder tag gets its child views looked up once and cached in the
        // tag, and later binds reuse them.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.mainResult); //title
            viewHolder.subTitleView = (TextView) workingView.findViewById(R.id.subResult);//Description
            viewHolder.imageView = (ImageView) workingView.findViewById(R.id.imagePreview);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    /**
     * Füllt viewholder
     *
     * @param viewHolder
     * @param entry
     */
    private void fillDataIntoView(ViewHolder viewHolder, Object entry) {
        // These defaults apply when the entry is neither a show nor a user, so such an entry
        // blanks the title and subtitle of a reused cell.
        String imageURL = "";
        String title = "";
        String description = "";
        // A show supplies its title and description, and a user supplies screen name and bio. Both
        // are read from getData(), which must be non-null.
        if (entry instanceof CFShowModel) {
            CFShowModel element = (CFShowModel) entry;
            imageURL = element.getData().getImage();
            title = element.getData().getTitle();
            description = element.getData().getDescription();
        } else if (entry instanceof CFUserModel) {
            CFUserModel user = (CFUserModel) entry;
            imageURL = user.getData().getImage();
            title = user.getData().getUser_screen_name();
            description = user.getData().getBio();
        }
        viewHolder.titleView.setText(title);
        viewHolder.subTitleView.setText(description);
        // The image load is requested on every bind, so a reused cell's image is replaced by the
        // current entry's.
        bitmapLoader.displayImage(imageURL, viewHolder.imageView);
    }

    /**
     * ViewHolder Pattern,
     */
    private static class ViewHolder {
        public TextView titleView, subTitleView;
        public ImageView imageView;
    }
}
