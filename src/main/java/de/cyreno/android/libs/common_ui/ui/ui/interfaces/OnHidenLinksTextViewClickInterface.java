/*
 * Opens a URL in a web view from Bundle parameters.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import android.os.Bundle;

public interface OnHidenLinksTextViewClickInterface {
    public void openUrlInWebView(Bundle params);
}
