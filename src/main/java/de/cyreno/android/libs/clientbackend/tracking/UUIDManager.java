/*
 * Finds or creates a persistent device identifier and keeps it in a static cache. readUUID tries,
 * in order, a file in the public external storage directory, app-private shared preferences,
 * ANDROID_ID reshaped into UUID form, and finally a random UUID. Any value that is newly made, or
 * that did not come from the file, is written back to the file if possible, or else to shared
 * preferences.
 */
package de.cyreno.android.libs.clientbackend.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UUIDManager {

    private static final String SETTING_FILE_PATH = ".data";

    private static final String SETTING_FILE_NAME = ".cf_global_settings";

    /**
     * Matches only a value of exactly 16 characters, splitting it into two halves of eight.
     */
    private static final Pattern UUID_SPLIT = Pattern.compile("^(.{8})(.{8})$");
    /**
     * With halves 01234567 and 89abcdef, the result is 01234567-0000-4000-b000-89abcdef0000, 36
     * characters in the usual UUID layout.
     */
    private static final String UUID_FORMAT = "%s-0000-4000-b000-%s0000";

    private static String cachedUUID;

    public static String getUUID(Context applicationContext) {
        // A cache hit skips all storage access; until the first read finishes, each call goes
        // through readUUID.
        return cachedUUID != null ? cachedUUID : readUUID(applicationContext);
    }

    private static String readUUID(Context applicationContext) {
        String uuid = null;

        //Try to  get medium that can be read i.e. access files
        String state = Environment.getExternalStorageState();

        File uuid_path = null, uuid_file = null;
        boolean read_from_fs = false, new_uuid = false;
        // Without mounted external storage the file step is skipped and uuid_path stays null,
        // which also skips writing the file later.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //Media can be read
            uuid_path = Environment.getExternalStoragePublicDirectory(SETTING_FILE_PATH);
            uuid_file = new File(uuid_path, SETTING_FILE_NAME);

            //Was it already saved to the file ?
            if (uuid_file.exists()) {
                FileInputStream fis;
                StringBuilder builder;
                try {
                    fis = new FileInputStream(uuid_file);
                    builder = new StringBuilder("");
                    byte[] buffer = new byte[1024];
                    try {
                        int bytesRead = 0;
                        do {
                            bytesRead = fis.read(buffer);
                            if (bytesRead != -1) {
                                builder.append(new String(buffer, 0, bytesRead));
                            }
                        } while (bytesRead != -1);
                        // The file contents are taken as they are, without trimming.
                        uuid = builder.toString();
                        read_from_fs = true;
                    } catch (IOException e) {
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                } // File.exists() should have saved us already.
            }
        }

        /*** The UUID is on the local app data ? ***/
        if (uuid == null || uuid.trim().equals("")) {
            // Reached when the file was absent, unreadable or blank.
            SharedPreferences prefs;
            prefs = applicationContext.getSharedPreferences("TrackingPreferences", Context.MODE_PRIVATE);
            uuid = prefs.getString("DeviceID", null);
        }

        /*** Generate an UUID based on the device ID ? ***/
        if (uuid == null) {
            uuid = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            //UUID need to have the right format, check and modify uuid
            if (uuid != null) {
                Matcher matcher = UUID_SPLIT.matcher(uuid);
                // Anything but exactly 16 characters fails the match and is dropped, which leads
                // to the random fallback.
                if (matcher.matches()) {
                    uuid = String.format(UUID_FORMAT, matcher.group(1), matcher.group(2));
                }
                else {
                    uuid = null;
                }
            }

            //Let's fall back to another solution
            if (uuid == null || "".equals(uuid.trim())) {
                uuid = UUID.randomUUID().toString();
            }
            // Set for both ANDROID_ID and random values, so either one is stored below.
            new_uuid = true;
        }

        /*** Store that for next time ***/
        if (new_uuid || !read_from_fs) {
            //Writing on the sd card ?
            boolean uuid_saved = false;
            // Storing also runs when the id came from preferences, so it is copied to the file
            // once external storage is available.
            if (uuid_path != null && (uuid_path.mkdirs() || uuid_path.exists())) {
                if (uuid_file != null) {
                    FileOutputStream fos;
                    try {
                        // createNewFile returns false when the file already exists, so an existing
                        // file is never overwritten and the id goes to preferences instead.
                        boolean created = uuid_file.createNewFile();
                        if (created) {
                            fos = new FileOutputStream(uuid_file);
                            OutputStreamWriter fr = new OutputStreamWriter(fos, "utf-8");
                            fr.write(uuid);
                            fr.close();
                            uuid_saved = true;
                        }
                    } catch (IOException e) {
                    }
                }
            }

            //If not written on sdcard, save it on the app
            if (uuid_saved == false) {
                // Same file and key as the read above, so this value is found there on the next
                // cold start.
                SharedPreferences prefs;
                prefs = applicationContext.getSharedPreferences("TrackingPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = prefs.edit();
                e.putString("DeviceID", uuid);
                e.apply();
            }
        }

        // Only the first result is cached; getUUID returns it from then on.
        if (cachedUUID == null) {
            cachedUUID = uuid;
        }
        return uuid;
    }
}
