/*
 * Holds a soccer schedule in three views: game dates as parsed from the API, game days derived
 * from the game models, and models of the teams that play. Reviving bypasses the generic
 * handleApiResponse and uses ApiResponseDoneCallback instead. That callback parses the dates,
 * builds and caches a model per game, derives the days, then loads the teams before it resolves
 * the revive deferred. The database form stores only game dates and raw team data; models and days
 * are rebuilt from them.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGame;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGameDate;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGameDay;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerTeam;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerTeamModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerTeamModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

public abstract class CFSoccerGameWrapper extends AbstractCFDataWrapper<CFSoccerGameModel> {

    /**
     * Protected so subclasses such as CFSoccerGameData can replace games and teams in place.
     */
    protected List<CFSoccerGameDate> gameDates;
    protected List<CFSoccerTeamModel> teams;
    protected List<CFSoccerGameDay> gameDays;


    @Override
    protected List<CFSoccerGameModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
        // Returns no list; the response is handled by the callback from
        // getApiResponseDoneCallback.
        return null;
    }

    @Override
    protected DoneCallback<ApiHttpResponse> getApiResponseDoneCallback(final Deferred<Void, Exception, Void> reviveDeferred) {
        return new ApiResponseDoneCallback(reviveDeferred);
    }


    /**
     * Only the game dates are sorted; gameDays keeps the order that createDaysFromGames produced.
     */
    protected void sortStuff() {
        Collections.sort(gameDates);
    }


    public List<CFSoccerGameDate> getGameDates() {
        return gameDates;
    }


    public List<CFSoccerTeamModel> getTeams() {
        return teams;
    }


    public List<CFSoccerGameDay> getGameDays() {
        return gameDays;
    }


    @Override
    public String serializeForDatabase() {
        DBJSONStructure object = new DBJSONStructure();
        object.gameDates = this.gameDates;
        // Teams are stored as plain data rather than models, so the JSON holds only data classes.
        object.teams = new ArrayList<CFSoccerTeam>();
        for (CFSoccerTeamModel model : this.teams) {
            object.teams.add(model.getData());
        }
        String serialized_object = "";
        try {
            serialized_object = new ObjectMapper().writeValueAsString(object);
        } catch (IOException e) {}
        return serialized_object;
    }


    @Override
    public void deserializeFromDatabase(String serialized_object) {
        DBJSONStructure data_object = JSONUtils.parseJsonObject(serialized_object, DBJSONStructure.class);
        this.gameDates = data_object.gameDates;
        // Models are rebuilt from the stored data; unlike a revive from the API, neither game nor
        // team models are put into the cache here.
        this.teams = AbstractCFDataModel.getModelListOfDataList(CFSoccerTeamModel.class, data_object.teams);

        // create CFSoccerGameModel list
        this.model_reference_list = new ArrayList<CFSoccerGameModel>();
        // The game model list has to be complete before game days are derived from it.
        for (CFSoccerGameDate date : gameDates) {
            model_reference_list.addAll(AbstractCFDataModel.getModelListOfDataList(CFSoccerGameModel.class, date.getGames()));
        }

        // create CFSoccerGameDays
        this.gameDays = CFSoccerGameDay.createDaysFromGames(this.model_reference_list);

        sortStuff();
    }


    /**
     * The revive completes only after two requests: the games response handed in here and a
     * follow-up team request. A failure of the team request rejects reviveDeferred through
     * FailDelegation.
     */
    private class ApiResponseDoneCallback implements DoneCallback<ApiHttpResponse> {

        private Deferred<Void, Exception, Void> reviveDeferred;


        private ApiResponseDoneCallback(Deferred<Void, Exception, Void> reviveDeferred) {
            this.reviveDeferred = reviveDeferred;
        }


        @Override
        public void onDone(ApiHttpResponse result) {
            gameDates = JSONUtils.parseJsonArray(result.getContent(), CFSoccerGameDate.class);
            Set<String> teamIds = new HashSet<String>();
            CFSoccerGameModel gameModel;

            // create list of CFSoccerGameModel and put them into the cache
            // also collect the ids of the teams playing in these games
            model_reference_list = new ArrayList<CFSoccerGameModel>();
            for (CFSoccerGameDate gameDay : gameDates) {
                for (CFSoccerGame game : gameDay.getGames()) {
                    gameModel = new CFSoccerGameModel(game);
                    cacheController.put(gameModel);
                    model_reference_list.add(gameModel);
                    // Team ids go into a set, so a team playing several games is requested only
                    // once.
                    teamIds.add(String.valueOf(game.getTeam_A_id()));
                    teamIds.add(String.valueOf(game.getTeam_B_id()));
                }
            }

            // create CFSoccerGameDays
            gameDays = CFSoccerGameDay.createDaysFromGames(model_reference_list);

            sortStuff();

            // request Team models
            new CFSoccerTeamModelList(new ArrayList<String>(teamIds)).get()
                    .done(new DoneCallback<List<CFSoccerTeamModel>>() {
                        @Override
                        public void onDone(List<CFSoccerTeamModel> result) {
                            // teams is set only when the team request succeeds; otherwise it keeps
                            // its previous value.
                            teams = result;
                            reviveDeferred.resolve(null);
                        }
                    })
                    .fail(new FailDelegation<Void>(reviveDeferred));
        }
    }


    /**
     * Shape of the stored JSON; the public fields and the no-argument constructor let Jackson map
     * it in both directions.
     */
    public static class DBJSONStructure {

        public List<CFSoccerTeam> teams;
        public List<CFSoccerGameDate> gameDates;

        public DBJSONStructure() {}
    }
}
