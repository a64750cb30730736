/*
 * Abstract base for entities keyed by an id that code assigns through setId. Both the id getter
 * and setter are hidden from JSON, and the id starts as an empty string.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class AbstractCFUserDataModule extends CFDataEntity {
	private String id = "";

	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}
	
	@JsonIgnore
	public void setId(String id) {
		this.id = id;
	}
}
