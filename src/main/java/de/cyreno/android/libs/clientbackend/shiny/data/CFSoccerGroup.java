/*
 * A named group of teams whose list is re-sorted by table position after every set or add, using
 * CFSoccerTeam.COMPARE_POSITION. Groups order by their name string, and the display name is
 * formatted from an Android string resource.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFSoccerGroup implements Comparable<CFSoccerGroup> {

    private String group;
    private List<CFSoccerTeam> teams;

    public CFSoccerGroup(String group) {
        this.group = group;
        teams = new ArrayList<>();
    }

    public List<CFSoccerTeam> getTeams() {
        return teams;
    }

    public void setTeams(List<CFSoccerTeam> teams) {
        // Sorts the passed list in place, so the caller's list is reordered as well.
        this.teams = teams;
        sortTeams();
    }

    public void addTeam(CFSoccerTeam team) {
        teams.add(team);
        sortTeams();
    }

    private void sortTeams() {
        Collections.sort(teams, CFSoccerTeam.COMPARE_POSITION);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }




    @Override
    public int compareTo(CFSoccerGroup other) {
        // Lexicographic comparison of the names, so group must be non-null; "A" comes before "B".
        return group.compareTo(other.getGroup());
    }

    @JsonIgnore
    public String getDisplayName(Context context) {
        // The resource string is used as a format pattern and receives the group name as its
        // single argument.
        return String.format(context.getString(R.string.soccer_group_name), getGroup());
    }

}
