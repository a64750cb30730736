/*
 * Keeps a soccer game list loaded from api/soccer/games up to date by polling in the background
 * while at least one caller asks for it. requestUpdating and requestUpdateStop track callers
 * through weak references: the first request starts a single-thread scheduler and the last stop
 * shuts it down. Each round is one UpdateDataTask, scheduled 20 seconds after the previous round
 * ends. A round picks games that are about to start or are in play, refetches them and swaps
 * changed ones into the model, game-day and game-date lists. It then refetches their teams, posts
 * change events on this wrapper's own EventBus, writes the wrapper to the cache and schedules the
 * next round.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGame;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGameDate;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerGameDay;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerGameModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFSoccerTeamModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerGameModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFSoccerTeamModel;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;

public class CFSoccerGameData extends CFSoccerGameWrapper {

    /**
     * Delay in milliseconds between the end of one round and the start of the next; rounds are
     * chained one-shot schedules, not a fixed-rate timer.
     */
    private static final long UPDATE_INTERVAL = 20000;

    /**
     * A private bus, not the default greenrobot instance: listeners must register on getEventBus()
     * to receive the change events.
     */
    private final EventBus eventBus = new EventBus();
    /**
     * Replaced by a new executor whenever updating restarts after a shutdown; UpdateDataTask
     * compares its captured executor with this field to tell whether its chain is still current.
     */
    private ScheduledExecutorService updateExecutor;

    private boolean isUpdatingEnabled = false;
    /**
     * WeakReference does not override equals, so every requestUpdating call adds its own entry,
     * even for the same subscriber. Entries whose target was garbage collected are pruned whenever
     * requestUpdateStop runs, so a collected caller does not block shutdown.
     */
    private Set<WeakReference<Object>> registeredEventSubscribers = new HashSet<WeakReference<Object>>();


    @Override
    protected String getApiPath() {
        return "api/soccer/games";
    }


    @Override
    public int getTTL() {
        return 600000;
    }


    /**
     * Request updating. In predetermined intervals, the data will be updated from the API in the background.
     * If you call this method, also call {@link #requestUpdateStop(Object)} again
     * in order to avoid unuseful API requests.
     * <br> <br>
     * In order to get notified by the events that are emited by the background task, register
     * any class to {@link #getEventBus()} by calling {@link EventBus#register(Object subscriber)}.
     *
     * @param subscriber the alleged subscriber class; the subscriber is just used in order to
     * associate the request with a subscriber class; the subscriber itself will not be registered
     * to the {@link #getEventBus()} by calling this method.
     */
    public synchronized void requestUpdating(Object subscriber) {
        registeredEventSubscribers.add(new WeakReference<Object>(subscriber));
        // A repeated request while updating is already on only adds the entry; the running chain
        // keeps its schedule.
        if (!isUpdatingEnabled) {
            startUpdating();
        }
    }


    /**
     * Request update stop. If all registered subscribers requested to stop, then the background
     * task for data updates will be shut down.
     *
     * @param subscriber the subscriber that was earlier assigned to a call of
     * {@link #requestUpdating(Object)}.
     */
    public synchronized void requestUpdateStop(Object subscriber) {
        // remove the subscriber from the list of registered subscribers
        Iterator<WeakReference<Object>> iterator = registeredEventSubscribers.iterator();
        while (iterator.hasNext()) {
            Object reference = iterator.next().get();
            // Matches by identity and also drops cleared references, so a single stop removes
            // every entry of that subscriber.
            if (reference == null || reference == subscriber) {
                iterator.remove();
                // continue, because maybe multiple subscribers registered
            }
        }

        // if all registered subscribers have requested stop,
        // then stop the updating
        if (isUpdatingEnabled && registeredEventSubscribers.isEmpty() &&
                updateExecutor != null && !updateExecutor.isShutdown()) {
            // shutdownNow cancels the pending round and interrupts a running one. Callbacks of a
            // request still in flight then find their executor shut down and do not reschedule.
            updateExecutor.shutdownNow();
            isUpdatingEnabled = false;
        }
    }


    /**
     * Schedules exactly one round; each finished round calls back into this method through
     * UpdateDataTask, forming a chain rather than a periodic task.
     */
    private synchronized void startUpdating() {
        isUpdatingEnabled = true;
        // A fresh executor is needed after a stop because a shut-down executor rejects new tasks.
        if (updateExecutor == null || updateExecutor.isShutdown()) {
            updateExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // The task is constructed after updateExecutor is set, so the executor it captures is the
        // one it runs on.
        updateExecutor.schedule(new UpdateDataTask(), UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
    }


    public EventBus getEventBus() {
        return eventBus;
    }


    /**
     * remove relies on CFSoccerTeamModel.equals matching the stale model to the updated one; the
     * updated model is appended, so its position in the list changes.
     */
    private void replaceTeam(CFSoccerTeamModel updatedTeam) {
        teams.remove(updatedTeam);
        teams.add(updatedTeam);
    }


    /**
     * Swaps the updated game into the model list and into each game day and game date that holds a
     * game with the same id, re-sorting every list it touches.
     */
    private void replaceGame(CFSoccerGameModel updatedGame) {
        model_reference_list.remove(updatedGame);
        model_reference_list.add(updatedGame);

        CFSoccerGame updatedGameData = updatedGame.getData();
        List<CFSoccerGame> gameList;
        Iterator<CFSoccerGame> gameIterator;
        for (CFSoccerGameDay gameDay : gameDays) {
            gameList = gameDay.getGames();
            gameIterator = gameList.iterator();
            while (gameIterator.hasNext()) {
                // The break is required because list.add modified the list outside the iterator,
                // so another next() would throw ConcurrentModificationException; only the first
                // match in each list is replaced.
                if (gameIterator.next().getId() == updatedGameData.getId()) {
                    gameIterator.remove();
                    gameList.add(updatedGameData);
                    Collections.sort(gameList);
                    break;
                }
            }
        }
        // The date grouping keeps its own game lists, so they get the same replacement separately
        // from the days.
        for (CFSoccerGameDate gameDate : gameDates) {
            gameList = gameDate.getGames();
            gameIterator = gameList.iterator();
            while (gameIterator.hasNext()) {
                if (gameIterator.next().getId() == updatedGameData.getId()) {
                    gameIterator.remove();
                    gameList.add(updatedGameData);
                    Collections.sort(gameList);
                    break;
                }
            }
        }
    }


    /**
     * One update round. Every exit path ends in startUpdating, so the chain continues: no changes,
     * changes followed by a team refresh, a failed request, or a revive in progress.
     */
    private class UpdateDataTask implements Runnable {

        /**
         * Games are polled from 15 minutes (900000 ms) before their start time.
         */
        private static final int PREGAME_UPDATE_TIME = 900000;
        /**
         * A full-time game keeps being polled until 10 minutes (600000 ms) after its broadcast end
         * time.
         */
        private static final int POSTGAME_UPDATE_TIME = 600000;

        /**
         * The executor this round was scheduled on, captured when the task is created.
         */
        private final ScheduledExecutorService executor = updateExecutor;

        /**
         * Shadows the wrapper's startUpdating for the callbacks below: the next round is only
         * scheduled while this round's executor is still the current one and not shut down.
         */
        private void startUpdating() {
            synchronized (CFSoccerGameData.this) {
                // Example: after a stop and a new requestUpdating, a late callback from an old
                // round still holds the old executor, which differs from updateExecutor, so no
                // second parallel chain starts.
                if (executor == updateExecutor && !executor.isShutdown()) {
                    CFSoccerGameData.this.startUpdating();
                }
            }
        }

        @Override
        public void run() {
            // While reviving, no games are checked; the round only schedules the next one.
            if (!isReviving()) {
                final Map<String, CFSoccerGame> gamesToUpdate = new HashMap<String, CFSoccerGame>();

                DateTime now = DateTime.now();
                CFBroadcast broadcast;
                DateTime starttime;
                // The epoch date; a broadcast end equal to it is treated as if there were no
                // broadcast.
                Date originDate = new Date(0);

                // Iterates a TreeSet copy in the models' natural order; the early break below
                // depends on that order putting earlier start times first.
                Set<CFSoccerGameModel> gameModelSet = new TreeSet<CFSoccerGameModel>(model_reference_list);
                for (CFSoccerGameModel gameModel : gameModelSet) {
                    CFSoccerGame game = gameModel.getData();
                    // Example: a game starting at 20:00 gives 19:45, so at 19:50 it is checked,
                    // while at 19:40 the loop stops here.
                    starttime = game.getStarttime().minusMillis(PREGAME_UPDATE_TIME);
                    if (starttime.isAfter(now)) {
                        // from now on, every game does definitely not start yet
                        break;
                    }

                    boolean isGameNeedingUpdate;
                    broadcast = null;
                    try {
                        // A null anywhere on this call chain leaves broadcast null instead of
                        // ending the round.
                        broadcast = game.getShow().getBroadcast();
                    } catch (NullPointerException e) {}

                    // Without a usable broadcast end, a game is polled until its period becomes
                    // FullTime.
                    if (broadcast == null || broadcast.getEndtime().equals(originDate)) {
                        isGameNeedingUpdate = game.getPeriod() != CFSoccerGame.PERIOD.FullTime;
                    } else {
                        // With a broadcast end, even a FullTime game is polled until 10 minutes
                        // after it. Example: an end at 21:50 gives 22:00, so the game is still
                        // polled at 21:55 and dropped at 22:05.
                        isGameNeedingUpdate = !(game.getPeriod() == CFSoccerGame.PERIOD.FullTime &&
                                new DateTime(broadcast.getEndtime().getTime() + POSTGAME_UPDATE_TIME).isBefore(now));
                    }

                    if (isGameNeedingUpdate) {
                        // The key is the model id, while the callback looks up the old data by
                        // String.valueOf(game.getId()); both must yield the same string for change
                        // detection to work.
                        gamesToUpdate.put(gameModel.getId(), game);
                    }
                }
                // Only the selected games are refetched; their data saved in gamesToUpdate is the
                // baseline for spotting changes.
                new CFSoccerGameModelList(new ArrayList<String>(gamesToUpdate.keySet())).get(true)
                        .done(new DoneCallback<List<CFSoccerGameModel>>() {
                            @Override
                            public void onDone(List<CFSoccerGameModel> result) {
                                List<CFSoccerGameModel> changedModels = new ArrayList<CFSoccerGameModel>();
                                for (CFSoccerGameModel gameModel : result) {
                                    CFSoccerGame game = gameModel.getData();
                                    // A game counts as changed when its fetched data is not equal
                                    // to the snapshot taken before the request.
                                    if (!game.equals(gamesToUpdate.get(String.valueOf(game.getId())))) {
                                        changedModels.add(gameModel);
                                        replaceGame(gameModel);
                                    }
                                }
                                // Without changes the team refresh is skipped, but the wrapper is
                                // still written to the cache before the next round is scheduled.
                                if (changedModels.isEmpty()) {
                                    // do not update teams
                                    CacheController.getInstance().put(CFSoccerGameData.this);
                                    startUpdating();
                                } else {
                                    // Listeners receive the games event before team data is
                                    // refreshed; updateTeams then caches the wrapper and schedules
                                    // the next round.
                                    eventBus.post(new SoccerGamesChangedEvent(changedModels));
                                    updateTeams(changedModels);
                                }
                            }
                        })
                        .fail(new FailCallback<Exception>() {
                            @Override
                            public void onFail(Exception result) {
                                // A failed request leaves the lists untouched for this round;
                                // polling still goes on.
                                startUpdating();
                            }
                        });
            } else {
                startUpdating();
            }
        }


        /**
         * Refetches both teams of each changed game; a team that plays in two changed games
         * appears twice in the id list.
         */
        private void updateTeams(List<CFSoccerGameModel> changedGames) {
            List<String> teamIDs = new ArrayList<String>();
            for (CFSoccerGameModel gameModel : changedGames) {
                CFSoccerGame game = gameModel.getData();
                teamIDs.add(String.valueOf(game.getTeam_A_id()));
                teamIDs.add(String.valueOf(game.getTeam_B_id()));
            }

            new CFSoccerTeamModelList(teamIDs).get(true)
                    .done(new DoneCallback<List<CFSoccerTeamModel>>() {
                        @Override
                        public void onDone(List<CFSoccerTeamModel> result) {
                            List<CFSoccerTeamModel> changedTeams = new ArrayList<CFSoccerTeamModel>();
                            for (CFSoccerTeamModel teamModel : result) {
                                // Finds the stored model equal to the fetched one and compares
                                // their data; only teams whose data differs are replaced and
                                // reported.
                                if (!teams.get(teams.indexOf(teamModel)).getData().equals(teamModel.getData())) {
                                    changedTeams.add(teamModel);
                                    replaceTeam(teamModel);
                                }
                            }
                            if (!changedTeams.isEmpty()) {
                                eventBus.post(new SoccerTeamsChangedEvent(changedTeams));
                            }
                            // The cache write and rescheduling happen whether or not any team
                            // changed.
                            CacheController.getInstance().put(CFSoccerGameData.this);
                            startUpdating();
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            // Game replacements made earlier in this round stay in the lists but
                            // are not written to the cache in this round.
                            startUpdating();
                        }
                    });
        }
    }


    /**
     * Common supertype of both events; greenrobot EventBus by default also delivers an event to
     * handlers of its supertypes, so a handler for this type receives both kinds.
     */
    public static class SoccerGameDataEvent {

    }


    /**
     * Carries only the teams whose data differed and which have already been swapped into the
     * teams list.
     */
    public static class SoccerTeamsChangedEvent extends SoccerGameDataEvent {

        private List<CFSoccerTeamModel> changedTeams;


        public SoccerTeamsChangedEvent(List<CFSoccerTeamModel> changedTeams) {
            this.changedTeams = changedTeams;
        }


        public List<CFSoccerTeamModel> getChangedTeams() {
            return this.changedTeams;
        }
    }


    /**
     * Carries only the games whose refetched data differed from the previous snapshot, already
     * swapped into the wrapper's lists.
     */
    public static class SoccerGamesChangedEvent extends SoccerGameDataEvent {

        private List<CFSoccerGameModel> changedModels;


        public SoccerGamesChangedEvent(List<CFSoccerGameModel> changedModels) {
            this.changedModels = changedModels;
        }


        public List<CFSoccerGameModel> getChangedModels() {
            return this.changedModels;
        }
    }
}
