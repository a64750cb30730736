/*
 * Feeds a two-page pager header for a publisher: page 0 shows publisher info and page 1 shows the
 * Twitch stream view. Pages are built lazily on first instantiateItem and cached in itemMap by
 * position, so a page removed from the container is added back later rather than rebuilt.
 * openTwitchStream forwards to page 1 when it exists; otherwise it sets a flag that the next
 * instantiateItem call replays.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;
import de.quaneza.ui.view.PublisherHeaderInfoView;
import de.quaneza.ui.view.PublisherHeaderTwitchView;

import java.util.HashMap;
import java.util.Map;

public class PublisherTwichHeaderAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page views keyed by position. Entries are never removed; destroyItem only detaches the view
     * from the container.
     */
    private Map<Integer, View> itemMap;
    private CFPublisherModel publisherModel;
    private TwitchStreamModel twitchStreamModel;

    /**
     * Set when a stream open was requested while page 1 was not yet built.
     */
    private boolean doOpenTwitchStream;

    public PublisherTwichHeaderAdapter(Context context, CFPublisherModel publisherModel, TwitchStreamModel twitchStreamModel) {
        this.context = context;
        this.publisherModel = publisherModel;
        this.twitchStreamModel = twitchStreamModel;
        this.itemMap = new HashMap<>();

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View retView;

        retView = itemMap.get(position);
        if (retView == null) {
            switch (position) {
                case 0 :
                    PublisherHeaderInfoView infoView = new PublisherHeaderInfoView(context);
                    infoView.fillView(publisherModel);
                    retView = infoView;
                    break;
                case 1:
                    PublisherHeaderTwitchView twitchView = new PublisherHeaderTwitchView(context);
                    twitchView.fillView(publisherModel, twitchStreamModel);
                    retView = twitchView;
                    break;
            }

            // The switch handles only positions 0 and 1, which matches the count of 2 from
            // getCount.
            retView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemMap.put(position, retView);
        }
        container.addView(retView);

        // Replays, once, a stream-open request made before page 1 existed.
        if (doOpenTwitchStream) {
            doOpenTwitchStream = false;
            openTwitchStream();
        }

        return retView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are destroyed and instantiated again, reusing the cached views.
        return POSITION_NONE;
    }

    public void openTwitchStream() {
        View view = itemMap.get(1);
        // Only page 1 holds a PublisherHeaderTwitchView. If it hasn't been built yet, the request
        // is deferred, and calling this again before then just sets the flag again.
        if (view != null && view instanceof PublisherHeaderTwitchView) {
            ((PublisherHeaderTwitchView) view).openTwitchStream();
        } else {
            doOpenTwitchStream = true;
        }
    }
}
