/*
 * Builds image loader display options on the first request and returns that same instance
 * afterwards.
 */
package de.cyreno.android.libs.common_ui.ui.helper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.cyreno.android.libs.common_ui.R;

public class ImageLoadOptions {

    private static DisplayImageOptions cacheOptions = null;

    public static DisplayImageOptions getDefault() {
        if (cacheOptions == null) {
            // Caches on disk and in memory, shows the empty drawable while loading or on failure,
            // and fades in over 250 ms only for images loaded from the network.
            cacheOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.drawable.empty)
                    .showImageOnFail(R.drawable.empty)
					.displayer(new FadeInBitmapDisplayer(250, true, false, false))
                    .build();

        }
        return cacheOptions;
    }
}
