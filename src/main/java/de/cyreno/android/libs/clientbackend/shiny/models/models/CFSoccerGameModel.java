package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGame;

/**
 * Ordering is delegated to CFSoccerGame, so sorting these models gives the same order as sorting
 * their data.
 */
public class CFSoccerGameModel extends AbstractCFDataModelUsingList<CFSoccerGame> implements Comparable<CFSoccerGameModel> {

    /** Use this constructor if you want to model a list of games */
    public CFSoccerGameModel() {
    }

    /** Use this constructor if you only want to model one game (like if you got one by push) */
    public CFSoccerGameModel(final CFSoccerGame data) {
        super(data);
    }

    @Override
    public Class<CFSoccerGame> getDataClass() {
        return CFSoccerGame.class;
    }

    @Override
    protected String getApiPath() { return "api/list/FootballGames"; }

    @Override
    public int getTTL() {
        return 5*60*1000;
    }

    @Override
    public int compareTo(final CFSoccerGameModel another) {
        // Both this model and another must already hold data.
        return getData().compareTo(another.getData());
    }
}
