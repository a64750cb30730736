/*
 * Fetches the next broadcast of one show and keeps it as a single CFBroadcastModel. setId and
 * getId are overridden so the id lives in show_id, which is sent as the show_id parameter.
 * handleApiResponse builds the model from the broadcast field and returns it in a one-element
 * list. The database form is the model's own serialization, and deserializeFromDatabase also
 * restores show_id from it.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFShowNextBroadcast extends AbstractCFDataWrapper<CFBroadcastModel> {

	private CFBroadcastModel broadcastModel;

	private String show_id;

	@Override
	public void setId (String id)
	{
		this.show_id = id;
	}

	@Override
	public String getId ()
	{
		return show_id;
	}

	private void createBroadcastModelFromData (CFBroadcast broadcast)
	{
		broadcastModel = new CFBroadcastModel(broadcast);
	}

	@Override
	protected List<CFBroadcastModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{
		// parse json structure
		JSONStructure data = JSONUtils.parseJsonObject(response.getContent(), JSONStructure.class);

		// create new list of broadcastes
		List<CFBroadcastModel> broadcasts = new ArrayList<>();

		// create list model from data
		createBroadcastModelFromData(data.broadcast);

		// The returned list holds exactly one entry, and it is the same object kept in
		// broadcastModel.
		broadcasts.add(broadcastModel);
		return broadcasts;
	}

	@Override
	protected String getApiPath ()
	{
		return "restapi/broadcasts/next";
	}

	@Override
	protected Map<String, String> getApiParams ()
	{
		Map<String, String> params = new HashMap<>();
		params.put("show_id", show_id);

		return params;
	}

	@Override
	public int getTTL ()
	{
		return 5 * 60 * 1000;
	}

	@Override
	public String serializeForDatabase ()
	{
		// broadcastModel must already be set by handleApiResponse or deserializeFromDatabase.
		return broadcastModel.serializeForDatabase();
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		broadcastModel = new CFBroadcastModel();
		broadcastModel.deserializeFromDatabase(serialized_object);

		// Takes show_id from the stored broadcast, so getId and getApiParams have it again after a
		// restore.
		setId(broadcastModel.getData().getShow_id());
	}

	public CFBroadcastModel getBroadcast ()
	{
		return broadcastModel;
	}


	/* private json stuff goes here */
	public static class JSONStructure {
		public CFBroadcast broadcast;
	}
}
