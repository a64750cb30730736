/*
 * Loads the EPG channel list from "restapi/channels" with in_epg=1, sorts it and keeps it as
 * channel models. On a network load it also saves each channel to the local database through
 * ActiveAndroid. The cache string is the plain array of channel entities. deserializeFromDatabase
 * sorts that array again on read but does not write to the database.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import com.activeandroid.ActiveAndroid;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CFEpgChannels extends AbstractCFDataWrapper<CFChannelModel> {

	private List<CFChannelModel> channels;
	
	@Override
	protected List<CFChannelModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
		channels = createChannelList(JSONUtils.parseJsonArray(response.getContent(), CFChannel.class));
		// All saves run in one transaction. endTransaction in the finally block commits only if
		// setTransactionSuccessful was reached, so a save that throws rolls back the whole batch.
		ActiveAndroid.beginTransaction();

		try {
			for (CFChannelModel channel : channels) {
				new DBChannelModel(channel).save();
			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

		return this.channels;
	}

	protected List<CFChannelModel> createChannelList(List<CFChannel> cfChannels) {
		// Sorts the caller's list in place, using CFChannel's natural order.
		Collections.sort(cfChannels);
		// Also assigns the field, so both callers leave channels set.
		this.channels = CFChannelModel.getModelListOfDataList(CFChannelModel.class, cfChannels);

		return this.channels;
	}
	
	public List<CFChannelModel> getChannels() {
		return channels;
	}

	@Override
	protected String getApiPath() {
		return "restapi/channels";
	}

	@Override
	protected Map<String, String> getApiParams() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("in_epg", "1");

		return params;
	}

	@Override
	public int getTTL() {
		return 3600000;
	}

	@Override
	public String serializeForDatabase() {
		ObjectMapper mapper = new ObjectMapper();
		List<CFChannel> channelData = new ArrayList<CFChannel>();
		// Writes the channels in their sorted order.
		for (CFChannelModel channel : this.channels) {
			channelData.add(channel.getData());
		}

		String s = "";
		try {
			s = mapper.writeValueAsString(channelData);
		} catch (IOException ignored) {
		}
		return s;

	}

	@Override
	public void deserializeFromDatabase(String serialized_object) {
		List<CFChannel> channelData = JSONUtils.parseJsonArray(serialized_object, CFChannel.class);
		this.channels = createChannelList(channelData);
	}

}
