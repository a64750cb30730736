/*
 * Groups the games of one competition under a date. Games are appended with addGame and ordered in
 * place by sortGames using the games' natural start-time order. Days compare by the start time of
 * their first listed game, or by the stored date when they have no games. So sortGames must run
 * before days are sorted if the earliest game is to decide a day's order.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class CFSoccerCompetitionDay implements Comparable<CFSoccerCompetitionDay> {

    private DateTime gameDate;
    private int competitionId;
    private List<CFSoccerGame> games;

    public CFSoccerCompetitionDay(DateTime gamedate, int competitionId) {
        this.gameDate = gamedate;
        this.competitionId = competitionId;
        this.games = new ArrayList<>();
    }

    public DateTime getGameDate() {
        return gameDate;
    }

    public List<CFSoccerGame> getGames() {
        return games;
    }

    public void addGame(CFSoccerGame game) {
        games.add(game);
    }

    public void sortGames() {
        Collections.sort(games);
    }

    @Override
    public int compareTo(CFSoccerCompetitionDay another) {
        return this.getSortDate().compareTo(another.getSortDate());
    }

    public DateTime getFirstGameDate() {
        // An empty day returns the date given to the constructor. Otherwise this returns the first
        // list element's start time, which is the earliest only after sortGames.
        return games.isEmpty() ? gameDate : games.get(0).getStarttime();
    }

    private DateTime getSortDate() {
        return games.isEmpty() ? gameDate : games.get(0).getStarttime();
    }

    public int getCompetitionId() {
        return competitionId;
    }
}
