/*
 * Loads soccer game dates for a range of days around a pivot by combining day rows cached in a
 * local interval database with an API call for the days the cache does not cover. It then loads
 * team models for every team in the result and resolves a promise with the sorted list. getGames
 * does its work on one shared single-thread executor, and database writes from an API response are
 * queued on that same executor. The nested Updater polls games that are still live, tells a
 * listener on the UI thread about changes and rewrites the stored day rows to match.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.data;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.SoccerGamesCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerCompetition;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGame;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGameDate;
import de.cyreno.android.libs.clientbackend.shiny.database.interval.SingleIntervalController;
import de.cyreno.android.libs.clientbackend.shiny.database.interval.SingleIntervalData;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.Timeout;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerGameModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerTeamModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerTeamModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

public class SoccerGameDataManager {

    /**
     * Shared by every instance, so interval reads and writes run one at a time in the order they
     * were submitted.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    private static final String INTERVAL_DATA_ID = "SOCCER_GAME_DATA";
    /**
     * Handed to a new SingleIntervalController when no cached interval exists yet: 1000 * 60 * 10
     * = 600000 ms.
     */
    private static final long DB_TTL = 1000 * 60 * 10; // 10 minutes
    /**
     * Given to Timeout together with the submitted task's future.
     */
    private static final int REQUEST_TIMEOUT = 10000;

    /**
     * Filled by the team fetch, keyed by team model id, and never cleared, so teams from earlier
     * calls stay available through getTeamModelMap.
     */
    private Map<String, CFSoccerTeamModel> teamModelMap = new HashMap<>();

    public Promise<List<CFSoccerGameDate>, Exception, Void> getGames(DateTime requestPivot, int daysDelta) {
        // Passes a fresh empty competition list, so the caller has nothing to be sorted in place.
        return getGames(requestPivot, daysDelta, new ArrayList<CFSoccerCompetition>());
    }

    /**
     * The synchronized lock only covers sorting, submitting and returning the promise; the actual
     * loading runs later on the executor.
     */
    public synchronized Promise<List<CFSoccerGameDate>, Exception, Void> getGames(final DateTime requestPivot, final int daysDelta, final List<CFSoccerCompetition> includedCompetitions) {
        final Deferred<List<CFSoccerGameDate>, Exception, Void> dfd = new DeferredObject<>();

        final List<CFSoccerGameDate> gameDates = new ArrayList<>();
        // Sorting by name makes the same set of competitions yield the same checksum in any order;
        // the caller's list is sorted in place.
        Collections.sort(includedCompetitions, new Comparator<CFSoccerCompetition>() {
            @Override
            public int compare(CFSoccerCompetition competition, CFSoccerCompetition competition2) {
                return competition.getCompetition_name().compareTo(competition2.getCompetition_name());
            }
        });

        // Joins each competition's string form with "-"; this checksum keys the cached intervals,
        // so different competition filters do not share rows.
        final String checksum = TextUtils.join("-", includedCompetitions);
        Future task = EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                // Returns the cached day rows for this pivot and delta and, if one exists, the
                // controller that owns them.
                SingleIntervalController.PivotDataResponse response = SingleIntervalController.requestIntervalData(INTERVAL_DATA_ID, requestPivot, daysDelta, checksum);
                deserializeDBData(response.getData());

                // fetch the days not covered by the database from the api
                if(daysDelta == 0 || response.getData().size() < Math.abs(daysDelta)) {
                    // Example: daysDelta 7 with 3 cached days gives remainingDays 4 and an API
                    // pivot 3 days after requestPivot; daysDelta -7 with 3 cached gives -4 and a
                    // pivot 3 days before it.
                    int cachedDaysDelta = response.getData().size();
                    final int remainingDays = daysDelta + (daysDelta > 0 ? -cachedDaysDelta : cachedDaysDelta);
                    // A null pivot is passed on to the API call as null.
                    final DateTime apiRequestPivot = requestPivot == null ? null : requestPivot.plusDays(daysDelta < 0 ? -cachedDaysDelta : cachedDaysDelta);

                    new SoccerGamesCall(apiRequestPivot, remainingDays, includedCompetitions).get().done(new DoneCallback<ApiHttpResponse>() {
                        @Override
                        public void onDone(ApiHttpResponse result) {
                            // Response dates are merged into gameDates only when equals finds no
                            // match, so days already loaded from the database are not duplicated.
                            final List<CFSoccerGameDate> responseGames = JSONUtils.parseJsonArray(result.getContent(), CFSoccerGameDate.class);
                            for(CFSoccerGameDate responseGame : responseGames) {
                                if(!gameDates.contains(responseGame)) {
                                    gameDates.add(responseGame);
                                }
                            }

                            // Spans the earliest to latest returned date, or is a zero-length
                            // interval at the API pivot when nothing came back.
                            final Interval effectiveInterval = calculateEffectiveInterval(apiRequestPivot, responseGames);

                            // The database write is queued behind the current task instead of
                            // running inside the callback.
                            EXECUTOR_SERVICE.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // An existing controller is extended with the new interval;
                                    // otherwise a new controller is created with this checksum and
                                    // DB_TTL.
                                    if(response.getIntervalController() != null) {
                                        response.getIntervalController().addIntervalData(effectiveInterval, new ArrayList<>(responseGames));
                                    } else {
                                        new SingleIntervalController(INTERVAL_DATA_ID, effectiveInterval, new ArrayList(responseGames), checksum, DB_TTL);
                                    }
                                }
                            });

                            // Team loading starts right away and does not wait for the queued
                            // database write.
                            fetchTeams();
                        }
                    }).fail(new FailDelegation<>(dfd));
                } else {
                    // The cache covered every requested day, so no API call is made.
                    fetchTeams();
                }
            }

            // Sorts responseGames in place by their natural order; this runs before the write is
            // queued, so the copy stored later is sorted too.
            private Interval calculateEffectiveInterval(DateTime requestPivot, List<CFSoccerGameDate> responseGames) {
                final Interval effectiveInterval;
                if(responseGames.isEmpty()) {
                    effectiveInterval = new Interval(requestPivot, requestPivot);
                } else {
                    Collections.sort(responseGames);
                    effectiveInterval = new Interval(responseGames.get(0).getDate(), responseGames.get(responseGames.size() - 1).getDate());
                }
                return effectiveInterval;
            }

            // Parses each stored JSON dump into a game date and skips any that is already present.
            private void deserializeDBData(List<SingleIntervalData> data) {
                for(SingleIntervalData singleIntervalData : data) {
                    final CFSoccerGameDate gameDate = JSONUtils.parseJsonObject(singleIntervalData.dump, CFSoccerGameDate.class);
                    if(!gameDates.contains(gameDate)) {
                        gameDates.add(gameDate);
                    }
                }
            }

            // Collects the A and B team ids of every game as strings; a team playing several games
            // is listed once per game.
            private void fetchTeams() {
                List<String> teamIds = new ArrayList<>();
                for(CFSoccerGameDate gameDate : gameDates) {
                    for(CFSoccerGame cfSoccerGame : gameDate.getGames()) {
                        teamIds.add(String.valueOf(cfSoccerGame.getTeam_A_id()));
                        teamIds.add(String.valueOf(cfSoccerGame.getTeam_B_id()));
                    }
                }

                new CFSoccerTeamModelList(teamIds).get().done(new DoneCallback<List<CFSoccerTeamModel>>() {
                    @Override
                    public void onDone(List<CFSoccerTeamModel> result) {
                        for(CFSoccerTeamModel cfSoccerTeamModel : result) {
                            // A later model with the same id overwrites the earlier entry.
                            teamModelMap.put(cfSoccerTeamModel.getId(), cfSoccerTeamModel);
                        }
                        sortData();
                    }
                }).fail(new FailDelegation<>(dfd));
            }

            // Resolving here is the only success path; failures of the API or team call reject the
            // promise through FailDelegation.
            private void sortData() {
                Collections.sort(gameDates);
                dfd.resolve(gameDates);
            }
        });
        // The timeout watches the executor task.
        new Timeout(task, REQUEST_TIMEOUT);

        // Returned at once; it settles later from the executor or from a callback.
        return dfd.promise();
    }

    public Map<String, CFSoccerTeamModel> getTeamModelMap() {
        return teamModelMap;
    }

    /**
     * Keeps a set of games and, while running, polls the live ones, replacing changed entries in
     * the set, the cache and the stored day rows.
     */
    public static class Updater {

        /**
         * In milliseconds: a 20 s poll gap, a 15 min pregame window and a 10 min postgame window.
         */
        private static final int UPDATE_INTERVAL = 1000 * 20;
        private static final int PREGAME_UPDATE_TIME = 1000 * 60 * 15;
        private static final int POSTGAME_UPDATE_TIME = 1000 * 60 * 10;

        /**
         * Iterated in CFSoccerGame's natural order; the loop in UpdateGamesTask stops at the first
         * game whose pregame window has not opened.
         */
        private Set<CFSoccerGame> games = new TreeSet<>();
        private ScheduledExecutorService updateService;
        private OnGameUpdateListener onGameUpdateListener;

        public Updater() {

        }

        public Updater(List<CFSoccerGame> games) {
            add(games);
        }

        public void add(List<CFSoccerGame> games) {
            this.games.addAll(games);
        }

        /**
         * Each call creates a new scheduler and runs the first poll immediately.
         */
        public void startUpdating() {
            updateService = Executors.newSingleThreadScheduledExecutor();
            triggerUpdate(0);
        }

        private void triggerUpdate(int delay) {
            // Each run schedules the next one itself, so at most one poll is pending at a time.
            updateService.schedule(new UpdateGamesTask(), delay, TimeUnit.MILLISECONDS);
        }

        public void stopUpdating() {
            // Cancels the pending poll; the fail path checks isShutdown before scheduling again.
            updateService.shutdownNow();
        }

        public void setOnGameUpdateListener(OnGameUpdateListener onGameUpdateListener) {
            this.onGameUpdateListener = onGameUpdateListener;
        }

        public void add(CFSoccerGame data) {
            List<CFSoccerGame> wrapper = new ArrayList<>();
            wrapper.add(data);
            add(wrapper);
        }

        private class UpdateGamesTask implements Runnable {
            @Override
            public void run() {
                final Map<String, CFSoccerGame> gamesToUpdate = new HashMap<>();
                DateTime now = DateTime.now();

                // The epoch date marks a broadcast whose end time is unknown.
                Date originDate = new Date(0);
                for(CFSoccerGame game : games) {
                    // Example: a game starting at 20:00 becomes eligible at 19:45.
                    DateTime starttime = game.getStarttime().minusMillis(PREGAME_UPDATE_TIME);
                    if(starttime.isAfter(now)) {
                        break;
                    }

                    boolean isOver = false;
                    CFBroadcast broadcast = null;
                    // A missing show or broadcast shows up as a NullPointerException and leaves
                    // broadcast null.
                    try {
                        broadcast = game.getShow().getBroadcast();
                    } catch (NullPointerException ignored) {

                    }
                    // without a known broadcast end, only games of today and yesterday that are not finished get updated
                    if(broadcast == null || broadcast.getEndtime().equals(originDate)) {
                        // Example: a game that started yesterday gives 1 day and keeps polling
                        // unless at full time; one from two days ago gives 2 and counts as over.
                        isOver = Days.daysBetween(game.getStarttime().withTimeAtStartOfDay(), now.withTimeAtStartOfDay()).getDays() > 1 ||
                                 game.getPeriod() == CFSoccerGame.PERIOD.FullTime;
                    } else {
                        // With a known end, a game is over only at full time and 10 minutes after
                        // the broadcast end, so an end at 22:00 keeps polling until 22:10.
                        isOver = game.getPeriod() == CFSoccerGame.PERIOD.FullTime &&
                                 new DateTime(broadcast.getEndtime().getTime()).plusMillis(POSTGAME_UPDATE_TIME).isBefore(now);
                    }

                    if(!isOver) {
                        // Keyed by the id string so the callback can find the held instance for
                        // each fetched model.
                        gamesToUpdate.put(String.valueOf(game.getId()), game);
                    }
                }

                new CFSoccerGameModelList(new ArrayList<String>(gamesToUpdate.keySet())).get(true).done(new DoneCallback<List<CFSoccerGameModel>>() {
                    @Override
                    public void onDone(final List<CFSoccerGameModel> gameModels) {
                        final List<CFSoccerGameModel> changedModels = new ArrayList<>();
                        for(final CFSoccerGameModel gameModel : gameModels) {
                            CFSoccerGame game = gameModel.getData();
                            // Fetched data equal to the held game is skipped; everything else
                            // counts as changed.
                            if(!game.equals(gamesToUpdate.get(String.valueOf(game.getId())))) {
                                changedModels.add(gameModel);
                                if(gamesToUpdate.containsKey(String.valueOf(game.getId()))) {
                                    // The old instance is removed before the new one is added, so
                                    // the set keeps only the latest state of each game.
                                    games.remove(gamesToUpdate.get(String.valueOf(game.getId())));
                                }
                                games.add(game);
                                CacheController.getInstance().put(gameModel);

                                if(onGameUpdateListener != null) {
                                    // The listener is always called on the UI thread.
                                    CFUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onGameUpdateListener.onGameUpdate(gameModel);
                                        }
                                    });
                                }
                            }
                        }

                        // Writes the changed games into their stored day rows.
                        replaceGames(changedModels);

                        // Only a successful poll waits UPDATE_INTERVAL before the next run.
                        triggerUpdate(UPDATE_INTERVAL);
                    }
                }).fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        // A failed fetch schedules the next poll with no delay instead of waiting
                        // UPDATE_INTERVAL.
                        if(!updateService.isShutdown()) {
                            triggerUpdate(0);
                        }
                    }
                });
            }

            private void replaceGames(List<CFSoccerGameModel> changedModels) {
                // group the changed games by the start of their day
                Map<Long, Set<CFSoccerGameModel>> dates = new HashMap<>();
                for(CFSoccerGameModel gameModel : changedModels) {
                    // Midnight of the start day in millis; this must match the stored time column
                    // for the lookup below to find the row.
                    long time = gameModel.getData().getStarttime().withTimeAtStartOfDay().getMillis();
                    if(!dates.containsKey(time)) {
                        dates.put(time, new TreeSet<CFSoccerGameModel>());
                    }
                    dates.get(time).add(gameModel);
                }

                // Loads the stored rows for this interval id on the days that have changed games.
                List<SingleIntervalData> storedGameDates = new Select().from(SingleIntervalData.class)
                        .where(String.format("%s = '%s' AND %s IN (%s)", "interval_id", INTERVAL_DATA_ID, "time", TextUtils.join(",", dates.keySet())))
                        .execute();

                ObjectMapper mapper = new ObjectMapper();
                // All rows are saved in one transaction; endTransaction in finally rolls back if
                // setTransactionSuccessful was not reached.
                ActiveAndroid.beginTransaction();
                try {
                    for (SingleIntervalData storedGameDate : storedGameDates) {
                        CFSoccerGameDate gameDate = JSONUtils.parseJsonObject(storedGameDate.dump, CFSoccerGameDate.class);
                        // The day's changed models replace the matching games in the parsed day.
                        gameDate.replaceGames(dates.get(storedGameDate.time));

                        try {
                            // If serialization fails, the old dump is kept and the row is still
                            // saved.
                            storedGameDate.dump = mapper.writeValueAsString(gameDate);
                        } catch (IOException ignored) {

                        }
                        storedGameDate.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }
    }

    /**
     * Receives each changed game model, always on the UI thread.
     */
    public static interface OnGameUpdateListener {
        public void onGameUpdate(CFSoccerGameModel gameModel);
    }
}
