/*
 * Static helpers that pack the ids of data models into a Bundle, attach it to an Intent under the
 * "params" key, and read it back later. On the way in, createParamBundle builds the bundle and
 * addParamBundleToIntent stores it. On the way out, getParamsFromSavedInstanceState picks saved
 * state first, or else fragment arguments or intent extras, and extractParams unwraps the nested
 * "params" bundle when present.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

public final class CFBundleHelper {

    private CFBundleHelper() {
    }

    public static final String KEY_PARAM_BUNDLE = "params";
    public static final String KEY_SHOW = "show";
    public static final String KEY_SHOW_ID = "show_id";

    public static final String KEY_VIDEO_URL = "video_url";
    public static final String KEY_VIDEO_ID = "video_id";
    public static final String KEY_STREAM_ID = "stream_id";
    /**
     * KEY_USER_ID and KEY_TWITTER_USER_ID both hold "user_id", so in one Bundle they address the
     * same entry and the later put replaces the earlier one.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_SOURCE = "user_source";

    public static final String KEY_VIDEO_AD_SHOWN = "video_ad_shown";
    public static final String KEY_SKIP_AD = "skip_ad";
    public static final String KEY_VIDEO_POSITION = "video_position";

    public static final String KEY_COMMENT_ID = "comment_id";

    public static final String KEY_COMMENT = "comment";
    public static final String KEY_USER = "user";
    public static final String KEY_TWITTER_USER_ID = "user_id";
    public static final String KEY_TWITTER_USER_SCREEN_NAME = "user_screen_name";

    public static final String KEY_BROADCAST = "broadcast";
    public static final String KEY_BROADCAST_ID = "broadcast_id";
    public static final String KEY_CHANNEL_ID = "channel_id";


    public static final String KEY_SCROLL_POSITION_INDEX = "scroll_position_index";
    public static final String KEY_SCROLL_POSITION_TOP = "scroll_position_top";

    public static final String KEY_SOCCER_GAME_ID = "soccer_game_id";
    public static final String KEY_SOCCER_TEAM_ID = "soccer_team_id";
    public static final String KEY_SOCCER_COMPETITION_ID = "competition_id";

    public static final String KEY_IAP_PACKAGE = "iap_package";

    public static final String KEY_PUBLISHER_ID = "publisher_id";
    public static final String KEY_PUBLISHER_NEWS = "publisher_news";
    public static final String KEY_FORCE_PUBLISHER = "publisher_force";

    /**
     * Each model is matched by the first instanceof branch that fits and contributes one string
     * id. A null element or an unlisted type matches nothing and is skipped, and calling with no
     * arguments gives an empty Bundle. Two models of the same type share a key, so the last one
     * wins. Soccer game, publisher and video ids pass through String.valueOf, so an id of 42 is
     * stored as "42".
     */
    public static Bundle createParamBundle(AbstractCFDataModel... models) {
        Bundle bundle = new Bundle();
        for (AbstractCFDataModel model : models) {
            if (model instanceof CFShowModel) {
                bundle.putString(KEY_SHOW_ID, ((CFShowModel) model).getData().getId());
            } else if (model instanceof CFCommentModel) {
                bundle.putString(KEY_COMMENT_ID, ((CFCommentModel) model).getData().getId());
            } else if (model instanceof CFUserModel) {
                bundle.putString(KEY_USER_ID, ((CFUserModel) model).getData().getUser_id());
            } else if (model instanceof CFBroadcastModel) {
                bundle.putString(KEY_BROADCAST_ID, ((CFBroadcastModel) model).getData().getId());
            } else if (model instanceof CFChannelModel) {
                bundle.putString(KEY_CHANNEL_ID, ((CFChannelModel) model).getData().getId());
            } else if (model instanceof CFSoccerGameModel) {
                bundle.putString(KEY_SOCCER_GAME_ID, String.valueOf(((CFSoccerGameModel) model).getData().getId()));
            } else if (model instanceof CFPublisherModel) {
                bundle.putString(KEY_PUBLISHER_ID, String.valueOf(((CFPublisherModel) model).getData().getId()));
            } else if (model instanceof CFVideoModel) {
                bundle.putString(KEY_VIDEO_ID, String.valueOf(((CFVideoModel) model).getData().getId()));
            }
        }
        return bundle;
    }

    /**
     * Returns the same intent so calls can be chained. The Bundle overload below returns nothing
     * and stores the given bundle as it is.
     */
    public static Intent addParamBundleToIntent(Intent intent, AbstractCFDataModel... models) {
        intent.putExtra(KEY_PARAM_BUNDLE, createParamBundle(models));
        return intent;
    }

    public static void addParamBundleToIntent(Intent intent, Bundle paramBundle) {
        intent.putExtra(KEY_PARAM_BUNDLE, paramBundle);
    }

    /**
     * Saved state wins over the fragment's arguments even when it lacks a "params" entry, in which
     * case extractParams returns the saved bundle itself. A null saved state together with null
     * arguments yields an empty Bundle.
     */
    public static Bundle getParamsFromSavedInstanceState(Bundle savedInstanceState, Fragment fragment) {
        return extractParams(savedInstanceState != null ? savedInstanceState : fragment.getArguments());
    }


    public static Bundle getParamsFromSavedInstanceState(Bundle savedInstanceState, android.app.Fragment fragment) {
        return extractParams(savedInstanceState != null ? savedInstanceState : fragment.getArguments());
    }

    public static Bundle getParamsFromSavedInstanceState(Bundle savedInstanceState, Activity activity) {
        return extractParams(savedInstanceState != null ? savedInstanceState : activity.getIntent().getExtras());
    }

    /**
     * With include_meta, the activity's manifest meta-data is merged in through putAll, replacing
     * params entries that have equal keys. Because extractParams may return the intent extras or
     * the saved bundle itself, the merge can write into that bundle. A missing component or a
     * NullPointerException is swallowed, which leaves params without meta-data.
     */
    public static Bundle getParamsFromSavedInstanceState(Bundle savedInstanceState, Activity activity, boolean include_meta) {
        Bundle params = getParamsFromSavedInstanceState(savedInstanceState, activity);

        if (include_meta) {
            try {
                ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (info.metaData != null)
                    params.putAll(info.metaData);
            } catch (PackageManager.NameNotFoundException | NullPointerException ignore) {
            }
        }

        return params;
    }

    /**
     * Null gives a new empty Bundle. A bundle with a non-null "params" value returns that value
     * cast to Bundle, which throws ClassCastException for any other type. Otherwise the bundle
     * itself is returned without copying. For extras {params: {show_id: "7"}}, the result is
     * {show_id: "7"}.
     */
    public static Bundle extractParams(Bundle bundle) {
        if (bundle == null)
            return new Bundle();
        else if (bundle.get(KEY_PARAM_BUNDLE) != null)
            return (Bundle) bundle.get(KEY_PARAM_BUNDLE);
        else
            return bundle;
    }
}
