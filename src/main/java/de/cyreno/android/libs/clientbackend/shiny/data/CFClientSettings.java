/*
 * Free-form key/value settings store. Each value passed to handleUnknown is kept in a map. The
 * any-getter writes the map back out as flat top-level properties, so keys without a field of
 * their own survive a round trip.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonIgnore;

public class CFClientSettings extends CFDataEntity implements Serializable {

	/**
	 * Fixed uid, so every instance reports the same key.
	 */
	private static final String ID = "0";
	
	private Map<String, Object> settings;

	public CFClientSettings() {
		this.settings = new HashMap<String, Object>();
	}

	@Override
	public String getUid() {
		return ID;
	}
	
	@Override
	public void handleUnknown(String key, Object value) {
		// A later value for the same key overwrites the earlier one.
		settings.put(key, value);
	}
	
	@JsonAnyGetter
	public Map<String, Object> toJSON() {
		return this.settings;
	}
	
	@JsonIgnore
	public boolean hasSetting(String key) {
		return settings.containsKey(key);
	}
	
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public <T> T getSetting(String key, T fallback) {
		if (this.hasSetting(key)) {
			return (T) settings.get(key);
		}
		return fallback;
	}
	
	@Override
	public int hashCode() {
		return settings.hashCode();
	}
}
