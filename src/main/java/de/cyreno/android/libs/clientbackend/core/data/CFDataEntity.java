package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Base of the data entities. The uid identifies an entity, for example as the cache id of its
 * model.
 */
public abstract class CFDataEntity {

	public abstract String getUid();

	/**
	 * Serializes this entity with the shared mapper. If Jackson throws, "" is returned.
	 */
	@JsonIgnore
	public String getAsJSON() {
		try {
			return JSONUtils.getMapper().writeValueAsString(this);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Receives every JSON property without a matching setter. Ignored here; subclasses override it
	 * to keep such values.
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}
}
