/*
 * Singleton that fans out the SDK's initialization-finished event. It is handed to SolteBexFactory
 * as its listener and forwards the event to every listener added through addEventListener.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import com.soltebex.listener.SolteBexSDKFactoryListener;

import java.util.WeakHashMap;

public class MNGInitEventHub implements SolteBexSDKFactoryListener {
    private static MNGInitEventHub instance = new MNGInitEventHub();

    public static MNGInitEventHub getInstance(){
        return instance;
    }

    /**
     * Weak keys let registered ad objects be garbage-collected without explicit removal, and the
     * values are unused. Both methods lock the map, so iteration never overlaps a put. Entries are
     * never removed after firing, so a listener that is still alive is notified again on a later
     * event.
     */
    private final WeakHashMap<SolteBexSDKFactoryListener, Object> targets = new WeakHashMap<>();
    private MNGInitEventHub(){}

    @Override
    public void onSolteBexSDKFactoryDidFinishInitializing() {
        synchronized (targets) {
            for (SolteBexSDKFactoryListener listener : targets.keySet()) {
                listener.onSolteBexSDKFactoryDidFinishInitializing();
            }
        }
    }

    public void addEventListener(SolteBexSDKFactoryListener listener){
        synchronized (targets){
            targets.put(listener, null);
        }
    }
}
