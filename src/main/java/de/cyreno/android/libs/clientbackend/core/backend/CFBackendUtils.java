package de.cyreno.android.libs.clientbackend.core.backend;

import android.app.Activity;
import android.content.Intent;

/**
 * Helpers for handing data to other apps.
 */
public class CFBackendUtils {

    /**
     * Offers the text with its subject to every app that takes plain text, in a chooser with the
     * given title.
     */
    public static void sharePlainText(Activity activity, String text, String subject, String chooserTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
}
