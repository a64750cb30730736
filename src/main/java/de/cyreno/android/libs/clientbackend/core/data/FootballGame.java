/*
 * Holds the data of one football match as a mutable bean with a getter and setter for each field:
 * head data such as ids, venue, start time and period, checkin counts for each side, event details
 * kept as untyped maps, the two team objects and the score. Nothing here derives one field from
 * another, so ids, team objects, show and show_id must each be set by the caller, and they can
 * disagree.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import java.util.Date;
import java.util.Map;

public class FootballGame {
	/* FootballGame
	 /* - Game DATA
	 /* - TEAM DATA (ids,nicknames names etc,,)
	 /* - NEW DATA FROM SANTA (checkins, goals etc etc)
	 */

	//HEAD DATA
	private long id ;
	/**
	 * Linked show object; it is kept apart from show_id below, and neither setter updates the
	 * other.
	 */
	private CFShow show;
	/**
	 * Numeric team ids; setTeam_A_id and setTeam_B_id leave teamA and teamB untouched, so both
	 * must be set for a fully filled game.
	 */
	private long team_A_id;
	private long team_B_id;
	private String venue;
	/**
	 * Start time as a java.util.Date; getStarttime and setStarttime pass the same mutable object,
	 * so changing it from outside changes this game.
	 */
	private Date starttime;
	/**
	 * Free-form period text; FULL_TIME and PRE_MATCH below are values it may hold, but setPeriod
	 * accepts any string, including null.
	 */
	private String period;
	private String competition;
	private String team_B_placeholder;
	private String team_A_placeholder;
	private String round_type;

	/**
	 * Checkin counts split into team B, team A and neutral; as ints they read 0 until set.
	 */
	private int pro_team_B_checkins;
	private int pro_team_A_checkins;
	private int neutral_checkins;

	private String show_id;
	private int gameday;
	private String external_id;
	/**
	 * Event details as untyped String-to-Object maps, so readers must cast each value themselves;
	 * they stay null until set.
	 */
	private Map<String,Object> lineup;
	private Map<String,Object> cards;
	private Map<String,Object> substitutions;

	private Map<String,Object> goals;
	private Map<String,Object> penalty_shootout;

	private FootballTeam teamA;
	private FootballTeam teamB;

	/**
	 * Scores are plain ints with no link to the goals map; nothing here recomputes them when goals
	 * change.
	 */
	private int team_A_score;
	private int team_B_score;

	/**
	 * String values for period; no code here checks period against them.
	 */
	public static final String FULL_TIME = "FullTime";
	public static final String PRE_MATCH = "PreMatch";


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CFShow getShow() {
		return show;
	}

	public void setShow(CFShow show) {
		this.show = show;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public String getTeam_B_placeholder() {
		return team_B_placeholder;
	}


	public void setTeam_B_placeholder(String team_B_placeholder) {
		this.team_B_placeholder = team_B_placeholder;
	}

	public String getTeam_A_placeholder() {
		return team_A_placeholder;
	}

	public void setTeam_A_placeholder(String team_A_placeholder) {
		this.team_A_placeholder = team_A_placeholder;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getRound_type() {
		return round_type;
	}

	public void setRound_type(String round_type) {
		this.round_type = round_type;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public Map<String, Object> getSubstitutions() {
		return substitutions;
	}

	public void setSubstitutions(Map<String, Object> substitutions) {
		this.substitutions = substitutions;
	}

	public Map<String, Object> getCards() {
		return cards;
	}

	public void setCards(Map<String, Object> cards) {
		this.cards = cards;
	}

	/**
	 * Returns the stored map itself, not a copy, so edits through it change this game; the other
	 * map getters behave the same way.
	 */
	public Map<String, Object> getLineup() {
		return lineup;
	}

	public void setLineup(Map<String, Object> lineup) {
		this.lineup = lineup;
	}

	public long getTeam_B_id() {
		return team_B_id;
	}

	public void setTeam_B_id(long team_B_id) {
		this.team_B_id = team_B_id;
	}

	public long getTeam_A_id() {
		return team_A_id;
	}

	public void setTeam_A_id(long team_A_id) {
		this.team_A_id = team_A_id;
	}

	public int getGameday() {
		return gameday;
	}

	public void setGameday(int gameday) {
		this.gameday = gameday;
	}

	public Map<String, Object> getGoals() {
		return goals;
	}

	public void setGoals(Map<String, Object> goals) {
		this.goals = goals;
	}


	public Map<String, Object> getPenalty_shootout() {
		return penalty_shootout;
	}

	public void setPenalty_shootout(Map<String, Object> penalty_shootout) {
		this.penalty_shootout = penalty_shootout;
	}

	public int getTeam_B_score() {
		return team_B_score;
	}

	public void setTeam_B_score(int team_B_score) {
		this.team_B_score = team_B_score;
	}

	public int getTeam_A_score() {
		return team_A_score;
	}

	public void setTeam_A_score(int team_A_score) {
		this.team_A_score = team_A_score;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public int getPro_team_B_checkins() {
		return pro_team_B_checkins;
	}

	public void setPro_team_B_checkins(int pro_team_B_checkins) {
		this.pro_team_B_checkins = pro_team_B_checkins;
	}

	public int getPro_team_A_checkins() {
		return pro_team_A_checkins;
	}

	public void setPro_team_A_checkins(int pro_team_A_checkins) {
		this.pro_team_A_checkins = pro_team_A_checkins;
	}

	public int getNeutral_checkins() {
		return neutral_checkins;
	}

	public void setNeutral_checkins(int neutral_checkins) {
		this.neutral_checkins = neutral_checkins;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public FootballTeam getTeamA() {
		return teamA;
	}

	public void setTeamA(FootballTeam teamA) {
		this.teamA = teamA;
	}

	public FootballTeam getTeamB() {
		return teamB;
	}

	public void setTeamB(FootballTeam teamB) {
		this.teamB = teamB;
	}
}
