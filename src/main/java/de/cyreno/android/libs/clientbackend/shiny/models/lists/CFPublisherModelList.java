/*
 * Binds the shared list retrieval to publishers: ids go to the "Publishers" list endpoint, and the
 * response is parsed as CFPublisher entities and wrapped in CFPublisherModel instances.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;

import java.util.List;

public class CFPublisherModelList extends DefaultCFDataModelList<CFPublisherModel> {
	public CFPublisherModelList(List<String> ids) {
		super(CFPublisherModel.class, ids);
	}

	@Override
	protected final String getApiClassName() {
		return "Publishers";
	}

	@Override
	protected <D extends CFDataEntity> Class<D> getDataClass() {
		//noinspection unchecked
		return (Class<D>)CFPublisher.class;
	}

	@Override
	protected <D extends CFDataEntity> CFPublisherModel getModelInstanceForData(D data) {
		// The cast holds because the entities passed in were parsed with the class returned by
		// getDataClass.
		return new CFPublisherModel((CFPublisher)data);
	}
}
