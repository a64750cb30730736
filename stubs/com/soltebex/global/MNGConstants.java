// Stand-in for MNGConstants of the MNG ad SDK's core, which the tree's com.soltebex files lack. The
// event server is the one the app's settings name (api_host): here the backend stand-in.
package com.soltebex.global;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;

public final class MNGConstants {
    private MNGConstants() {
    }

    public static final class WebService {
        private WebService() {
        }

        public static String eventUrl(String appId) {
            return CFApplication.getAppContext().getString(R.string.api_host) + "mng/events/" + appId;
        }
    }
}
