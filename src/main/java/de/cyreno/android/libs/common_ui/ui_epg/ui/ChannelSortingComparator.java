/*
 * Orders channels alphabetically by name regardless of letter case, by lowercasing both names and
 * comparing them by character value; both channels and both names must be non-null.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;

import java.util.Comparator;

public class ChannelSortingComparator implements Comparator<CFChannel> {
    @Override
    public int compare(CFChannel leftChannel, CFChannel rightChannel) {

        String left_channel_name = leftChannel.getName().toLowerCase();
        String right_channel_name = rightChannel.getName().toLowerCase();
        return left_channel_name.compareTo(right_channel_name);
    }
}
