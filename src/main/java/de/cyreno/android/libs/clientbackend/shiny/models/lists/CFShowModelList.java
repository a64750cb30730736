/*
 * Binds the shared list retrieval to shows: ids go to the "Shows" list endpoint, and the response
 * is parsed as CFShow entities and wrapped in CFShowModel instances.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.List;

public final class CFShowModelList extends DefaultCFDataModelList<CFShowModel> {
	public CFShowModelList(List<String> ids) {
		super(CFShowModel.class, ids);
	}

	@Override
	protected final String getApiClassName() {
		return "Shows";
	}

	@Override
	protected <D extends CFDataEntity> Class<D> getDataClass() {
		//noinspection unchecked
		return (Class<D>)CFShow.class;
	}

	@Override
	protected <D extends CFDataEntity> CFShowModel getModelInstanceForData(D data) {
		// The cast holds because the entities passed in were parsed with the class returned by
		// getDataClass.
		return new CFShowModel((CFShow)data);
	}

}
