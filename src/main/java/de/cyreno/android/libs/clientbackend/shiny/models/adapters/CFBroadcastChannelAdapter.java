/*
 * Ties a broadcast model to its channel through the channel id stored in the broadcast's data.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

public class CFBroadcastChannelAdapter extends AbstractCFChannelReferencingAdapter<CFBroadcastModel> {
	public CFBroadcastChannelAdapter() {
		super();
	}

	public CFBroadcastChannelAdapter(CFBroadcastModel model) {
		super(model);
	}

	@Override
	protected String getReferencedModelId() {
		// Requires a model to be set, since the no-argument constructor leaves it null.
		return getModel().getData().getChannel_id();
	}
}
