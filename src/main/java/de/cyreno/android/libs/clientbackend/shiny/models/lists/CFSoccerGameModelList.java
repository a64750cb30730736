/*
 * Binds the shared list retrieval to soccer games: ids go to the "FootballGames" list endpoint,
 * and the response is parsed as CFSoccerGame entities and wrapped in CFSoccerGameModel instances.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGame;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;

import java.util.List;

public class CFSoccerGameModelList extends DefaultCFDataModelList<CFSoccerGameModel> {
	public CFSoccerGameModelList(List<String> ids) {
		super(CFSoccerGameModel.class, ids);
	}

	@Override
	protected String getApiClassName() {
		return "FootballGames";
	}

	@Override
	protected <D extends CFDataEntity> Class<D> getDataClass() {
		//noinspection unchecked
		return (Class<D>)CFSoccerGame.class;
	}

	@Override
	protected <D extends CFDataEntity> CFSoccerGameModel getModelInstanceForData(D data) {
		// The cast holds because the entities passed in were parsed with the class returned by
		// getDataClass.
		return new CFSoccerGameModel((CFSoccerGame)data);
	}
}
