/*
 * Maps one soccer match from JSON: teams, scores, check-in counts, goals, cards, substitutions,
 * lineups, penalty shootout data, period and start time. It also holds a linked show and a
 * competition, and the competition is kept out of JSON. A game is a push subscription target of
 * type "football_game", keyed by its id, and that id is also its uid. Natural ordering is by start
 * time, then by id, while GamedayComparator sorts by gameday first. Nested classes write PERIOD as
 * its exact constant name and read it back, mapping unrecognized names to Unknown.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.push.PushSubscriptionTarget;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDeserializer;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeFullSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

public class CFSoccerGame extends CFDataEntity
    implements Comparable<CFSoccerGame>, PushSubscriptionTarget {
  /**
   * Every game reports this same push target type; only the target id varies.
   */
  private static final String PUSH_TARGET_TYPE = "football_game";

  public enum PERIOD {
    /**
     * Unknown receives any period string that does not exactly match one of these constant names.
     */
    Unknown, ExtraFirstHalf, ExtraSecondHalf, FirstHalf, FullTime, PreMatch, SecondHalf, ShootOut, HalfTime;
  }

  private PERIOD period;
  private String competition;
  private String team_B_placeholder;
  private long id;
  private int pro_team_A_checkins;
  private String show_id;
  private int neutral_checkins;
  private String round_type;
  private long team_B_id;
  private int gameday;
  private CFSoccerTeamSplit<CFSoccerGoal> goals;
  private CFSoccerTeamSplit<CFSoccerSubstitution> substitutions;
  private CFSoccerTeamSplit<CFSoccerCard> cards;
  private CFSoccerTeamSplit<CFSoccerLineup> lineup;
  private int pro_team_B_checkins;
  private String team_A_placeholder;
  private String external_id;
  private String venue;
  /**
   * Raw shootout entries kept as parsed maps and lists. equals compares them by value.
   */
  private Map<String, ArrayList<Map<String, Object>>> penalty_shootout;
  private int team_B_score;
  private int team_A_score;
  private DateTime starttime;
  private long team_A_id;
  private CFShow show;
  /**
   * Both accessors are JsonIgnore, so the competition is attached after parsing. It does not take
   * part in equals.
   */
  private CFSoccerCompetition soccerCompetition;

  @Override
  public String getPushTargetId() {
    // The push target id and the uid both come from id; for example, id 4711 gives "4711".
    return String.valueOf(this.getId());
  }

  @Override
  public String getPushTargetType() {
    return PUSH_TARGET_TYPE;
  }

  public CFShow getShow() {
    return show;
  }

  public void setShow(CFShow show) {
    this.show = show;
  }

  @JsonSerialize(using = GamePeriodSerializer.class)
  public PERIOD getPeriod() {
    return period;
  }

  @JsonDeserialize(using = GamePeriodDeserializer.class)
  public void setPeriod(PERIOD period) {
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

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getPro_team_A_checkins() {
    return pro_team_A_checkins;
  }

  public void setPro_team_A_checkins(int pro_team_A_checkins) {
    this.pro_team_A_checkins = pro_team_A_checkins;
  }

  public String getShow_id() {
    return show_id;
  }

  public void setShow_id(String show_id) {
    this.show_id = show_id;
  }

  public int getNeutral_checkins() {
    return neutral_checkins;
  }

  public void setNeutral_checkins(int neutral_checkins) {
    this.neutral_checkins = neutral_checkins;
  }

  public String getRound_type() {
    return round_type;
  }

  public void setRound_type(String round_type) {
    this.round_type = round_type;
  }

  public long getTeam_B_id() {
    return team_B_id;
  }

  public void setTeam_B_id(long team_B_id) {
    this.team_B_id = team_B_id;
  }

  public int getGameday() {
    return gameday;
  }

  public void setGameday(int gameday) {
    this.gameday = gameday;
  }

  public CFSoccerTeamSplit<CFSoccerGoal> getGoals() {
    return goals;
  }

  public void setGoals(CFSoccerTeamSplit<CFSoccerGoal> goals) {
    this.goals = goals;
  }

  public CFSoccerTeamSplit<CFSoccerSubstitution> getSubstitutions() {
    return substitutions;
  }

  public void setSubstitutions(CFSoccerTeamSplit<CFSoccerSubstitution> substitutions) {
    this.substitutions = substitutions;
  }

  public CFSoccerTeamSplit<CFSoccerCard> getCards() {
    return cards;
  }

  public void setCards(CFSoccerTeamSplit<CFSoccerCard> cards) {
    this.cards = cards;
  }

  public CFSoccerTeamSplit<CFSoccerLineup> getLineup() {
    return lineup;
  }

  public void setLineup(CFSoccerTeamSplit<CFSoccerLineup> lineup) {
    this.lineup = lineup;
  }

  public int getPro_team_B_checkins() {
    return pro_team_B_checkins;
  }

  public void setPro_team_B_checkins(int pro_team_B_checkins) {
    this.pro_team_B_checkins = pro_team_B_checkins;
  }

  public String getTeam_A_placeholder() {
    return team_A_placeholder;
  }

  public void setTeam_A_placeholder(String team_A_placeholder) {
    this.team_A_placeholder = team_A_placeholder;
  }

  public String getExternal_id() {
    return external_id;
  }

  public void setExternal_id(String external_id) {
    this.external_id = external_id;
  }

  public String getVenue() {
    return venue;
  }

  public void setVenue(String venue) {
    this.venue = venue;
  }

  public Map<String, ArrayList<Map<String, Object>>> getPenalty_shootout() {
    return penalty_shootout;
  }

  public void setPenalty_shootout(Map<String, ArrayList<Map<String, Object>>> penalty_shootout) {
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

  @JsonSerialize(using = DateTimeFullSerializer.class)
  public DateTime getStarttime() {
    return starttime;
  }

  @JsonDeserialize(using = DateTimeDeserializer.class)
  public void setStarttime(DateTime starttime) {
    this.starttime = starttime;
  }

  public long getTeam_A_id() {
    return team_A_id;
  }

  public void setTeam_A_id(long team_A_id) {
    this.team_A_id = team_A_id;
  }

  @JsonIgnore
  public CFSoccerCompetition getSoccerCompetition() {
    return soccerCompetition;
  }

  @JsonIgnore
  public void setSoccerCompetition(CFSoccerCompetition soccerCompetition) {
    this.soccerCompetition = soccerCompetition;
  }



  @Override
  public String getUid() {
    return String.valueOf(this.getId());
  }


  @Override
  public boolean equals(Object o) {
    // Compares id, check-in counts, scores, period and the event splits, treating two nulls as
    // equal. It ignores starttime, venue, team ids, placeholders, show and competition, so two
    // copies with different kickoff times are equal when the compared fields match.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CFSoccerGame that = (CFSoccerGame) o;

    if (id != that.id) return false;
    if (neutral_checkins != that.neutral_checkins) return false;
    if (pro_team_A_checkins != that.pro_team_A_checkins) return false;
    if (pro_team_B_checkins != that.pro_team_B_checkins) return false;
    if (team_A_score != that.team_A_score) return false;
    if (team_B_score != that.team_B_score) return false;
    if (cards != null ? !cards.equals(that.cards) : that.cards != null) return false;
    if (goals != null ? !goals.equals(that.goals) : that.goals != null) return false;
    if (lineup != null ? !lineup.equals(that.lineup) : that.lineup != null) return false;
    if (penalty_shootout != null ? !penalty_shootout.equals(that.penalty_shootout) : that.penalty_shootout != null)
      return false;
    if (period != null ? !period.equals(that.period) : that.period != null) return false;
    if (substitutions != null ? !substitutions.equals(that.substitutions) : that.substitutions != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XOR of its high and low halves; for example, id (1L <<
    // 32) | 5 gives 1 ^ 5 = 4. Equal games have equal ids, so they share a hash.
    return (int) (id ^ (id >>> 32));
  }


  public static final class GamedayComparator implements Comparator<CFSoccerGame> {

    @Override
    public int compare(CFSoccerGame lhs, CFSoccerGame rhs) {
      // Orders by gameday ascending. On a tie it defers to compareTo, so games on gameday 3 are
      // then ordered by start time and then by id.
      int gameday_comparation = Integer.valueOf(lhs.getGameday()).compareTo(rhs.getGameday());

      if (gameday_comparation == 0)
        // Sort by game_time
        gameday_comparation = lhs.compareTo(rhs);

      return gameday_comparation;
    }
  }


  @Override
  public int compareTo(CFSoccerGame another) {

    // if times both equal -> compare by ID!
    return starttime.equals(another.getStarttime()) ? Long.valueOf(this.id).compareTo(another.getId()) : starttime.compareTo(another.getStarttime());
  }



  public static class GamePeriodDeserializer extends JsonDeserializer<PERIOD> {

    @Override
    public PERIOD deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
      // A fresh mapper is created for each value and reads the current token as a String.
      ObjectMapper mapper = new ObjectMapper();
      String periodString = mapper.readValue(jsonParser, String.class);
      PERIOD period;
      try {
        // valueOf is case-sensitive, so "FirstHalf" maps to FirstHalf, while "firsthalf" is caught
        // and becomes Unknown.
        period = PERIOD.valueOf(periodString);
      } catch (IllegalArgumentException ex) {
        period = PERIOD.Unknown;
      }
      return period;
    }
  }

  public static class GamePeriodSerializer extends JsonSerializer<PERIOD> {
    @Override
    public void serialize(PERIOD o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
      // Writes the constant name unchanged, so a written value reads back to the same constant
      // through GamePeriodDeserializer.
      jsonGenerator.writeString(o.name());
    }
  }
}
