/*
 * Stands in for ExoPlayer r1.5.x's drm.StreamingDrmSessionManager. There is no content decryption
 * module here, so no platform MediaDrm: open() sends an empty key request through the callback
 * and takes any answer as the keys. When the callback fails (the licence server refuses), the
 * listener hears onDrmSessionManagerError and open() throws, which fails the renderer that opened
 * the session.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.UUID;

public class StreamingDrmSessionManager {

    private final UUID uuid;
    private final MediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private boolean keysLoaded;

    public StreamingDrmSessionManager(UUID uuid, MediaDrmCallback callback, Handler eventHandler,
            EventListener eventListener) {
        this.uuid = uuid;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Fetches the keys on the calling thread, once for all renderers that share the session.
     */
    public void open() throws Exception {
        if (keysLoaded) {
            return;
        }
        try {
            callback.executeKeyRequest(uuid, newKeyRequest());
        } catch (final Exception e) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
            throw e;
        }
        keysLoaded = true;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmKeysLoaded();
            }
        });
    }

    /**
     * The platform's KeyRequest has no public constructor, so the request is made through
     * reflection, with empty data.
     */
    private static MediaDrm.KeyRequest newKeyRequest() throws ReflectiveOperationException {
        Constructor<MediaDrm.KeyRequest> constructor = MediaDrm.KeyRequest.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        MediaDrm.KeyRequest request = constructor.newInstance();
        Field data = MediaDrm.KeyRequest.class.getDeclaredField("mData");
        data.setAccessible(true);
        data.set(request, new byte[0]);
        return request;
    }

    public interface EventListener {

        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }
}
