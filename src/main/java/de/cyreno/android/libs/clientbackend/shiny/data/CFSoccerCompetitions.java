/*
 * Keeps the list of competitions and a map from opta competition id to competition. The map is
 * rebuilt on every setCompetitions call, is left out of JSON, and the uid is always "0".
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFSoccerCompetitions extends CFDataEntity {

  private List<CFSoccerCompetition> competitions = new ArrayList<>();

  private Map<Integer, CFSoccerCompetition> competitionMap = new HashMap<>();

  public List<CFSoccerCompetition> getCompetitions() {
    return competitions;
  }

  /**
   * The map is built only here, so later changes to the list returned by getCompetitions do not
   * reach it. When two competitions share an id, the later one replaces the earlier one in the
   * map.
   */
  public void setCompetitions(List<CFSoccerCompetition> competitions) {
    this.competitions = competitions;
    this.competitionMap = new HashMap<>();

    for(CFSoccerCompetition competition : competitions)
      this.competitionMap.put(competition.getOpta_competition_id(), competition);
  }

  @JsonIgnore
  public Map<Integer, CFSoccerCompetition> getCompetitionMap() {
    return competitionMap;
  }

  @Override
  public String getUid() {
    return "0";
  }
}
