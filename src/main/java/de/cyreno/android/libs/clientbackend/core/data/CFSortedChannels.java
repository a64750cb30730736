/*
 * Tracks every known channel and the subset marked initial, both as insertion-ordered maps keyed
 * by channel id. The initial map can be built from channel objects or from ids looked up in the
 * full map, so setAllChannels must come before setInitialChannelsIds. getNotSelectedChannels
 * returns the full map minus the initial ids.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CFSortedChannels {

	/**
	 * TAG for logger
	 */
	@SuppressWarnings("unused")
	private static final String TAG = CFSortedChannels.class.getSimpleName();
	
	/**
	 * Returned and replaced by reference, so callers of getAllChannels can change it directly.
	 */
	private Map<String, CFChannel> allChannels = new LinkedHashMap<String, CFChannel>();
	private Map<String, CFChannel> initialChannels = new LinkedHashMap<String, CFChannel>();
	
	private static final int INITIAL_CHANNEL_TRESHHOLD = 100;
	
	/**
	 * Quick method to determine whether a Channel is an initial Channel
	 */
	public boolean isChannelInitial(int channelNumber){
		// Inclusive range: 0 and 100 count as initial, -1 and 101 do not.
		return(channelNumber>=0 && channelNumber<=INITIAL_CHANNEL_TRESHHOLD );
	}

	public Map<String, CFChannel> getAllChannels() {
		return allChannels;
	}

	public void setAllChannels(Map<String, CFChannel> channel) {
		this.allChannels = channel;
	}
	
	public Map<String, CFChannel> getInitialChannels() {
		return initialChannels;
	}
	
	public void setInitialChannelsIds(List<String> initialChannels) {
		// A null list leaves the current initial channels unchanged.
		if(initialChannels != null){
			this.initialChannels.clear();
			for (String ch : initialChannels) {
				// Ids missing from allChannels are stored with a null value; a repeated id keeps
				// its first position.
				this.initialChannels.put(ch, allChannels.get(ch));
			}
		}
		
	}
	
	public void setInitialChannels(List<CFChannel> initialChannels) {
		if(initialChannels != null){
			this.initialChannels.clear();
			for (CFChannel ch : initialChannels) {
				this.initialChannels.put(ch.getId(), ch);
			}
		}
		
	}
	
	public ArrayList<CFChannel> getNotSelectedChannels(){
		
		ArrayList<CFChannel> list = new ArrayList<CFChannel>();
		
		Set<String> channelIds = allChannels.keySet();
		Set<String> initChannelsIds = initialChannels.keySet();
		
		// Walks allChannels in insertion order, so the result keeps that order.
		for (Iterator<String> iterator = channelIds.iterator(); iterator.hasNext();) {
			String id = iterator.next();
			if(!initChannelsIds.contains(id)){
				list.add(allChannels.get(id));
			}
		}	
		
		return list;
	}

	public void addInitialChannel(CFChannel channel) {
		if(channel != null){
			initialChannels.put(channel.getId(), channel);
		}
	}

	public void removeInitialChannel(CFChannel channel) {
		initialChannels.remove(channel.getId());
	}
	
	public static class ChannelSortingComparator implements Comparator<CFChannel> {

		@Override
		public int compare(CFChannel lhs, CFChannel rhs) {

			// channels without a number (-1) go last
			int result = -1;
			int fchn = lhs.getChannel_number();
			int schn = rhs.getChannel_number();
			// Both -1 gives 0 through the subtraction; lhs 5 against rhs -1 keeps -1, so lhs sorts
			// first; 3 against 7 gives -4.
			if (fchn == -1 && schn != -1) {
				result = 1;
			} else if (fchn == -1 || schn != -1) {
				result = fchn - schn;
			}
			return result;
		}

	}
}
