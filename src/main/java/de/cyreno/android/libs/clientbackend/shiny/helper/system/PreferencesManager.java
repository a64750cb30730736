package de.cyreno.android.libs.clientbackend.shiny.helper.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Accesses the preferences stored in a named preference file.
 */
public class PreferencesManager {

    private final Context context;
    private String fileName;

    public PreferencesManager(Context context, String fileName) {
        // Holds the application context so a passed Activity is not kept alive.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
    }

    protected SharedPreferences getPreferenceFile() {
        return context.getSharedPreferences(getPreferenceFileName(), Context.MODE_PRIVATE);
    }

    protected String getPreferenceFileName() {
        return fileName;
    }

    public SharedPreferences getPreferences() {
        return getPreferenceFile();
    }

    /**
     * Return a preference value.
     *
     * @param key          Key to retrieve (i.e. enumName.name() or {@code context.getString(R.string.key)})
     * @param defaultValue Default value to return when no value is found
     * @param <T>          should be the default type. Allows: Boolean, Integer, String, Float, Long.
     * @return Value of the preference key as defaultValue.class
     */
    @SuppressWarnings("unchecked")
    public <T> T getPreference(final String key, final T defaultValue) {
        // The runtime class of defaultValue picks the typed getter; a null or other-typed default
        // returns defaultValue unchanged without reading.
        T value = defaultValue;
        SharedPreferences preferences = getPreferenceFile();

        if (Boolean.class.isInstance(defaultValue)) {
            value = (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if (Integer.class.isInstance(defaultValue)) {
            // The stored type must match. getPreference("k", 0) reads an int, and if "k" was saved
            // as 0L SharedPreferences throws ClassCastException.
            value = (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        } else if (String.class.isInstance(defaultValue)) {
            value = (T) String.valueOf(preferences.getString(key, (String) defaultValue));
        } else if (Float.class.isInstance(defaultValue)) {
            value = (T) Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
        } else if (Long.class.isInstance(defaultValue)) {
            value = (T) Long.valueOf(preferences.getLong(key, (Long) defaultValue));
        }

        return value;
    }

    /**
     * Get the user preferences value corresponding to the key.
     *
     * @param key          Enum to retrieve (with .name()) to enums {@code [key.name(), defaultValue]} used.
     * @param defaultValue Default value to return when no value is found
     * @param <T>          should be the default type. Allows: Boolean, Integer, String, Float, Long.
     * @return Value of the preference key as defaultValue.class
     */
    public <T> T getPreference(final Enum key, final T defaultValue) {
        return getPreference(key.name(), defaultValue);
    }

    /**
     * Convenience method for getPreference(String, T). But this runs async.
     *
     * @param key          Key to retrieve (i.e. enumName.name() or {@code context.getString(R.string.key)})
     * @param defaultValue Default value to return when no value is found
     * @param <T>          should be the default type. Allows: Boolean, Integer, String, Float, Long.
     * @return Value of the preference key as defaultValue.class
     */
    public <T> Promise<T, Exception, Void> getPreferenceAsync(final String key, final T defaultValue) {
        // Settled on the AsyncTask worker thread, so plain done/fail callbacks run there too; the
        // UI callback classes move them to the main thread.
        final Deferred<T, Exception, Void> preference_dfd = new DeferredObject<>();
        new AsyncTask<String, Void, T>() {

            @Override
            protected T doInBackground(String... strings) {
                T preference = null;
                try {
                    preference = getPreference(strings[0], defaultValue);
                    preference_dfd.resolve(preference);
                } catch (Exception ex) {
                    preference_dfd.reject(ex);
                }
                return preference;
            }
        }.execute(key);

        return preference_dfd.promise();
    }

    /**
     * Get the user preferences value corresponding to the key, async.
     * The {@code defaultValue.class} must match the requested type.
     *
     * @param key          Enum to retrieve (with .name()) to enums {@code [key.name(), defaultValue]} used.
     * @param defaultValue Default value to return when no value is found
     * @param <T>          should be the default type.
     * @return Value of the preference key as defaultValue.class
     */
    public <T> Promise<T, Exception, Void> getPreferenceAsync(final Enum key, final T defaultValue) {
        return getPreferenceAsync(key.name(), defaultValue);
    }

    /**
     * Save a preference value.
     *
     * @param key      Key to retrieve (i.e. enumName.name() or {@code context.getString(R.string.key)})
     * @param newValue The new value for the preference, must match the GetPreference get
     * @param <T>      The defaultValue's value must be getPreference() method's return type.
     */
    public <T> void setPreference(final String key, final T newValue) {
        SharedPreferences preferences = getPreferenceFile();

        SharedPreferences.Editor editable_preferences = preferences.edit();
        // Unsupported or null values write nothing, yet apply() still runs.
        if (Boolean.class.isInstance(newValue)) {
            editable_preferences.putBoolean(key, (Boolean) newValue);
        } else if (Integer.class.isInstance(newValue)) {
            editable_preferences.putInt(key, (Integer) newValue);
        } else if (String.class.isInstance(newValue)) {
            editable_preferences.putString(key, (String) newValue);
        } else if (Float.class.isInstance(newValue)) {
            editable_preferences.putFloat(key, (Float) newValue);
        } else if (Long.class.isInstance(newValue)) {
            editable_preferences.putLong(key, (Long) newValue);
        }
        // apply() updates memory at once and writes the disk later, so reads right after see the
        // new value.
        editable_preferences.apply();
    }

    /**
     * Set the user preferences value corresponding to the key.
     * The {@code newValue.class} must match the requested type for the getPreference().
     *
     * @param key      Enum reference used for storing (uses {@code key.name()}).
     * @param newValue The new value for the preference, must match the GetPreference get
     * @param <T>      The defaultValue's value must be getPreference() method's return type.
     */
    public <T> void setPreference(final Enum key, final T newValue) {
        setPreference(key.name(), newValue);
    }

    /**
     * Convenience method for setPreference(String, T). But this runs async.
     *
     * @param key      Key to retrieve (i.e. enumName.name() or {@code context.getString(R.string.key)})
     * @param newValue The new value for the preference, must match the GetPreference get
     * @param <T>      The defaultValue's value must be getPreference() method's return type.
     * @return on completion this wil resolve
     */
    public <T> Promise<Void, Exception, Void> setPreferenceAsync(final String key, final T newValue) {
        final SimpleDeferred dfd = new SimpleDeferred();
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... objects) {
                try {
                    setPreference((String) objects[0], objects[1]);
                    // Resolves once the value is in memory; the disk write from apply() may still
                    // be pending.
                    dfd.resolve();
                } catch (Exception e) {
                    dfd.reject(e);
                }
                return null;
            }
        }.execute(key, newValue);
        return dfd.promise();
    }

    /**
     * Set the user preferences value corresponding to the key.
     * The {@code newValue.class} must match the requested type for the getPreference().
     * This runs async.
     *
     * @param key      Enum reference used for storing (uses {@code key.name()}).
     * @param newValue The new value for the preference, must match the GetPreference get
     * @param <T>      The defaultValue's value must be getPreference() method's return type.
     * @return on completion this wil resolve
     */
    public <T> Promise<Void, Exception, Void> setPreferenceAsync(final Enum key, final T newValue) {
        return setPreferenceAsync(key.name(), newValue);
    }

    public void removePreference(final String key) {
        // commit() writes synchronously, so calling this on the main thread blocks for the disk
        // write.
        getPreferenceFile().edit().remove(key).commit();
    }

    /**
     * Convenience method for removePreference(String). But this runs async.
     *
     * @param key Key to remove (i.e. enumName.name() or {@code context.getString(R.string.key)})
     * @return on completion this wil resolve
     */
    public Promise<Void, Exception, Void> removePreferenceAsync(final String key) {
        final SimpleDeferred dfd = new SimpleDeferred();
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... strings) {
                // Runs removePreference's blocking commit() on the worker thread.
                removePreference(strings[0]);
                dfd.resolve();
                return null;
            }
        }.execute(key);
        return dfd.promise();
    }

    /**
     * Deletes ALL values stored in this preference file.
     */
    public void clearPreferences() {
        // Synchronous commit; every key in this file is removed, not only those this class wrote.
        getPreferenceFile().edit().clear().commit();
    }
}
