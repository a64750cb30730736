/*
 * Builds and shows a dialog listing publisher categories for the user to pick from. setPublishers
 * must be called before the dialog is shown: it fills the category list that onCreateDialog hands
 * to CatagoryAdapter, which draws each row in its category colour and marks the active one with a
 * tinted dot. A tap on row `which` reads the same list at that position and passes its id to the
 * registered listener. The list is written to the saved state so a recreated dialog can rebuild
 * its rows without setPublishers being called again.
 */
package de.quaneza.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VSCategorySelectionDialog extends DialogFragment {

    /**
     * Bundle key for saving and restoring the category list.
     */
    private static final String IS_CATEGORIES = "categories";

    private OnCategorySelectedListener onCategorySelectedListener;

    /**
     * Rows in display order. The adapter and the click handler share this list, so a click
     * position indexes straight into it.
     */
    private ArrayList<DialogCategory> categories = new ArrayList<>();

    /* "all" entry first, then one entry per distinct category, sorted by category key */
    public void setPublishers(
        Context context,
        List<CFPublisherModel> publishers,
        String currentSelection)
    {
        // A new list is made on each call, so calling again replaces the earlier entries instead
        // of adding to them.
        categories = new ArrayList<>();
        TreeMap<String, DialogCategory> categoryMap = new TreeMap<>();

        for(CFPublisherModel publisher : publishers)
        {
            CFPublisher data = publisher.getData();
            // Only the first publisher seen for each category makes an entry. For example,
            // publishers in categories news, sports and news give two map entries, and the second
            // news publisher is skipped.
            if(!categoryMap.containsKey(data.getCategory()))
            {
                categoryMap.put(
                    data.getCategory(),
                    new DialogCategory(data, context, data.getCategory().equals(currentSelection)));
            }
        }

        // This entry has an empty id, so picking it reports "". It is marked active only when
        // currentSelection is "".
        categories.add(new DialogCategory(
            context.getString(R.string.vs_category_all),
            context.getResources().getColor(R.color.main_text_color),
            "".equals(currentSelection)));
        // TreeMap values come back in ascending key order. The keys are the category ids, so [all,
        // news, sports] results from the example above.
        categories.addAll(categoryMap.values());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation, setPublishers is not called again, so the rows are read back from the
        // state saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            categories = savedInstanceState.getParcelableArrayList(IS_CATEGORIES);
        }

        return new AlertDialog.Builder(getActivity())
            .setCustomTitle(LayoutInflater.from(getActivity()).inflate(R.layout.category_selection_title, null, false))
            .setAdapter(new CatagoryAdapter(getActivity(), categories), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The selection is reported and the dialog dismissed only when a listener has
                    // been set.
                    if(onCategorySelectedListener != null) {
                        onCategorySelectedListener.onCategorySelected(categories.get(which).getId());
                        dismiss();
                    }
                }
            }).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the rows are saved. The listener is kept just in its field.
        outState.putParcelableArrayList(IS_CATEGORIES, categories);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and divider are tinted by hand only on API levels below 21.
        if (Build.VERSION.SDK_INT < 21) {
            // change dialog title color
            try {
                Resources resources = getResources();
                int color = resources.getColor(R.color.app_color);
                // getIdentifier returns 0 when the platform has no such id. The lookup then finds
                // no view, and the call on it throws. The catch below absorbs that and leaves the
                // default look.
                int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView) getDialog().getWindow().getDecorView().findViewById(alertTitleId);
                alertTitle.setTextColor(color); // change color

                int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
                View titleDivider = getDialog().getWindow().getDecorView().findViewById(titleDividerId);
                titleDivider.setBackgroundColor(color);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener) {
        this.onCategorySelectedListener = onCategorySelectedListener;
    }

    /**
     * Shows one DialogCategory per row, in the order of the list passed in.
     */
    private static class CatagoryAdapter extends ArrayAdapter<DialogCategory> {
        private final LayoutInflater inflater;
        public CatagoryAdapter(Context context, ArrayList<DialogCategory> categories) {
            // No row resource is given to the superclass because getView inflates its own layout.
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
            addAll(categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern
            final ViewHolder viewHolder;
            // Rows are recycled. A new view is inflated and its children cached in a ViewHolder
            // tag only when there is no view to reuse.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_category_selection, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DialogCategory item = getItem(position);
            viewHolder.text.setText(item.name);
            viewHolder.text.setTextColor(item.color);
            if(item.active) {
                // mutate() gives this row its own drawable state, so the colour filter does not
                // tint other users of the same drawable.
                Drawable indicator = getContext().getResources().getDrawable(R.drawable.small_circle).mutate();
                indicator.setColorFilter(item.color, PorterDuff.Mode.MULTIPLY);
                viewHolder.indicator.setImageDrawable(indicator);
            } else {
                // The image is cleared because a recycled row may still show the dot from an
                // earlier active item.
                viewHolder.indicator.setImageDrawable(null);
            }
            return convertView;
        }

        private static class ViewHolder {
            TextView text;
            ImageView indicator;
        }
    }

    public interface OnCategorySelectedListener {
        public void onCategorySelected(String id);
    }

    /**
     * Row data (id, display name, colour, active flag) that can travel in a Bundle. The adapter
     * reads its fields directly.
     */
    public static class DialogCategory implements Parcelable, Comparable<DialogCategory> {
        String id;
        String name;
        int color;
        boolean active;

        /**
         * Fields are read in the same order writeToParcel writes them. The active flag is stored
         * as 1 or 0.
         */
        public DialogCategory(Parcel parcel) {
            id = parcel.readString();
            name = parcel.readString();
            color = parcel.readInt();
            active = parcel.readInt() == 1;
        }

        public DialogCategory(CFPublisher publisher, Context context, boolean active) {
            this.id = publisher.getCategory();
            // The display name and colour come from VSHelper for this publisher.
            this.name = VSHelper.getCategoryResId(publisher, context);
            this.color = VSHelper.getCategoryColor(publisher, context);
            this.active = active;
        }

        /**
         * Used for the "all" row, which belongs to no category and so has an empty id.
         */
        public DialogCategory(String name, int color, boolean active) {
            this.id = "";
            this.name = name;
            this.color = color;
            this.active = active;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeInt(color);
            parcel.writeInt(active ? 1 : 0);
        }

        public static final Creator<DialogCategory> CREATOR = new Creator<DialogCategory>() {
            @Override
            public DialogCategory createFromParcel(Parcel parcel) {
                return new DialogCategory(parcel);
            }

            @Override
            public DialogCategory[] newArray(int i) {
                return new DialogCategory[i];
            }
        };

        @Override
        public int compareTo(DialogCategory dialogCategory) {
            // Orders rows by display name. The list built in setPublishers is ordered by category
            // id from the TreeMap, not by this method.
            return this.name.compareTo(dialogCategory.name);
        }

        public String getId() {
            return id;
        }
    }

}
