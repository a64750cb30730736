/*
 * Holds one snapshot of live-TV data as a Parcelable: the channels, the current broadcast per
 * channel id, two feature flags and the client settings. A snapshot is built either from backend
 * models or read back from a Parcel, in the field order that writeToParcel writes. Identity comes
 * from the hashId string, and both equals and hashCode derive from it, so two separately built
 * snapshots with the same content compare equal.
 */
package de.cyreno.android.libs.common_ui.livetv;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.data.CFClientSettings;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStreamDataContainer implements Parcelable
{
	public static final Parcelable.Creator<LiveStreamDataContainer> CREATOR = new Parcelable.Creator<LiveStreamDataContainer>() {
		public LiveStreamDataContainer createFromParcel(Parcel source) {
			return new LiveStreamDataContainer(source);
		}

		public LiveStreamDataContainer[] newArray(int size) {
			return new LiveStreamDataContainer[size];
		}
	};
	/**
	 * Copied on construction, so later changes to the caller's list do not affect this snapshot.
	 */
	private ArrayList<CFChannel> channels;
	/**
	 * Keyed by channel id; hashId and the service's update loop look broadcasts up by channel.
	 */
	private Map<String, CFBroadcast> broadcastMap;
	private boolean livetvpro_enabled;
	private boolean live_enabled;
	private CFClientSettings clientSettings;

	public LiveStreamDataContainer(List<CFChannel> channels,
	                               Map<String, CFBroadcast> broadcastMap,
	                               CFFeatureMatrix featureMatrix,
	                               CFClientSettingsModel clientSettings)
	{
		// The wrapped settings data is stored, not the model, because only the data is written to
		// the Parcel.
		this.clientSettings = clientSettings.getData();
		this.live_enabled = featureMatrix.isLivetv_enabled();
		this.livetvpro_enabled = featureMatrix.isLivetvpro_enabled();
		this.channels = new ArrayList<CFChannel>(channels);
		// Stored by reference, unlike the channels.
		this.broadcastMap = broadcastMap;
	}

	public LiveStreamDataContainer(Parcel in) {
		// Reads must follow the order in writeToParcel; the typed array written there uses the
		// same length-prefixed layout that createTypedArrayList reads.
		channels = in.createTypedArrayList(CFChannel.CREATOR);
		CFBroadcast[] broadcasts = in.createTypedArray(CFBroadcast.CREATOR);
		broadcastMap = new HashMap<String, CFBroadcast>();
		// Only broadcasts travel through the Parcel, so the keys are rebuilt from each broadcast's
		// channel id; if two share an id, the later one wins.
		for (CFBroadcast broadcast : broadcasts)
			broadcastMap.put(broadcast.getChannel_id(), broadcast);
		// Booleans travel as ints, 1 for true and anything else for false.
		livetvpro_enabled = in.readInt() == 1;
		live_enabled = in.readInt() == 1;
		clientSettings = (CFClientSettings) in.readSerializable();
	}

	public ArrayList<CFChannel> getChannels() {
		return channels;
	}

	/**
	 * A channel counts as free TV when it lists at least one live stream type; a new list is built
	 * on every call.
	 */
	public ArrayList<CFChannel> getFreeTvChannels() {
		ArrayList<CFChannel> result = new ArrayList<>();
		for (CFChannel channel : channels) {
			if (channel.getLive_stream_types().length > 0) {
				result.add(channel);
			}
		}
		return result;
	}

	public Map<String, CFBroadcast> getBroadcastMap() {
		return broadcastMap;
	}

	/*
	* Whether the feature matrix enables live TV pro
	* */
	public boolean isProTvEnabled() {
		return livetvpro_enabled;
	}

	/*
	* Whether the feature matrix enables live TV
	* */
	public boolean isProEnabled() {
		return live_enabled;
	}

	public CFClientSettings getClientSettings() {
		return clientSettings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(channels.toArray(new CFChannel[channels.size()]), 0);
		// Keys are dropped here and restored from the broadcasts when the Parcel is read.
		Collection<CFBroadcast> _broadcasts = broadcastMap.values();
		dest.writeTypedArray(_broadcasts.toArray(new CFBroadcast[_broadcasts.size()]), 0);
		dest.writeInt(livetvpro_enabled ? 1 : 0);
		dest.writeInt(live_enabled ? 1 : 0);
		dest.writeSerializable(clientSettings);
	}

	/**
	 * Joins channel ids, each followed by that channel's broadcast id if it has one, then the
	 * settings hash and both flags. For example, channels a and b with broadcast x on a give
	 * "a:x:b:<settings hash>:true:false" when live is on and pro is off.
	 */
	public String hashId() {
		List<String> hashParts = new ArrayList<String>();
		for(CFChannel channel : channels) {
			String id = channel.getId();
			hashParts.add(id);
			if(broadcastMap.containsKey(id))
				hashParts.add(broadcastMap.get(id).getId());
		}
		hashParts.add(String.valueOf(clientSettings.hashCode()));
		hashParts.add(String.valueOf(live_enabled));
		hashParts.add(String.valueOf(livetvpro_enabled));

		return TextUtils.join(":", hashParts);
	}

	@Override
	public int hashCode() {
		// Derived from the same string as equals, which keeps the two consistent.
		return hashId().hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;

		final LiveStreamDataContainer that = (LiveStreamDataContainer) o;

		// Content equality: the two snapshots compare their hashId strings.
		return this.hashId().equals(that.hashId());
	}
}
