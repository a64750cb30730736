/*
 * Lazily creates one shared Jackson ObjectMapper that skips JSON properties with no matching field
 * instead of failing on them.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class ConfiguredObjectMapper extends ObjectMapper{
	private static ConfiguredObjectMapper instance = null;

	private ConfiguredObjectMapper(){
	}

	public static ConfiguredObjectMapper getInstance(){
		if (instance == null){
			instance = new ConfiguredObjectMapper();
			instance.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}

		return instance;
	}
}
