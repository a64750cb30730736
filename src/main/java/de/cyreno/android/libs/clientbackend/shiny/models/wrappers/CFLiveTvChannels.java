/*
 * Narrows the inherited channel list to channels that have a pro or free TV stream, wraps each in
 * a CFChannelModel and sorts the result with CFChannelModel.ChannelNumberComparator.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.util.list_operations.ArrayListOperations;
import de.cyreno.android.libs.clientbackend.util.list_operations.ListFilter;
import de.cyreno.android.libs.clientbackend.util.list_operations.ListMapper;

import java.util.List;

public class CFLiveTvChannels extends CFEpgChannels {
	@Override
	protected List<CFChannelModel> createChannelList (List<CFChannel> cfChannels)
	{
		return new ArrayListOperations<>(cfChannels)
				.filter(new ListFilter<CFChannel>() {
					@Override
					public boolean filter (CFChannel channel)
					{
						// A channel with either stream type is kept, and one with neither is
						// dropped before any model is built.
						return channel.hasProTvStream() || channel.hasFreeTvStream();
					}
				})
				.map(new ListMapper<CFChannel, CFChannelModel>() {
					@Override
					public CFChannelModel map (CFChannel channel, int index)
					{
						return new CFChannelModel(channel);
					}
				})
				.sort(new CFChannelModel.ChannelNumberComparator())
				.finish();
	}
}
