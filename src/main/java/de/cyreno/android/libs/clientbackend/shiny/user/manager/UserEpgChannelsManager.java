/*
 * Saves and restores the order of channels a user chose. The order is kept as a comma-joined id
 * string in one preference file shared by all users, keyed by user id. saveChannels maps each
 * channel to its id and joins the ids, and getChosenChannelIds splits the stored string back into
 * ids in the same order.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.util.list_operations.ArrayListOperations;
import de.cyreno.android.libs.clientbackend.util.list_operations.ListMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserEpgChannelsManager {

    private static final String PREFERENCE_FILE_FORMAT = "epg_channels";

    private static final String CHANNEL_ID_DELIMITER = ",";

    private CFUserModel user;

    public UserEpgChannelsManager(CFUserModel user) {
        this.user = user;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_FORMAT, Context.MODE_PRIVATE);
    }

    public void saveChannels(Context context, List<CFChannelModel> channelModels) {
        String userId = user.getData().getUser_id();
        // Order is kept: channels with ids "7", "3" and "9" are stored as "7,3,9" and read back as
        // ["7", "3", "9"].
        String channelIdOrder = new ArrayListOperations<CFChannelModel>(channelModels).
                map(new ListMapper<CFChannelModel, String>() {
                    @Override
                    public String map(CFChannelModel item, int index) {
                        return item.getData().getId();
                    }
                }).join(CHANNEL_ID_DELIMITER);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getChosenChannelIds already sees the new list. Saving overwrites any earlier
        // list for the same user.
        getPreferences(context).edit().putString(userId, channelIdOrder).apply();
    }

    public List<String> getChosenChannelIds(Context context) {
        String userId = user.getData().getUser_id();
        // With nothing saved the list is empty. A copy, so that callers can drop ids that are gone.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getPreferences(context).getString(userId, ""), CHANNEL_ID_DELIMITER)));
    }
}
