/*
 * Starts top or bottom loads; each returned promise stays pending while loading.
 */
package de.cyreno.android.libs.common_ui.ui.helper.progressive_data_load;

import org.jdeferred.Promise;

public interface DataLoadHandler {
    Promise loadTopData();
    Promise loadBottomData();
}
