/*
 * Turns one MPD url into an array of renderers in three steps on a worker thread. fetchTracks
 * downloads and parses the manifest. readTracks folds its AdaptationSets into one Tracks per
 * renderer type. The private buildRenderers wraps each non-empty Tracks in a ChunkSampleSource and
 * a renderer. Only the outcome hops back to the main handler, where the canceled flag is checked
 * last, so cancel() suppresses the callback but does not stop a fetch already running.
 */
package cyreno.exoplayer.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

import cyreno.exoplayer.sdk.interfaces.renderer.RendererBuilder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the renderers of a DASH stream. The MPD is fetched from the url on a background thread,
 * and the result goes to the player's onRenderers or onRenderersError on its main handler, unless
 * cancel() came first. Each AdaptationSet of the MPD becomes tracks of the renderer of its type
 * (contentType, else mimeType of the set or of its first Representation): a video set gives an
 * adaptive track (bitrate MediaFormat.NO_VALUE) followed by one track per Representation
 * (bandwidth, width, height), an audio or text set one track with its lang. A type without sets
 * leaves its slot null. The sources report to the player with their renderer's type as source
 * id. With a DRM callback, the video and audio renderers share one Widevine session.
 */
public class DashRendererBuilder implements RendererBuilder {

    /**
     * Scheme id handed to the StreamingDrmSessionManager; one constant serves every builder.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private final String userAgent;
    private final String url;
    private final WidevineMediaDrmCallback drmCallback;
    /**
     * Written by cancel() on the caller's thread and read inside the posted runnables on the main
     * thread, hence volatile. Nothing resets it, so a later buildRenderers on the same builder
     * would fetch but never deliver.
     */
    private volatile boolean canceled;

    /**
     * @param drmCallback null for a stream without DRM
     */
    public DashRendererBuilder(Context context, String userAgent, String url, WidevineMediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(final BasePlayer player) {
        final Handler mainHandler = player.getMainHandler();
        // A new thread per call keeps the blocking HTTP request and XML parsing off the main
        // thread; nothing joins or interrupts it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the fetch, the parse or the renderer construction lands
                    // in the catch below, including a NumberFormatException from a non-numeric
                    // attribute.
                    final TrackRenderer[] renderers = buildRenderers(player, mainHandler, fetchTracks());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read when the posted task runs, not when it is posted,
                            // so a cancel() that arrives in between still drops the result.
                            if (!canceled) {
                                player.onRenderers(renderers, new DefaultBandwidthMeter());
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                player.onRenderersError(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private TrackRenderer[] buildRenderers(BasePlayer player, Handler mainHandler, Tracks[] tracks) {
        // Stays null without a callback, and the renderers then get null as their DRM session
        // manager.
        StreamingDrmSessionManager drmSessionManager = null;
        if (drmCallback != null) {
            drmSessionManager = new StreamingDrmSessionManager(WIDEVINE_UUID, drmCallback, mainHandler, player);
        }
        // Indexed by the BasePlayer.TYPE_* constants; the slot of a type without tracks remains
        // null.
        TrackRenderer[] renderers = new TrackRenderer[BasePlayer.RENDERER_COUNT];
        // An empty list means readTracks found no AdaptationSet of this type with at least one
        // Representation.
        if (!tracks[BasePlayer.TYPE_VIDEO].formats.isEmpty()) {
            renderers[BasePlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(
                    tracks[BasePlayer.TYPE_VIDEO].newSource(mainHandler, player, BasePlayer.TYPE_VIDEO),
                    drmSessionManager, mainHandler, player);
        }
        if (!tracks[BasePlayer.TYPE_AUDIO].formats.isEmpty()) {
            renderers[BasePlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(
                    tracks[BasePlayer.TYPE_AUDIO].newSource(mainHandler, player, BasePlayer.TYPE_AUDIO),
                    drmSessionManager);
        }
        if (!tracks[BasePlayer.TYPE_TEXT].formats.isEmpty()) {
            renderers[BasePlayer.TYPE_TEXT] = new TextTrackRenderer(
                    tracks[BasePlayer.TYPE_TEXT].newSource(mainHandler, player, BasePlayer.TYPE_TEXT));
        }
        return renderers;
    }

    private Tracks[] fetchTracks() throws IOException, XmlPullParserException {
        // Only the User-Agent header is customised; no timeouts are set here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or byte order
            // mark.
            parser.setInput(connection.getInputStream(), null);
            return readTracks(parser);
        } finally {
            // Runs whether parsing finished or threw; the manifest is fully parsed before
            // readTracks returns.
            connection.disconnect();
        }
    }

    private static Tracks[] readTracks(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Every slot gets a Tracks up front, so buildRenderers can test formats.isEmpty() without
        // a null check.
        Tracks[] tracks = new Tracks[BasePlayer.RENDERER_COUNT];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new Tracks();
        }
        // These four describe the AdaptationSet currently open. They are reset at its start tag
        // and consumed at its end tag.
        String contentType = null;
        String language = null;
        List<Integer> bitrates = new ArrayList<>();
        List<Format> formats = new ArrayList<>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "AdaptationSet".equals(parser.getName())) {
                contentType = parser.getAttributeValue(null, "contentType");
                // Fallback order is the set's contentType, then the set's mimeType, then, below,
                // the first Representation's mimeType.
                if (contentType == null) {
                    contentType = parser.getAttributeValue(null, "mimeType");
                }
                language = parser.getAttributeValue(null, "lang");
                bitrates.clear();
                formats.clear();
            } else if (event == XmlPullParser.START_TAG && "Representation".equals(parser.getName())) {
                // Only the first Representation can fill it, since contentType is non-null
                // afterwards.
                if (contentType == null) {
                    contentType = parser.getAttributeValue(null, "mimeType");
                }
                // A missing bandwidth, width or height becomes MediaFormat.NO_VALUE.
                bitrates.add(intAttribute(parser, "bandwidth"));
                formats.add(new Format(intAttribute(parser, "width"), intAttribute(parser, "height")));
            } else if (event == XmlPullParser.END_TAG && "AdaptationSet".equals(parser.getName())
                    && !formats.isEmpty()) {
                // Example: a video set with bandwidths 500000 and 1000000 yields three video
                // tracks: (NO_VALUE, format 0), (500000, format 0), (1000000, format 1). An audio
                // set with three Representations yields only (NO_VALUE, format 0).
                int type = rendererType(contentType);
                // Sets whose type is unknown or missing add no track.
                if (type != -1) {
                    tracks[type].add(new MediaFormat(MediaFormat.NO_VALUE, language), formats.get(0));
                }
                // Only video gets the per-Representation tracks. bitrates and formats share
                // indices because both were appended once per Representation.
                if (type == BasePlayer.TYPE_VIDEO) {
                    for (int i = 0; i < formats.size(); i++) {
                        tracks[type].add(new MediaFormat(bitrates.get(i), language), formats.get(i));
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * Returns the renderer type for a contentType or mimeType, or -1 for none.
     */
    private static int rendererType(String contentType) {
        if (contentType == null) {
            return -1;
        } else if (contentType.startsWith("video")) {
            return BasePlayer.TYPE_VIDEO;
        } else if (contentType.startsWith("audio")) {
            return BasePlayer.TYPE_AUDIO;
        } else if (contentType.startsWith("text") || contentType.startsWith("application")) {
            return BasePlayer.TYPE_TEXT;
        }
        return -1;
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Any present value must be a decimal int, or Integer.parseInt throws
        // NumberFormatException.
        return value == null ? MediaFormat.NO_VALUE : Integer.parseInt(value);
    }

    /**
     * The tracks of one renderer type, each with the format of the Representation it loads.
     */
    private static class Tracks {
        /**
         * Parallel lists: entry i of mediaFormats and entry i of formats describe the same track,
         * which add() keeps by appending to both.
         */
        final List<MediaFormat> mediaFormats = new ArrayList<>();
        final List<Format> formats = new ArrayList<>();

        void add(MediaFormat mediaFormat, Format format) {
            mediaFormats.add(mediaFormat);
            formats.add(format);
        }

        ChunkSampleSource newSource(Handler eventHandler, ChunkSampleSource.EventListener eventListener, int sourceId) {
            // The arrays are copied from the lists at call time, so tracks added afterwards do not
            // reach this source.
            return new ChunkSampleSource(mediaFormats.toArray(new MediaFormat[0]), formats.toArray(new Format[0]),
                    eventHandler, eventListener, sourceId);
        }
    }
}
