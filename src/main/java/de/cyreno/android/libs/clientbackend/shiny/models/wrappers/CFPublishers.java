/*
 * Pages through publishers from the api/youtube/v2/publishers path, reading them from the response
 * field named publishers and wrapping each one as a CFPublisherModel. The time-to-live is 3600 *
 * 1000 = 3600000, which is one hour in milliseconds.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;

public class CFPublishers extends AbstractCFPagingWrapper<CFPublisherModel> {
	@Override
	protected CFPublisherModel createModelInstance (CFDataEntity entity)
	{
		// The entity must be a CFPublisher, or the cast throws ClassCastException.
		return new CFPublisherModel((CFPublisher) entity);
	}

	@Override
	protected Class<CFPublisherModel> getModelClass ()
	{
		return CFPublisherModel.class;
	}

	@Override
	protected String getDataFieldName ()
	{
		return "publishers";
	}

	@Override
	protected String getApiPath ()
	{
		return "api/youtube/v2/publishers";
	}

	@Override
	public int getTTL ()
	{
		return 3600 * 1000;
	}
}
