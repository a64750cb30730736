/*
 * Lists news items using four row views chosen from each item's feature flags. getItemViewType
 * maps the flags to types 0 to 3, and getViewTypeCount reports 4 so the list recycles a row only
 * into a slot of the same type. getView creates the matching NewsItemTextView subclass, or reuses
 * the recycled one, and fills it with the item.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.quaneza.ui.view.NewsItemImageView;
import de.quaneza.ui.view.NewsItemLinkView;
import de.quaneza.ui.view.NewsItemTextView;
import de.quaneza.ui.view.NewsItemTitleImageTextView;

import java.util.List;

public class VSNewsAdapter extends ArrayAdapter<CFNewsModel>
{

    public VSNewsAdapter(List<CFNewsModel> objects, Context c)
    {
        super(c, 0);

        addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NewsItemTextView holder = null;

        if (convertView == null)
        {
            // Create the item view matching the view type of this position.
            int type = getItemViewType(position);
            switch (type) {
                case 1 :
                    holder = new NewsItemTitleImageTextView(getContext());
                    break;
                case 2 :
                    holder = new NewsItemImageView(getContext());
                    break;
                case 3 :
                    holder = new NewsItemLinkView(getContext());
                    break;
                default:
                    holder = new NewsItemTextView(getContext());
            }
        }
        else
        {
            // The cast holds because every row this adapter creates is a NewsItemTextView or a
            // subclass of it.
            holder = (NewsItemTextView) convertView;
        }
        holder.fillView(getItem(position));
        return holder;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Map the item's feature flags to the view types used in getView.
        int retType = 2;
        CFNewsModel item = getItem(position);

        if (item.hasFeature(16)) {
            retType = 3;
        }
        else if (item.hasFeature(4)) {
            if (item.hasFeature(2)) {
                retType = 1;
            }
        }
        else {
            retType = 0;
        }

        return retType;
    }

    public void addAllItems(List<CFNewsModel> newItems) {
        addAll(newItems);
        notifyDataSetChanged();
    }
}
