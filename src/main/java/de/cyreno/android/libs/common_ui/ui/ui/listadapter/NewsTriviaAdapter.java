/*
 * Lists news trivia items, each row showing a title and text in the news_trivia_list_cell layout.
 * setData appends the given items and ignores null; getView inflates only for a null convertView
 * and keeps a ViewHolder in the row tag, so recycled rows just get new text.
 */
package de.cyreno.android.libs.common_ui.ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFNewsTrivia;
import de.cyreno.android.libs.common_ui.R;

import java.util.ArrayList;

/**
 * Adapter for news trivia
 */
public class NewsTriviaAdapter extends ArrayAdapter<CFNewsTrivia> {


    private LayoutInflater mInflater;

    public NewsTriviaAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without clearing, so two calls keep both batches; each add goes through
     * ArrayAdapter, which notifies when its notify-on-change flag is set, the default.
     */
    public void setData(ArrayList<CFNewsTrivia> data) {
        if (data != null) {
            for (CFNewsTrivia p : data) {
                add(p);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CFNewsTrivia trivia = getItem(position);
        View               v      = convertView;
        ViewHolder         viewHolder;
        if (null == convertView) {
            v = mInflater.inflate(R.layout.news_trivia_list_cell, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.headline = (TextView) v.findViewById(R.id.trivia_headline);
            viewHolder.text = (TextView) v.findViewById(R.id.trivia_text);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        viewHolder.headline.setText(trivia.getTitle());
        viewHolder.text.setText(trivia.getText());

        return v;
    }

    /**
     * Caches a row's headline and text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView headline;
        public TextView text;
    }
}
