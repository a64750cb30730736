package de.cyreno.android.libs.clientbackend.core.backend;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Represents a possible way to crop a selected image
 *
 */
public class CropOption {

    /**
     * Title and icon shown for this option, and the Intent that starts it.
     */
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;

}
