/*
 * Binds the shared list retrieval to soccer teams: ids go to the "Teams" list endpoint, and the
 * response is parsed as CFSoccerTeam entities and wrapped in CFSoccerTeamModel instances.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerTeam;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerTeamModel;

import java.util.List;

public class CFSoccerTeamModelList extends DefaultCFDataModelList<CFSoccerTeamModel> {
		public CFSoccerTeamModelList(List<String> ids) {
			super(CFSoccerTeamModel.class, ids);
		}

		@Override
		protected String getApiClassName() {
			return "Teams";
		}

	@Override
	protected <D extends CFDataEntity> Class<D> getDataClass() {
		//noinspection unchecked
		return (Class<D>)CFSoccerTeam.class;
	}

	@Override
	protected <D extends CFDataEntity> CFSoccerTeamModel getModelInstanceForData(D data) {
		// The cast holds because the entities passed in were parsed with the class returned by
		// getDataClass.
		return new CFSoccerTeamModel((CFSoccerTeam)data);
	}
}
