package de.cyreno.android.libs.clientbackend.shiny.live_stream;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * Verwaltung einer Instanz des HTTP-Streams
 */
public class StreamPackage {
	/**
	 * Cookie parts starting with path= or domain= are dropped so only name=value pairs are sent;
	 * the match is case-sensitive.
	 */
	private static final Pattern regCookieIgnore = Pattern.compile("^(path=|domain=)");
	private static final Pattern regInfoLine = Pattern.compile("^#EXT-X-STREAM-INF");
	private static final Pattern regTarget = Pattern.compile("^([^#\\s].*)$");
	/**
	 * The value must be followed by a comma or the line end, e.g. "BANDWIDTH=800000," gives 800000.
	 */
	private static final Pattern regBandwidth = Pattern.compile("BANDWIDTH=(\\d+)(?:,|$)");
	/**
	 * Width and height need three or four digits each, e.g. "RESOLUTION=1280x720" gives 1280 and
	 * 720.
	 */
	private static final Pattern regResolution = Pattern.compile("RESOLUTION=(\\d{3,4})x(\\d{3,4})(?:,|$)");

	private final List<Stream> streams;
	private final Set<Resolution> resolutions;
	private final Set<Integer> bandwidths;
	private final String authCookie;
	private final DateTime tokenExpiry;
	private final Uri uri;

	public Uri getUri() {
		return uri;
	}

	/**
	 * Constructor
	 *
	 * @param contentStream  Roher Inhalt des Streams
	 * @param cookies        Cookie-Daten
	 * @param tokenExpiry    Ablaufdatum des Tokens
	 * @param url            URL der Playlist
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public StreamPackage(InputStream contentStream, String cookies, long tokenExpiry, String url) throws IOException, IllegalStateException {
		uri = Uri.parse(url);
		// Insertion-ordered sets keep playlist order and list a shared bandwidth once.
		bandwidths = new LinkedHashSet<>();
		resolutions = new LinkedHashSet<>();
		streams = new ArrayList<>();
		List<String> authCookies = new ArrayList<>();
		// Example: "a=1; path=/; b=2" becomes "a=1; b=2"; empty parts are skipped.
		for (String cookie : TextUtils.split(cookies, ";")) {
			cookie = cookie.trim();
			if (!cookie.isEmpty() && !regCookieIgnore.matcher(cookie).find())
				authCookies.add(cookie);
		}
		authCookie = TextUtils.join("; ", authCookies);

		BufferedReader r = new BufferedReader(new InputStreamReader(contentStream));
		String line;

		while ((line = r.readLine()) != null) {
			if (regInfoLine.matcher(line).find()) {
				// Stream-Definition

				String targetLine = r.readLine();
				// The line after an info line is consumed even when it does not match, so it is
				// never checked as an info line itself.
				if (regTarget.matcher(targetLine).find()) {
					// Ziel-URL folgt direkt auf die Info-Zeile
					if (Uri.parse(targetLine).isRelative())
						targetLine = URI.create(url).resolve(targetLine).toString();

					// Bandbreite
					Matcher bandwidthMatcher = regBandwidth.matcher(line);
					bandwidthMatcher.find();
					int bandwidth = Integer.parseInt(bandwidthMatcher.group(1));


					// Resolution
					Matcher resolutionMatcher = regResolution.matcher(line);
					resolutionMatcher.find();
					int width = Integer.parseInt(resolutionMatcher.group(1));
					int height = Integer.parseInt(resolutionMatcher.group(2));

					Stream stream = new Stream(targetLine, bandwidth, new Resolution(width, height), authCookie);
					streams.add(stream);
					resolutions.add(stream.getResolution());
					bandwidths.add(stream.getBandwidth());
				}
			}
		}

		// Joda reads the long as milliseconds since the epoch.
		this.tokenExpiry = new DateTime(tokenExpiry);
	}

	/**
	 * Zugriff auf alle verfuegbaren Streams
	 *
	 * @return Verfuegbare Streams
	 */
	public List<Stream> getStreams() {
		// Returns the internal list, so changes by callers alter this package.
		return streams;
	}

	/**
	 * Zugriff auf alle verfuegbaren Aufloesungen
	 * Die Reihenfolge entspricht dem Auftreten in der Playlist.
	 *
	 * @return Verfuegbare Aufloesungen
	 */
	public Set<Resolution> getResolutions() {
		return resolutions;
	}

	/**
	 * Zugriff auf alle verfuegbaren Bandbreiten
	 * Die Reihenfolge entspricht dem Auftreten in der Playlist.
	 *
	 * @return Verfuegbare Bandbreiten
	 */
	public Set<Integer> getBandwidths() {
		return bandwidths;
	}

	/**
	 * Zugriff auf die Request-Header, die dieser Stream benoetigt
	 *
	 * @return Request-Header
	 */
	public Map<String, String> getRequestHeader() {
		Map<String, String> headers = new HashMap<>();

		headers.put("Cookie", authCookie);

		return headers;
	}

	/**
	 * Zugriff auf alle Streams die durch die uebergebene Bandbreite angeboten werden
	 *
	 * @param bandwidth Bandbreite fuer die Filterung
	 * @return Streams die dieser Bandbreite entsprechen
	 */
	public List<Stream> getStreams(int bandwidth) {
		// Exact match only; empty when no stream has this bandwidth.
		List<Stream> filteredStreams = new ArrayList<>();
		for (Stream s : streams)
			if (s.getBandwidth() == bandwidth)
				filteredStreams.add(s);

		return filteredStreams;
	}

	/**
	 * Zugriff auf das Ablaufdatum
	 *
	 * @return Ablaufdatum
	 */
	public DateTime getTokenExpiry() {
		return tokenExpiry;
	}
}
