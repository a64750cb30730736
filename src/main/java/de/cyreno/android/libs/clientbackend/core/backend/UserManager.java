/*
 * Stores and reads per-user state in private SharedPreferences files on the device, one file per
 * concern: the current user, Twitter flags, iWatch flags, sharing flags and the recent hashtag
 * list. Each write opens the matching file, puts one or more values and commits synchronously.
 * Turning the Twitter connection flag off also resets entries in the iWatch, sharing and Twitter
 * files. The hashtag list is kept under numbered keys: writeUserHashtagStack writes them, and
 * getUserHashtagStack reads them back up to a size set in resources.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import android.content.Context;
import android.content.SharedPreferences;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.data.CFUser;

import java.util.ArrayList;
import java.util.Map;

public class UserManager implements UserManagerInterface {
    private static final String TAG = UserManager.class.getSimpleName();

    /**
     * Names of the SharedPreferences files; the constants after them are entry keys inside those
     * files.
     */
    public static String CURRENT_USER = "currentUser";
    public static String TWITTER_PREFS = "twitterPrefs";
    public static String IWATCH_PPREFS = "iwatchPrefs";
    public static String USER_HASHTAGS = "userHashtags";
    public static String USER_SHARING_PREFS = "sharingPrefs";

    public static String USER_SCREEN_NAME = "screen_name";
    public static String USER_EMAIL = "email";
    public static String USER_SYSTEM = "system";
    public static String USER_ID = "userId";
    public static String USER_SESSION_ID = "currentSessionId";

    public static String USER_TWITTER_CONNECTED = "isTWConnected";
    public static String USER_TWITTER_FAVOUR_ON = "isFavour";
    public static String USER_TWITTER_FAVOUR_DONT_ASK = "dontAsk";
    public static String USER_TWITTER_COMMENT_SHARE = "isTWCommentShared";
    
    public static String USER_IWATCH_REPOST = "iWatchRepost"; 

    /**
     * Value stored for a sharing setting that has no choice yet; it is written for the Twitter
     * comment share key when Twitter is disconnected.
     */
    public  static final int USER_SHARING_UNDEFINED_FLAG = -1; 

    /**
     * One CFUser instance kept for the manager's lifetime; every getCurrentUser call hands the
     * stored map to this same object.
     */
    private CFUser currentCFuser = new CFUser();
    private Context context;
    
    public UserManager(Context context) {
        this.context = context; 
    }
    
    /* (non-Javadoc)
     * @see de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface#getCurrentUser()
     */
    @Override
    public CFUser getCurrentUser() {
        SharedPreferences prefs = context.getSharedPreferences(CURRENT_USER, Context.MODE_PRIVATE);
        // The cast is unchecked: getAll returns every entry of the file whatever its value type,
        // and the caller gets whatever setParameters returns.
        CFUser user = currentCFuser.setParameters((Map<String, Object>) prefs.getAll());
        return user;
    }  
    
    /* (non-Javadoc)
     * @see de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface#changeUserIwatchSettings(java.lang.String, boolean)
     */
    @Override
    public void changeUserIwatchSettings(String param, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(IWATCH_PPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(param, value);
        
        // commit writes to storage before returning; its boolean result is ignored.
        editor.commit();
    }
    
    /* (non-Javadoc)
     * @see de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface#changeUserTwitterSettings(java.lang.String, boolean)
     */
    @Override
    public void changeUserTwitterSettings(String param, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(param, value);      
        editor.commit();
        
        // if user was disconnected these fields are no longer valid 
        if (param.equals(USER_TWITTER_CONNECTED) && value == false) {
            changeUserIwatchSettings(USER_IWATCH_REPOST, value);
            // The share setting goes back to USER_SHARING_UNDEFINED_FLAG (-1) rather than false,
            // because the sharing file holds ints.
            changeUserSharingSettings(USER_TWITTER_COMMENT_SHARE, USER_SHARING_UNDEFINED_FLAG);
            changeUserTwitterSettings(USER_TWITTER_FAVOUR_ON, false);
            changeUserTwitterSettings(USER_TWITTER_FAVOUR_DONT_ASK, false);
        }
    }   
    
    private void changeUserSharingSettings(String param, int value) {
        SharedPreferences prefs = context.getSharedPreferences(USER_SHARING_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(param, value);     
        editor.commit();
    }
    
    /* (non-Javadoc)
     * @see de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface#getUserHashtagStack()
     */
    @Override
    public ArrayList<String> getUserHashtagStack() {
        SharedPreferences prefs = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
        ArrayList<String> hashtags = new ArrayList<String>();
        // Only keys hashtag_0 to hashtag_(size-1) are read; entries stored at higher indices are
        // ignored.
        int hashtagMemSize = context.getResources().getInteger(R.integer.user_hashtag_memory_size);

        for(int i = 0; i < hashtagMemSize; i++){
            // Missing keys are skipped, so gaps close up: with a size of 5 and only keys 0, 1 and
            // 3 present, the list holds those three values in that order.
            if (prefs.contains("hashtag_" + i)) {
                hashtags.add(prefs.getString("hashtag_" + i, ""));
            }
        }
        return hashtags;
    }
    
    /* (non-Javadoc)
     * @see de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface#writeUserHashtagStack(java.util.ArrayList)
     */
    @Override
    public void writeUserHashtagStack(ArrayList<String> stack) {
        // Any exception, including one from a null stack, is swallowed, and nothing is committed
        // if it happens before commit.
        try {
            SharedPreferences prefs = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Element i goes to key hashtag_i. Keys at or past stack.size() keep their old values,
            // so writing two items over a stored list of four leaves hashtag_2 and hashtag_3 to be
            // read back next time.
            for(int i=0; i < stack.size(); i++){
                editor.putString("hashtag_"+i, stack.get(i));
            }
            editor.commit();
        }
        catch (Exception e){}
    }

}
