package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerTeam;

/**
 * Team entries from api/list/Teams. Holds either a fetched list or a single team passed in
 * directly.
 */
public class CFSoccerTeamModel extends AbstractCFDataModelUsingList<CFSoccerTeam> {

    /** Use this constructor if you want to model a list of teams */
    public CFSoccerTeamModel() {
    }

    /** Use this constructor if you only want to model one team (like if you got one by push) */
    public CFSoccerTeamModel(CFSoccerTeam data) {
        super(data);
    }

    @Override
    public Class<CFSoccerTeam> getDataClass() {
        return CFSoccerTeam.class;
    }

    @Override
    protected String getApiPath() { return "api/list/Teams"; }

    @Override
    public int getTTL() {
        // 5 * 60 * 1000 = 300000 ms, five minutes.
        return 5*60*1000;
    }
}
