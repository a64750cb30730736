package de.cyreno.android.libs.clientbackend.core.data;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * Client settings delivered by the backend. Only flat json structures
 * (only top-level parsing) are supported; every top-level entry is stored
 * as a string setting.
 */
public class CFClientSettings {
	
	private Map<String, String> settings = new HashMap<String, String>();
	
	/**
	 * Jackson calls this for every top-level property; a repeated key keeps its last value.
	 */
	@JsonAnySetter
	public void fromJSON(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * Checks whether such a setting was set during the instantiation
	 * of this instance of CFClientSettings.
	 *
	 * @param key the key for the setting which should be checked.
	 * @return whether there is such a setting.
	 */
	public boolean hasSetting(String key) {
		return settings.containsKey(key);
	}
	
	/**
	 * Returns the value for a given key. If this key is not set the
	 * given fallback is returned.
	 *
	 * @param key the key, whose value should be returned (if set)
	 * @param fallback the fallback, if setting is not present.
	 * @return the value of the setting, or the fallback if it is not set.
	 */
	public String getSetting(String key, String fallback) {
		// Presence decides, not the value: a key stored with null returns null, not the fallback.
		return hasSetting(key) == true ? settings.get(key) : fallback;
	}
	
}
