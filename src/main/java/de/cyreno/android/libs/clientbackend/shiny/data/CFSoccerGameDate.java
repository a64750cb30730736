/*
 * Holds the games played on one date and regroups them into per-competition days. Instances are
 * ordered, compared and hashed only by their date. The class also acts as a
 * SingleIntervalDataAdapter: the interval time is the date in milliseconds, the interval id is
 * built from the class name and that time, and the dump is this object written as JSON by Jackson.
 * setGames keeps the stored list sorted by CFSoccerGame's natural order, while getCompetitions
 * works on a separate copy sorted by competition.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDaySerializer;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDeserializer;
import de.cyreno.android.libs.clientbackend.shiny.database.interval.SingleIntervalDataAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

public class CFSoccerGameDate implements Comparable<CFSoccerGameDate>, SingleIntervalDataAdapter {

    /**
     * Defaults to the moment of construction, so an instance whose date is never set still sorts
     * and hashes by its creation time.
     */
    private DateTime date = DateTime.now();
    private List<CFSoccerGame> games = new ArrayList<>();


    @JsonSerialize(using = DateTimeDaySerializer.class)
    public DateTime getDate() {
        return date;
    }

    @JsonDeserialize(using = DateTimeDeserializer.class)
    public void setDate(DateTime date) {
        this.date = date;
    }

    public List<CFSoccerGame> getGames() {
        return games;
    }

    public void setGames(List<CFSoccerGame> games) {
        this.games = games;
        // Sorts the caller's list in place rather than a copy, so the caller sees the reordering
        // too.
        Collections.sort(this.games);
    }

    @JsonIgnore
    public List<CFSoccerCompetitionDay> getCompetitions() {
        List<CFSoccerCompetitionDay> competitions = new ArrayList<>();
        if (!games.isEmpty()) {

            // A copy is sorted so that the competition ordering below leaves the stored,
            // date-ordered games untouched.
            List<CFSoccerGame> sortedGames = new ArrayList<>(games);
            // Grouping below only merges adjacent games, so equal competitions must sit next to
            // each other; for example, competitions "3","1","3" become "1","3","3" and yield two
            // days. Every competition must be non-null, because compareTo is called on it.
            Collections.sort(sortedGames, new Comparator<CFSoccerGame>() {
                @Override
                public int compare(CFSoccerGame cfSoccerGame, CFSoccerGame cfSoccerGame2) {
                    return cfSoccerGame.getCompetition().compareTo(cfSoccerGame2.getCompetition());
                }
            });


            String lastCompetition = null;
            CFSoccerCompetitionDay currentCompetitionDay = null;
            for (CFSoccerGame game : sortedGames) {
                String currentCompetition = game.getCompetition();
                // On the first game lastCompetition is null, so equals returns false and a new day
                // is always started.
                if (currentCompetition.equals(lastCompetition)) {
                    currentCompetitionDay.addGame(game);
                } else {
                    if (currentCompetitionDay != null) {
                        currentCompetitionDay.sortGames();
                    }
                    // The competition string is parsed with Integer.valueOf, so a non-numeric
                    // value throws NumberFormatException here.
                    currentCompetitionDay = new CFSoccerCompetitionDay(getDate(), Integer.valueOf(currentCompetition));
                    currentCompetitionDay.addGame(game);
                    competitions.add(currentCompetitionDay);
                }
                lastCompetition = currentCompetition;
            }

            //sort last day
            currentCompetitionDay.sortGames();

            // The final order comes from CFSoccerCompetitionDay's compareTo, not from the string
            // sort above, which puts "10" before "9".
            Collections.sort(competitions);


        }
        return competitions;
    }

    @Override
    public int compareTo(CFSoccerGameDate other) {
        return date.compareTo(other.getDate());
    }

    @Override
    @JsonIgnore
    public long getIntervalDataTime() {
        return date.getMillis();
    }

    @Override
    @JsonIgnore
    public String getIntervalDataDump() {
        // Jackson serializes through the getters; the @JsonIgnore ones are left out, so the dump
        // holds the date (via the day serializer) and the games. An IOException is swallowed, and
        // the string's initial value is returned.
        ObjectMapper mapper = new ObjectMapper();
        String s = "";
        try {
            s = mapper.writeValueAsString(this);
        } catch (IOException e) {
            //ignore
        }
        return s;
    }

    @Override
    @JsonIgnore
    public String getIntervalDataId() {
        // For a date of 1000 ms the id is the fully qualified class name followed by ":1000", so
        // two instances at the same instant share an id.
        return getClass().getName() + ":" + date.getMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFSoccerGameDate that = (CFSoccerGameDate) o;

        // Only the date counts, which matches compareTo and hashCode; two objects with different
        // games but the same date are equal.
        return date.equals(that.date);

    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    /**
     * For each model, replaces the first stored game whose id matches the model's game by ==.
     * Models with no match are ignored, and the list is not re-sorted afterwards.
     */
    public void replaceGames(Set<CFSoccerGameModel> cfSoccerGameModels) {
        for (CFSoccerGameModel cfSoccerGameModel : cfSoccerGameModels) {
            for (int i=0; i < games.size(); i++) {
                if (games.get(i).getId() == cfSoccerGameModel.getData().getId()) {
                    games.set(i, cfSoccerGameModel.getData());
                    break;
                }
            }

        }
    }
}
