// Stand-in for MNGConstants of the MNG ad SDK's core, which the tree's com.soltebex files lack. The
// event address points at this machine.
package com.soltebex.global;

public final class MNGConstants {
    private MNGConstants() {
    }

    public static final class WebService {
        private static final String EVENT_URL = "http://127.0.0.1/mng/events/";

        private WebService() {
        }

        public static String eventUrl(String appId) {
            return EVENT_URL + appId;
        }
    }
}
