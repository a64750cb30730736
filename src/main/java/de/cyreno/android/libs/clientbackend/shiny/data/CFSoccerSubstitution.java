/*
 * A plain holder for one substitution, with the reason, both players and the time kept as unparsed
 * strings under the underscore property names that Jackson maps from its input.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

public class CFSoccerSubstitution {



    private String reason;
    private String player_out;
    private String player_in;
    private String time;


    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPlayer_out() {
        return player_out;
    }

    public void setPlayer_out(String player_out) {
        this.player_out = player_out;
    }

    public String getPlayer_in() {
        return player_in;
    }

    public void setPlayer_in(String player_in) {
        this.player_in = player_in;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
