/*
 * Holds a ping reply and estimates how far the server clock is from the device clock.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;

public class PingResponse extends BackendResponse{

	private boolean ping;

	private String api_version;

	private String serverTime;
	private long deviceTime;

	public boolean isPing() {
		return ping;
	}

	public void setPing(boolean ping) {
		this.ping = ping;
	}

	public String getApi_version() {
		return api_version;
	}

	public void setApi_version(String api_version) {
		this.api_version = api_version;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		// The device time is captured at the moment the server time is stored, so the two values
		// form one pair for getDeviceDelay.
		deviceTime = System.currentTimeMillis();
		this.serverTime = serverTime;
	}

	/**
	 * Returns server minus device time in ms, or 0 when serverTime is null; for example, a server
	 * value of 1000500 with a device value of 1000000 gives 500.
	 */
	public long getDeviceDelay(){
		long serverTimeMillis = 0;
		long value = 0;

		if (serverTime != null){
			serverTimeMillis = DateHelper.getDateInMilliseconds(serverTime);
			value = serverTimeMillis - deviceTime;
		}
		return value;
	}
}
