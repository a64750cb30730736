/*
 * Contract shared by the DASH and HLS adapters. createPlayerView must come before the playback
 * calls, and destroyPlayerView ends use. canRenderStreamTypes returns the matching entry of the
 * list, or null.
 */
package de.cyreno.android.libs.common_ui.livetv.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.data.CFLiveStream;

import java.util.List;

public interface PlayerAdapter
{
    void createPlayerView(ViewGroup container, Context context);

    void destroyPlayerView();

    boolean canRenderStreamType(String streamType);

    @Nullable
    String canRenderStreamTypes(List<String> streamType);

    void stopPlayback();

    void playChannelStream(CFLiveStream liveStream);

    void setBitrateLimit(boolean limitEnabled);
}
