/*
 * Static UI helpers for sizing, translucent backgrounds and category-specific colors and labels,
 * where each category is resolved to a resource by name at runtime.
 */
package de.quaneza.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.quaneza.R;

public class VSHelper {

    public static int getActionBarSize(Activity activity) {
        int actionBarSize = (int)activity.getResources().getDimension(R.dimen.actionBarHeight);
        // Adds 35dp to the action bar height. At density 2.0 and a 112px height this gives 112 +
        // 70 = 182px, with the fraction cut off.
        return (int) (actionBarSize + (35 * activity.getResources().getDisplayMetrics().density));
    }

    public static void setBackgroundAlpha(View view, float alpha, int baseColor) {
        int aTranslucent = (int) (alpha * 255);
        // Clamps to 0–255, so alpha 0.5 gives 127 and values outside 0–1 saturate.
        aTranslucent = Math.min(255, Math.max(0, aTranslucent));
        aTranslucent = aTranslucent << 24;
        int aWithoutAlpha = baseColor & 0x00FFFFFF;
        // The alpha byte and the RGB bits do not overlap, so adding them equals OR: 0x7F000000 +
        // 0x336699 = 0x7F336699.
        int aResult = aTranslucent + aWithoutAlpha;
        view.setBackgroundColor(aResult);
    }

    public static int getCategoryColor(CFPublisher publisherItem, Context context) {
        String mColorName = "category_color_" + publisherItem.getCategory().toLowerCase();
        int mToolbarColor = context.getResources().getIdentifier(mColorName, "color", context.getPackageName());
        // getIdentifier returns 0 when no resource of that name exists, for example a category
        // without a matching category_color_ entry.
        if (mToolbarColor == 0) {
            mToolbarColor = R.color.category_default;
        }
        return context.getResources().getColor(mToolbarColor);
    }

    public static String getCategoryResId(CFPublisher publisherItem, Context context) {
        String mStringName = "category_string_" + publisherItem.getCategory().toLowerCase();
        int resID = context.getResources().getIdentifier(mStringName, "string", context.getPackageName());
        // The default string is loaded first and replaced only if a category-specific string
        // exists.
        String stringRes = context.getResources().getString(R.string.category_string_default);
        if (resID != 0) {
            stringRes = context.getResources().getString(resID);
        }
        return stringRes;
    }
}
