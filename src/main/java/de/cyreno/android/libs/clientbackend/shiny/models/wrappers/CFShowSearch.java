/*
 * Searches shows by the text held in the inherited id, sent as searchstring, and exposes the
 * matches as CFShowModel objects. handleApiResponse keeps the parsed response in data and builds
 * shows from its found array. serializeForDatabase writes that raw structure, and
 * deserializeFromDatabase parses it again and rebuilds shows the same way.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class CFShowSearch extends AbstractCFDataWrapper<CFShowModel> {

	// the raw json data
	private JSONStructure data;

	// the sub sections
	private List<CFShowModel> shows;

	@Override
	protected List<CFShowModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{
		JsonNode json_response = response.getContent();

		data = JSONUtils.parseJsonObject(json_response, JSONStructure.class);
		// Returns the same list object that getShows exposes, not a copy.
		return createModelList(data);
	}

	private List<CFShowModel> createModelList (JSONStructure data)
	{
		// A new list on each call, so a later search replaces the earlier results.
		shows = new ArrayList<>();

		for (CFShow show : data.found) {
			shows.add(new CFShowModel(show));
		}

		return shows;
	}

	@Override
	protected String getApiPath ()
	{
		return "api/searchShow";
	}

	@Override
	protected Map<String, String> getApiParams ()
	{
		Map<String, String> params = new HashMap<>();
		params.put("searchstring", getId());

		return params;
	}

	@Override
	public int getTTL ()
	{
		return 5 * 60 * 1000;
	}

	public List<CFShowModel> getShows ()
	{
		// Null until a response or a restore has run.
		return shows;
	}

	@Override
	public String serializeForDatabase ()
	{
		ObjectMapper mapper = new ObjectMapper();
		String s = "";
		try {
			s = mapper.writeValueAsString(data);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		data = JSONUtils.parseJsonObject(serialized_object, JSONStructure.class);
		// The return value is not needed, because createModelList already stores the list in
		// shows.
		createModelList(data);
	}

	/* private json stuff goes here */
	public static class JSONStructure {
		public List<CFShow> found;
	}
}
