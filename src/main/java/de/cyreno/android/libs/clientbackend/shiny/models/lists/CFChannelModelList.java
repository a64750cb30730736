/*
 * Binds the shared list retrieval to channels: ids go to the "Channels" list endpoint, and the
 * response is parsed as CFChannel entities and wrapped in CFChannelModel instances.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.List;

public class CFChannelModelList extends DefaultCFDataModelList<CFChannelModel> {
	public CFChannelModelList(List<String> ids) {
		super(CFChannelModel.class, ids);
	}

	@Override
	protected String getApiClassName() {
		return "Channels";
	}

	@Override
	protected <D extends CFDataEntity> Class<D> getDataClass() {
		//noinspection unchecked
		return (Class<D>)CFChannel.class;
	}

	@Override
	protected <D extends CFDataEntity> CFChannelModel getModelInstanceForData(D data) {
		// The cast holds because the entities passed in were parsed with the class returned by
		// getDataClass.
		return new CFChannelModel((CFChannel)data);
	}
}
