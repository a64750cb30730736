package de.cyreno.android.libs.clientbackend.core.backend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists crop options, one row each with the app's icon and title.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

    public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
        super(context, 0, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = getContext().getResources().getDisplayMetrics().density;
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            int padding = (int) (10 * density);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
        }
        CropOption option = getItem(position);
        row.setText(option.title);
        // App icons come in many sizes; each row shows them at 48dp.
        int iconSize = (int) (48 * density);
        option.icon.setBounds(0, 0, iconSize, iconSize);
        row.setCompoundDrawables(option.icon, null, null, null);
        return row;
    }
}
