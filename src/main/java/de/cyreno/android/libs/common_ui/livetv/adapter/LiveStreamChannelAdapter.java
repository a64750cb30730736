/*
 * Supplies one page per channel for a FragmentStatePagerAdapter host. Each page fragment is built
 * on demand from the channel at that position and the broadcast stored under that channel's id, so
 * the page count and order follow the channel list.
 */
package de.cyreno.android.libs.common_ui.livetv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.common_ui.livetv.fragments.LiveStreamChannelPageFragment;

import java.util.ArrayList;
import java.util.Map;

public class LiveStreamChannelAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<CFChannel> channels;
    private final Map<String, CFBroadcast> broadcastMap;

    public LiveStreamChannelAdapter(final FragmentManager fm, final ArrayList<CFChannel> channels, final Map<String, CFBroadcast> broadcastMap) {
        super(fm);
        this.channels = channels;
        this.broadcastMap = broadcastMap;
    }

    @Override
    public Fragment getItem(final int position) {
        final CFChannel channel = channels.get(position);
        // A channel with no entry in the map yields a null broadcast, which the page fragment
        // shows as empty title, time and image.
        final CFBroadcast broadcast = broadcastMap.get(channel.getId());
        return LiveStreamChannelPageFragment.newInstance(channel, broadcast);
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
