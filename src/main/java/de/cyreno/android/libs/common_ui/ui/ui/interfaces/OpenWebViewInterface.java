/*
 * Callback for opening a web view described by a Bundle.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import android.os.Bundle;

public interface OpenWebViewInterface {
    public void openWebView(final Bundle params);
}
