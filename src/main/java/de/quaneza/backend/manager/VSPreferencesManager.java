/*
 * Persists favorite publisher ids as one comma-separated string and per-publisher video counts as
 * "id;count," pairs in a dedicated preferences file. Every read parses the stored string into a
 * fresh collection and every write rebuilds and saves the whole string, so each setter loads,
 * changes and saves in one call.
 */
package de.quaneza.backend.manager;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VSPreferencesManager extends PreferencesManager {

    public enum PREFERENCE_FIELDS {
        VIDEOSTARTS_FAVORITS,
        VIDEOSTARTS_VIDEO_COUNT
    }

    /**
     * Passed to the base class as the preferences file name, which keeps these values apart from
     * other preference files.
     */
    private static final String FILENAME = "vs_preferences";

    public VSPreferencesManager(Context context) {
        super(context, FILENAME);
    }

    /**
     * Looks for an exact match of the id in the comma-split string without building a list.
     */
    public boolean isPublisherFavorit(String id) {
        String[] ids = getPreference(PREFERENCE_FIELDS.VIDEOSTARTS_FAVORITS, "").split(",");
        for (String s : ids) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The length check keeps an empty preference from giving a list that holds one empty string.
     * The result is a new mutable list that callers may change.
     */
    public List<String> getFavoritPublishers() {
        List<String> publisherList;
        String publisherIdSrings = getPreference(PREFERENCE_FIELDS.VIDEOSTARTS_FAVORITS, "");
        if (publisherIdSrings.length() > 0) {
            String[] ids = publisherIdSrings.split(",");
            publisherList = new ArrayList<String>(Arrays.asList(ids));
        } else {
            publisherList = new ArrayList<String>();
        }
        return publisherList;
    }

    /**
     * Appends the id only when it is absent, so stored ids stay unique. Nothing is written for a
     * duplicate.
     */
    public void setPublisherFavorit(String id) {
        List<String> publisherIds = getFavoritPublishers();
        boolean alreadyInsert = false;
        for (String s : publisherIds) {
            if (s.equals(id)) {
                alreadyInsert = true;
            }
        }
        if (!alreadyInsert) {
            publisherIds.add(id);
            savePublishersFavorit(publisherIds);
        }
    }

    public void unsetPublisherFavorit(String id) {
        List<String> publisherList = getFavoritPublishers();
        // remove drops only the first match, which is enough because ids are kept unique. The list
        // is saved even when the id was absent.
        publisherList.remove(id);
        savePublishersFavorit(publisherList);
    }

    public void savePublishersFavorit(List<String> publisherIds) {
        StringBuilder sb = new StringBuilder();
        // Empty ids are skipped, and a comma follows every kept id except the last element. For
        // example, [a, b, c] becomes "a,b,c".
        for (int i = 0; i < publisherIds.size(); i++) {
            if (publisherIds.get(i).length() > 0) {
                sb.append(publisherIds.get(i));
                if (i == publisherIds.size() - 1)
                    continue;
                sb.append(",");
            }
        }
        setPreference(PREFERENCE_FIELDS.VIDEOSTARTS_FAVORITS, sb.toString());
    }

    public int getVideoCount(String publisherId) {

        Integer count = this.getVideoCounts().get(publisherId);

        // A publisher with no saved count reads as zero.
        return count == null ? 0 : count;
    }


    public void saveVideoCount(String publisherId, int value) {
        Map<String, Integer> returnMap = getVideoCounts();
        returnMap.put(publisherId, value);

        saveVideoCounts(returnMap);
    }

    /**
     * Ids must not contain ',' or ';', and counts must parse as integers. Otherwise the split or
     * Integer.valueOf fails.
     */
    private Map<String, Integer> getVideoCounts() {
        Map<String, Integer> returnMap;
        String publisherIdSrings = getPreference(PREFERENCE_FIELDS.VIDEOSTARTS_VIDEO_COUNT, "");

        if (publisherIdSrings.length() > 0) {
            String[] elements = publisherIdSrings.split(",");
            returnMap = new HashMap<String, Integer>();

            for (String el : elements) {
                String[] savedPublisher = el.split(";");
                returnMap.put(savedPublisher[0], Integer.valueOf(savedPublisher[1]));
            }
        } else {
            returnMap = new HashMap<String, Integer>();
        }

        return returnMap;
    }

    private void saveVideoCounts(Map<String, Integer> videoCountMap) {
        StringBuilder sb = new StringBuilder();

        // Each entry ends with a comma, so {a=3} gives "a;3,". String.split drops the trailing
        // empty piece, so getVideoCounts reads the value back unchanged.
        Iterator<String> keys = videoCountMap.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            sb.append(key);
            sb.append(";");
            sb.append(videoCountMap.get(key));
            sb.append(",");
        }

        setPreference(PREFERENCE_FIELDS.VIDEOSTARTS_VIDEO_COUNT, sb.toString());
    }
}
