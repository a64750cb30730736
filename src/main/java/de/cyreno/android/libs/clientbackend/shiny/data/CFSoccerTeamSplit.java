/*
 * A generic pair of lists, one per side (A and B), with the element type chosen by the user; both
 * lists are null until set.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.List;

public class CFSoccerTeamSplit<Data> {

    private List<Data> team_A;
    private List<Data> team_B;

    public List<Data> getTeam_A() {
        return team_A;
    }

    public void setTeam_A(List<Data> team_A) {
        this.team_A = team_A;
    }

    public List<Data> getTeam_B() {
        return team_B;
    }

    public void setTeam_B(List<Data> team_B) {
        this.team_B = team_B;
    }
}
