/*
 * Bean for a search reply: a message, a success flag and the matching shows.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import java.util.List;

public class SearchResult {
    String msg;
    List<CFShow> shows;
    boolean success;

    /**
     * Leaves msg and shows null and success false, so the fields can be filled through the
     * setters.
     */
    public SearchResult(){

    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public SearchResult(String msg, List<CFShow> shows, boolean success) {
        this.msg = msg;
        this.shows = shows;
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<CFShow> getShows() {
        return shows;
    }

    public void setShows(List<CFShow> shows) {
        this.shows = shows;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
