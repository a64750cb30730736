/*
 * Turns a soccer game model's two team ids into team models. Each team can be fetched alone
 * through the shared cache, or both together through a team model list. The ids from the game's
 * data are converted to strings, the key form that both the cache lookup and the list take.
 * getTeams wraps the list's asynchronous result in its own deferred and resolves it with a
 * SoccerGameTeams holder.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerTeamModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerTeamModel;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFSoccerGameSoccerTeamAdapter extends AbstractCFModelAdapter<CFSoccerGameModel> {
	public CFSoccerGameSoccerTeamAdapter(CFSoccerGameModel model) {
		super(model);
	}

	public Promise<CFSoccerTeamModel, Exception, Void> getTeamA() {
		return CacheController.getInstance().get(CFSoccerTeamModel.class, String.valueOf(getModel().getData().getTeam_A_id()));
	}

	public Promise<CFSoccerTeamModel, Exception, Void> getTeamB() {
		return CacheController.getInstance().get(CFSoccerTeamModel.class, String.valueOf(getModel().getData().getTeam_B_id()));
	}

	public Promise<SoccerGameTeams, Exception, Void> getTeams() {
		final Deferred<SoccerGameTeams, Exception, Void> dfd = new DeferredObject<>();

		final String teamAId = String.valueOf(getModel().getData().getTeam_A_id());
		final String teamBId = String.valueOf(getModel().getData().getTeam_B_id());

		List<String> ids = new ArrayList<>();
		ids.add(teamAId);
		ids.add(teamBId);

		// The list may serve both teams from the cache or fetch the missing ones; its failure goes
		// to FailDelegation together with this method's deferred.
		new CFSoccerTeamModelList(ids).get().done(new DoneCallback<List<CFSoccerTeamModel>>() {
			@Override
			public void onDone (List < CFSoccerTeamModel > teams) {
				SoccerGameTeams gameTeams = new SoccerGameTeams();
				for (CFSoccerTeamModel team : teams) {
					// Any team whose id differs from team A's id counts as team B. If both ids are
					// equal, every entry matches team A and team B stays null. A team the list
					// does not return leaves its slot null.
					if (team.getId().equals(teamAId)) {
						gameTeams.setTeamA(team);
					} else {
						gameTeams.setTeamB(team);
					}
				}
				dfd.resolve(gameTeams);
			}
		}).fail(new FailDelegation<SoccerGameTeams>(dfd));
		return dfd.promise();
	}

	/**
	 * Plain holder filled by getTeams; either team may be null.
	 */
	public static class SoccerGameTeams {
		private CFSoccerTeamModel teamA;
		private CFSoccerTeamModel teamB;

		public void setTeamA(CFSoccerTeamModel teamA) {
			this.teamA = teamA;
		}

		public void setTeamB(CFSoccerTeamModel teamB) {
			this.teamB = teamB;
		}

		public CFSoccerTeamModel getTeamA() {
			return teamA;
		}

		public CFSoccerTeamModel getTeamB() {
			return teamB;
		}
	}
}
