/*
 * Gives a view pager one ImageViewWithProgressFragment per image string, with the page count equal
 * to the array length. getItemPosition returns POSITION_NONE, so reinstantiateItems makes the
 * pager destroy and re-instantiate each current page.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Adapter for the image/ gallery view pager
 */
public abstract class ViewPagerImageFragmentAdapter extends FragmentPagerAdapter {

    protected static int image_view_id;
    protected static int layout;

    protected String[] images;

    public ViewPagerImageFragmentAdapter(FragmentManager fm, String[] image_ressources) {
        super(fm);
        images = image_ressources;
    }

    @Override
    public Fragment getItem(int i) {
        // An index past the array gets a page built from an empty string.
        if (images.length > i) {
            return ImageViewWithProgressFragment.newInstance(images[i]);
        } else {
            return ImageViewWithProgressFragment.newInstance("");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    public void reinstantiateItems() {
        this.notifyDataSetChanged();
    }

}
