/*
 * Holds a ping reply: a ping flag, a server time and an API version string. Each instance takes
 * the next value of a static counter as its uid, starting at "1". No setter exists for the uid, so
 * it cannot be replaced.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFPing extends CFDataEntity {
	
	/**
	 * Shared by all instances and pre-incremented, so the first uid is "1".
	 */
	private static int ID_COUNTER = 0;	

	private boolean ping;
	private Date serverTime;
	/**
	 * Null until set, like the server time.
	 */
	private String api_version;
	
	private String uid = String.valueOf(++ID_COUNTER);

	public CFPing() {	}

	public boolean isPing() {
		return ping;
	}

	public void setPing(boolean ping) {
		this.ping = ping;
	}

	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	public String getApi_version() {
		return api_version;
	}

	public void setApi_version(String api_version) {
		this.api_version = api_version;
	}

	@Override
	public String getUid() {
		return uid;
	}
}
