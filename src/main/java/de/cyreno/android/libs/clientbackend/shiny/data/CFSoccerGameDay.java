/*
 * Turns a flat list of game models into game-day buckets keyed by the integer game day. It returns
 * the buckets sorted ascending by day number, and each bucket's games are sorted by CFSoccerGame's
 * natural order.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFSoccerGameDay implements Comparable<CFSoccerGameDay> {

    private int gameDay = 0;
    private List<CFSoccerGame> games = new ArrayList<>();


    public static List<CFSoccerGameDay> createDaysFromGames(List<CFSoccerGameModel> data) {
        // Groups games by day number; for example, models on days 2, 1 and 2 give two entries,
        // with day 2 holding two games.
        Map<Integer, CFSoccerGameDay> gamedayMap = new HashMap<>();
        for (CFSoccerGameModel model : data) {
            CFSoccerGame game = model.getData();
            int gameday = game.getGameday();
            if (!gamedayMap.containsKey(gameday)) {
                CFSoccerGameDay gameDay = new CFSoccerGameDay();
                gameDay.setGameDay(gameday);
                gamedayMap.put(gameday, gameDay);
            }
            // Adds directly to the field, skipping addGame's sort on every insert; each bucket is
            // sorted once in the loop below.
            gamedayMap.get(gameday).games.add(game);
        }


        // HashMap values come in no defined order, hence the explicit sort.
        List<CFSoccerGameDay> gameDays = new ArrayList<>(gamedayMap.values());

        //sort gamesdays
        Collections.sort(gameDays);

        for (CFSoccerGameDay gameDay : gameDays) {
            gameDay.sortGames();
        }

        return gameDays;
    }

    public int getGameDay() {
        return gameDay;
    }

    public void setGameDay(int gameDay) {
        this.gameDay = gameDay;
    }

    private void addGame(CFSoccerGame game) {
        games.add(game);
        sortGames();
    }

    private void sortGames() {
        Collections.sort(games);
    }

    public List<CFSoccerGame> getGames() {
        return games;
    }

    public void setGames(List<CFSoccerGame> games) {
        this.games = games;
        sortGames();
    }

    @Override
    public int compareTo(CFSoccerGameDay other) {
        // Orders ascending by day number, so day 1 precedes day 2.
        return Integer.valueOf(gameDay).compareTo(other.getGameDay());
    }
}
