/*
 * Holds one playable variant of a live stream: its parsed target URI, bandwidth and resolution,
 * plus the cookie string that requests for that URI must send.
 */
package de.cyreno.android.libs.clientbackend.shiny.live_stream;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Stream {
	private final int bandwidth;
	private final Resolution resolution;
	private final Uri targetUri;
	private final String authCookie;

	public Stream(String targetUri, int bandwidth, Resolution resolution, String authCookie) {
		this.bandwidth = bandwidth;
		this.resolution = resolution;
		this.targetUri = Uri.parse(targetUri);
		this.authCookie = authCookie;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public int getBandwidth() {
		return bandwidth;
	}

	public Uri getTargetUri() {
		return targetUri;
	}

	@Override
	public String toString() {
		return String.format("%s @ %s : %s", resolution, bandwidth, targetUri);
	}

	/**
	 * Builds a fresh map on each call, holding only the Cookie header with the value passed to the
	 * constructor.
	 */
	public Map<String, String> getRequestHeaders() {
		Map<String, String> params = new HashMap<>();
		params.put("Cookie", authCookie);

		return params;
	}
}
