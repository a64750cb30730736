/*
 * Turns the highlight-broadcast response into broadcast models split into three sections: heroes,
 * TV tips and top ten. handleApiResponse parses the JSON into JSONStructure and keeps it in data.
 * explodeJsonData then rebuilds the three section lists and one combined list from it. The raw
 * data is what goes to the database, and deserializeFromDatabase runs the same explode step, so
 * the section getters behave alike after a live response or a restore. Until one of these has run,
 * the getters return null.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class CFHighlightBroadcasts extends AbstractCFDataWrapper<CFBroadcastModel> {
	// the raw json data
	private JSONStructure data;

	// the sub sections
	private List<CFBroadcastModel> heroes;
	private List<CFBroadcastModel> tipps;
	private List<CFBroadcastModel> top10;

	@Override
	protected List<CFBroadcastModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{
		JsonNode json_response = response.getContent();

		data = JSONUtils.parseJsonObject(json_response, JSONStructure.class);
		return explodeJsonData();
	}

	private List<CFBroadcastModel> explodeJsonData ()
	{
		// Fresh lists on each call, so a second response or restore replaces the earlier sections
		// instead of appending to them.
		heroes = new ArrayList<>();
		tipps = new ArrayList<>();
		top10 = new ArrayList<>();

		List<CFBroadcastModel> broadcastModels = new ArrayList<>();

		// This call order sets the combined list order: all heroes, then tips, then top ten. Each
		// model object goes into both the combined list and its own section.
		addBroadcastsToField(data.heroes, broadcastModels, heroes);
		addBroadcastsToField(data.tv_tipps, broadcastModels, tipps);
		addBroadcastsToField(data.top_ten, broadcastModels, top10);

		return broadcastModels;
	}

	private void addBroadcastsToField (List<JSONStructure.BroadcastShowWrapper> showWrappers, List<CFBroadcastModel> referenceList, List<CFBroadcastModel> fieldList)
	{
		for (JSONStructure.BroadcastShowWrapper wrapper : showWrappers) {
			// Wrappers without a broadcast are dropped from both lists, and show_id is not read.
			if (wrapper.broadcast != null) {
				CFBroadcastModel broadcastModel = new CFBroadcastModel(wrapper.broadcast);
				referenceList.add(broadcastModel);
				fieldList.add(broadcastModel);
			}
		}
	}

	@Override
	protected String getApiPath ()
	{
		return "api/getHighlightBroadcasts";
	}

	@Override
	public int getTTL ()
	{
		return 360 * 1000;
	}

	public List<CFBroadcastModel> getHeroes ()
	{
		return heroes;
	}

	public List<CFBroadcastModel> getTipps ()
	{
		return tipps;
	}

	public List<CFBroadcastModel> getTop10 ()
	{
		return top10;
	}

	@Override
	public String serializeForDatabase ()
	{
		ObjectMapper mapper = new ObjectMapper();
		String s = "";
		try {
			// Writes the raw parsed structure, so show_id values and wrappers with a null
			// broadcast are stored even though they yield no models.
			s = mapper.writeValueAsString(data);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		data = JSONUtils.parseJsonObject(serialized_object, JSONStructure.class);
		// Only the section fields matter here, so the combined list that explodeJsonData returns
		// is discarded.
		explodeJsonData();
	}

	/* private json stuff goes here */
	public static class JSONStructure {
		public List<BroadcastShowWrapper> heroes;
		public List<BroadcastShowWrapper> tv_tipps;
		public List<BroadcastShowWrapper> top_ten;

		public static class BroadcastShowWrapper {
			public CFBroadcast broadcast;
			public String show_id;
		}
	}


}
