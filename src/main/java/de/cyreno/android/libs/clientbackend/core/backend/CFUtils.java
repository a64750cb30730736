package de.cyreno.android.libs.clientbackend.core.backend;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A litte helper for operations which are often needed (f.e. shorten a tweet)
 */
public class CFUtils {

    private static final String TAG = CFUtils.class.getSimpleName();

    /**
     * Hard cut length used when the word-boundary cut throws and no positive length is wanted.
     */
    private static final int defaultShortenLength = 15;

    /**
     * A little helper to shorten strings right (at word terminals)
     * @param originalString The original string to shorten
     * @param lengthWanted the length that the returned string should have after shortening
     * @param terminator the terminator like "...." that should be atteched to the shortened string
     * @return a shortenedString with a maximum length of the given parameter ended with the provided terminator
     */
    public static String shortenString(String originalString, int lengthWanted, String terminator){
        try {
            if (originalString!=null && originalString.length() > lengthWanted){
                BreakIterator bi = BreakIterator.getWordInstance(Locale.GERMAN);
                bi.setText(originalString);

                // Cuts two characters short: lengthWanted 10 keeps 8 characters plus the
                // terminator.
                if (bi.isBoundary(lengthWanted-1)) {
                    originalString = originalString.substring(0, lengthWanted-2) + terminator;
                }
                else {
                    // E.g. "Hello world again" with lengthWanted 10: preceding(9) is 6, so "Hello"
                    // plus terminator remains, dropping the space.
                    int preceding = bi.preceding(lengthWanted-1);
                    originalString = originalString.substring(0, preceding-1) + terminator;
                }
            }
        }
        catch (Exception e){
            // Reached when lengthWanted is below 2 or the only preceding boundary is 0; cuts hard
            // at the wanted length, or at 15 characters when no positive length is wanted.
            int cutLength = lengthWanted > 0 ? lengthWanted : defaultShortenLength;
            if (originalString.length() > cutLength){
                originalString = originalString.substring(0, cutLength) + terminator;
            }
        }
        return originalString;
    }

    /**
     * A little helper to get a pixel value from a dp input
     * @param dp dp which should be converted to pixel
     * @return the converted pixel value which is the given dp in pixel
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi relative to the 160 dpi baseline, e.g. 10 dp at 240 dpi is 15 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * A little helper to get mentions like @username inside a string
     * @param stringToLookup the string that should be searched for usernames
     * @return the usernames in the string in a list
     */
    public static List<String> findUserMentions(String stringToLookup){

        // Lower-case umlauts and ß are part of a name; any other character, including upper-case
        // umlauts, ends it.
        Pattern p = Pattern.compile("(@[a-zA-Z0-9_ßäöü]+)");
        Matcher m = p.matcher(stringToLookup);

        ArrayList<String> mentions = new ArrayList<String>();

        while (m.find()) {
            // Drops the leading @: "hi @anna_b!" gives "anna_b".
            String s = stringToLookup.substring(m.start()+1, m.end());
            mentions.add(s);
        }
        return mentions;
    }

    /**
     * Converts the given phrase in camel case to a lower case phrase separated by underscores
     */
    public static String convertToSnakeCase(String camelCase){
        Pattern snakeConverter = Pattern.compile("([A-Z])");
        Pattern leadingTrim = Pattern.compile("^_");

        // E.g. "userName" becomes "_user_name" and then "user_name"; "URL" becomes "u_r_l".
        return leadingTrim.matcher(snakeConverter.matcher(camelCase).replaceAll("_$1").toLowerCase()).replaceFirst("");
    }

    /**
     * Runs synchronously on the main thread, otherwise posts there and returns at once.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }
        else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
