package de.cyreno.android.libs.clientbackend.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a twitter proxy search: the tweets under "results".
 */
public class TWSearchApiResponse {

	private List<CFTwitterComment> results = new ArrayList<CFTwitterComment>();

	public List<CFTwitterComment> getResults() {
		return results;
	}

	public void setResults(List<CFTwitterComment> results) {
		this.results = results;
	}
}
