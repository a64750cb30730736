/*
 * Describes one soccer competition as mapped from JSON: its name, type, season, team counts and
 * titles for each gameday. The uid is the opta competition id, and competitions sort ascending by
 * position. getGamedayName takes a game's gameday number and looks it up in the long or short
 * title map, falling back to a localized string resource when that gameday has no entry. Nested
 * classes write TYPE as a lowercase string and read it back by upper-casing it. MultiWrapper binds
 * a JSON object whose competitions field holds a list.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class CFSoccerCompetition extends CFDataEntity
    implements Comparable<CFSoccerCompetition> {

  /**
   * On the wire these appear as lowercase names through the nested serializer pair; for example,
   * GROUP_CUP is written as "group_cup" and read back from it.
   */
  public enum TYPE {
    LEAGUE,
    CUP,
    GROUP_CUP,
  }

  /**
   * Selects which title map getGamedayName reads: SHORT uses gameday_short_titles, and every other
   * value uses gameday_titles.
   */
  public enum GAMEDAY_NAME_LENGTH {
    LONG,
    SHORT,
  }

  /**
   * Fields missing from the JSON keep these defaults, so an unnamed competition reads "unset" and
   * unset ids stay -1.
   */
  private String competition_name = "unset";
  private int bottom_team_relegation_count = 0;
  private boolean in_standings = false;
  private int top_team_count = 0;
  /**
   * Keyed by gameday number. Both title maps start empty, so until titles are set, getGamedayName
   * returns the resource string for every gameday.
   */
  private Map<Integer, String> gameday_short_titles = new HashMap<>();
  private Map<Integer, String> gameday_titles = new HashMap<>();
  private int bottom_team_count = 0;
  private boolean in_my_team = false;
  private int group_count = 0;
  /**
   * Stays -1 until set, which makes getUid return "-1". CFSoccerCompetitions also keys its lookup
   * map by this value.
   */
  private int opta_competition_id = -1;
  private boolean is_visible = false;
  private int season_id = 0;
  private int gameday_count = 0;
  private TYPE competition_type = TYPE.LEAGUE;
  private int position = 0;
  private int id = -1;
  private int top_team_relegation_count = 0;

  /**
   * JsonIgnore keeps the derived uid out of serialized JSON, and it is recomputed from
   * opta_competition_id on each call.
   */
  @Override
  @JsonIgnore
  public String getUid() {
    return String.valueOf(opta_competition_id);
  }


  public String getCompetition_name() {
    return competition_name;
  }

  public void setCompetition_name(String competition_name) {
    this.competition_name = competition_name;
  }

  public int getBottom_team_relegation_count() {
    return bottom_team_relegation_count;
  }

  public void setBottom_team_relegation_count(int bottom_team_relegation_count) {
    this.bottom_team_relegation_count = bottom_team_relegation_count;
  }

  public boolean isIn_standings() {
    return in_standings;
  }

  public void setIn_standings(boolean in_standings) {
    this.in_standings = in_standings;
  }

  public int getTop_team_count() {
    return top_team_count;
  }

  public void setTop_team_count(int top_team_count) {
    this.top_team_count = top_team_count;
  }

  public Map<Integer, String> getGameday_short_titles() {
    return gameday_short_titles;
  }

  public void setGameday_short_titles(Map<Integer, String> gameday_short_titles) {
    this.gameday_short_titles = gameday_short_titles;
  }

  public Map<Integer, String> getGameday_titles() {
    return gameday_titles;
  }

  public void setGameday_titles(Map<Integer, String> gameday_titles) {
    this.gameday_titles = gameday_titles;
  }

  public int getBottom_team_count() {
    return bottom_team_count;
  }

  public void setBottom_team_count(int bottom_team_count) {
    this.bottom_team_count = bottom_team_count;
  }

  public boolean isIn_my_team() {
    return in_my_team;
  }

  public void setIn_my_team(boolean in_my_team) {
    this.in_my_team = in_my_team;
  }

  public int getGroup_count() {
    return group_count;
  }

  public void setGroup_count(int group_count) {
    this.group_count = group_count;
  }

  public int getOpta_competition_id() {
    return opta_competition_id;
  }

  public void setOpta_competition_id(int opta_competition_id) {
    this.opta_competition_id = opta_competition_id;
  }

  public boolean isIs_visible() {
    return is_visible;
  }

  public void setIs_visible(boolean is_visible) {
    this.is_visible = is_visible;
  }

  public int getSeason_id() {
    return season_id;
  }

  public void setSeason_id(int season_id) {
    this.season_id = season_id;
  }

  public int getGameday_count() {
    return gameday_count;
  }

  public void setGameday_count(int gameday_count) {
    this.gameday_count = gameday_count;
  }

  @JsonSerialize(using = CompetitionTypeSerializer.class)
  public TYPE getCompetition_type() {
    return competition_type;
  }

  @JsonDeserialize(using = CompetitionTypeDeserializer.class)
  public void setCompetition_type(TYPE competition_type) {
    this.competition_type = competition_type;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getTop_team_relegation_count() {
    return top_team_relegation_count;
  }

  public void setTop_team_relegation_count(int top_team_relegation_count) {
    this.top_team_relegation_count = top_team_relegation_count;
  }


  // ----- Sort by position -----
  @Override
  public int compareTo(CFSoccerCompetition another) {
    // Orders ascending by position; positions 2 and 5 give a negative result, and equal positions
    // give 0.
    return Integer.valueOf(position).compareTo(Integer.valueOf(another.position));
  }


  /**
   * The name comes from the chosen title map when that map contains the game's gameday. Otherwise
   * the string resource is formatted with the gameday number, so gameday 7 with no entry yields
   * the resource text filled with 7.
   */
  @JsonIgnore
  public String getGamedayName(Context context,
      CFSoccerGame game,
      GAMEDAY_NAME_LENGTH lengthOfName) {
      int gameday = game.getGameday();
      Map<Integer, String> nameMap;
      // A null lengthOfName also falls through to the long-title map.
      if (lengthOfName == GAMEDAY_NAME_LENGTH.SHORT)
          nameMap = gameday_short_titles;
      else
          nameMap = gameday_titles;

      // containsKey is tested rather than a null result, so a gameday mapped to a null title
      // returns null instead of the fallback text.
      return nameMap.containsKey(gameday) ? nameMap.get(gameday) : context.getString(R.string.soccer_gameday_name, gameday);
  }

    public static final class CompetitionTypeSerializer extends JsonSerializer<TYPE> {

        @Override
        public void serialize(CFSoccerCompetition.TYPE type, JsonGenerator jsonGenerator,
                              SerializerProvider serializerProvider)
                throws IOException {
            // Writes the enum name in lower case; for example, CUP becomes "cup".
            jsonGenerator.writeString(type.name().toLowerCase());
        }
    }

    public static final class CompetitionTypeDeserializer extends JsonDeserializer<TYPE> {

        @Override
        public CFSoccerCompetition.TYPE deserialize(JsonParser jsonParser,
                                                    DeserializationContext deserializationContext)
                throws IOException {

            // The string is upper-cased before valueOf, so "league" maps to LEAGUE, while a string
            // that matches no constant makes valueOf throw IllegalArgumentException.
            String type = jsonParser.readValueAs(String.class);
            return TYPE.valueOf(type.toUpperCase());
        }
    }

    /**
     * Binds JSON whose competitions field is an array; the public field is filled directly during
     * binding.
     */
    public static final class MultiWrapper {
        public List<CFSoccerCompetition> competitions;
    }
}
