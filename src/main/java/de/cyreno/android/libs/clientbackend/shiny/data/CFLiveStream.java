/*
 * Holds a live stream's URL and its license server URL. The id is hidden from JSON in both
 * directions and stays null until code calls setId, so getUid returns null before that.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFLiveStream extends CFDataEntity {
	
	private String id;
	private String live_stream_url;
	private String license_server_url;
	
	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}

	public String getLive_stream_url() {
		return live_stream_url;
	}

	public void setLive_stream_url(String live_stream_url) {
		this.live_stream_url = live_stream_url;
	}

	public String getLicense_server_url() {
		return license_server_url;
	}

	public void setLicense_server_url(String license_server_url) {
		this.license_server_url = license_server_url;
	}
	
	@JsonIgnore
	public void setId(String id) {
		this.id = id;
	}

}
