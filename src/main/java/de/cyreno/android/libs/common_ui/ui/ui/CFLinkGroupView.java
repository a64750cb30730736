/*
 * Groups CFLinkElementView rows under a heading whose text can come from the groupHeadline XML
 * attribute. Callers add rows with addLinkElement, using either a drawable resource or an image
 * URL. They then call checkLinkContainerVisibility to show or hide the group based on its child
 * count. removeAllCFLinkElementViews drops only the link rows, so the inflated heading survives
 * for refilling.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.common_ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a group of CFLinkElement objects. It adds a headline to the group.
 */
public class CFLinkGroupView extends LinearLayout {

    private TextView heading;
    private ImageLoader bitmapLoader;


    public CFLinkGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }


    public CFLinkGroupView(Context context) {
        super(context);
        initView(null);
    }

    public void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_component_link_group, this, true);
        heading = (TextView) findViewById(R.id.heading);
        // The process-wide loader singleton is shared by every row added by URL.
        bitmapLoader = ImageLoader.getInstance();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CFLinkGroup, 0, 0);
            String headline = (typedArray.getString(R.styleable.CFLinkGroup_groupHeadline));
            // Without the attribute, the heading keeps the text from the inflated layout.
            if (headline != null) {
                heading.setText(headline);
            }
            typedArray.recycle();
        }
    }

    public void addLinkElement(String title, int idres, OnClickListener listener) {
        CFLinkElementView linkElmtView = new CFLinkElementView(getContext());
        linkElmtView.setOnClickListener(listener);
        linkElmtView.getLinkText().setText(title);
        // getDrawable throws Resources.NotFoundException when idres is not a valid drawable id.
        linkElmtView.getLinkIcon().setImageDrawable(getResources().getDrawable(idres));
        addView(linkElmtView);
    }

    public void addLinkElement(String title, String url, OnClickListener listener) {
        CFLinkElementView linkElmtView = new CFLinkElementView(getContext());
        linkElmtView.setOnClickListener(listener);
        linkElmtView.getLinkText().setText(title);
        // The URL goes to the loader as given, and the icon loads asynchronously after the row has
        // been added.
        bitmapLoader.displayImage(url, linkElmtView.getLinkIcon());
        addView(linkElmtView);
    }


    /**
     * Children inflated in initView count toward getChildCount too. The group is shown only when
     * there are more than one child, so with a single inflated child at least one link row is
     * needed.
     */
    public void checkLinkContainerVisibility() {
        if (getChildCount() > 1) {
            heading.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            heading.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    }

    public void removeAllCFLinkElementViews() {
        // Views are collected first and removed afterwards, because removing by index inside the
        // loop would shift later children down and skip some.
        List<View> removeViews = new ArrayList<View>();
        for (int i = 0; i < (this).getChildCount(); i++) {
            View currentView = (this).getChildAt(i);
            if (currentView instanceof CFLinkElementView) {
                removeViews.add(currentView);
            }
        }
        for (View view : removeViews) {
            this.removeView(view);
        }
    }

    public TextView getGroupHeadline() {
        return heading;
    }


}
