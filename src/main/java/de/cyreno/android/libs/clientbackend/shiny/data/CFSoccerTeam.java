/*
 * A team record holding identity, table statistics and several image variants. It offers three
 * orderings: COMPARE_POSITION (ascending table position), COMPARE_NAME (by name) and the natural
 * order (by points, descending). getUid exposes id to CFDataEntity. equals compares id plus the
 * numeric and playing-state fields, while hashCode uses id alone.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.Comparator;

public class CFSoccerTeam extends CFDataEntity implements Comparable<CFSoccerTeam> {


    /**
     * Ascending by position, so position 1 sorts before 2; Integer.compareTo avoids subtraction.
     */
    public static final Comparator<CFSoccerTeam> COMPARE_POSITION = new Comparator<CFSoccerTeam>() {
        @Override
        public int compare(CFSoccerTeam team, CFSoccerTeam team2) {
            return Integer.valueOf(team.getPosition()).compareTo(team2.getPosition());
        }
    };

    /**
     * Case-sensitive String.compareTo, so uppercase initials sort before lowercase ones, and name
     * must be non-null.
     */
    public static final Comparator<CFSoccerTeam> COMPARE_NAME = new Comparator<CFSoccerTeam>() {
        @Override
        public int compare(CFSoccerTeam team, CFSoccerTeam team2) {
            return team.getName().compareTo(team2.getName());
        }
    };


    /**
     * Serves as uid, hash basis and first equality check, so it must be non-null before equals or
     * hashCode is called.
     */
    private String id;
    private int goals_shot;
    private int goals_got;
    private int position;
    private String name;
    private int points;
    private String group;
    private String country;
    private int fan_count;
    private String external_id;
    private String image_small;
    private String image_medium;
    private String image_medium_tablet;
    private String image_medium_phone;
    private String image_small_tablet;
    private String image_small_phone;
    private String image_large_tablet;
    private String image_large_phone;
    private String shortname;
    private String nickname;
    private boolean is_playing;
    private int games_played;
    private String show_id;
    private String competition;



    public String getShow_id() {
        return show_id;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public String getImage_medium() {
        return image_medium;
    }

    public void setImage_medium(String image_medium) {
        this.image_medium = image_medium;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFan_count() {
        return fan_count;
    }

    public void setFan_count(int fan_count) {
        this.fan_count = fan_count;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImage_small() {
        return image_small;
    }

    public void setImage_small(String image_small) {
        this.image_small = image_small;
    }

    public int getGoals_got() {
        return goals_got;
    }

    public void setGoals_got(int goals_got) {
        this.goals_got = goals_got;
    }

    public int getGoals_shot() {
        return goals_shot;
    }

    public void setGoals_shot(int goals_shot) {
        this.goals_shot = goals_shot;
    }

    public int getGames_played() {
        return games_played;
    }

    public void setGames_played(int games_played) {
        this.games_played = games_played;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isIs_playing() {
        return is_playing;
    }

    public void setIs_playing(boolean is_playing) {
        this.is_playing = is_playing;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getImage_medium_phone() {
        return image_medium_phone;
    }

    public void setImage_medium_phone(String image_medium_phone) {
        this.image_medium_phone = image_medium_phone;
    }

    public String getImage_small_phone() {
        return image_small_phone;
    }

    public void setImage_small_phone(String image_small_phone) {
        this.image_small_phone = image_small_phone;
    }

    public String getImage_large_phone() {
        return image_large_phone;
    }

    public void setImage_large_phone(String image_large_phone) {
        this.image_large_phone = image_large_phone;
    }

    public String getImage_medium_tablet() {
        return image_medium_tablet;
    }

    public void setImage_medium_tablet(String image_medium_tablet) {
        this.image_medium_tablet = image_medium_tablet;
    }

    public String getImage_small_tablet() {
        return image_small_tablet;
    }

    public void setImage_small_tablet(String image_small_tablet) {
        this.image_small_tablet = image_small_tablet;
    }

    public String getImage_large_tablet() {
        return image_large_tablet;
    }

    public void setImage_large_tablet(String image_large_tablet) {
        this.image_large_tablet = image_large_tablet;
    }

    @Override
    public String getUid() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFSoccerTeam that = (CFSoccerTeam) o;

        // Name, group, country, competition, the ids other than id, and the image fields are not
        // compared, so two teams that differ only in name are equal.
        if (!id.equals(that.id)) return false;
        if (fan_count != that.fan_count) return false;
        if (position != that.position) return false;
        if (goals_got != that.goals_got) return false;
        if (goals_shot != that.goals_shot) return false;
        if (points != that.points) return false;
        if (games_played != that.games_played) return false;
        return is_playing == that.is_playing;

    }

    @Override
    public int hashCode() {
        // Hashing on id alone stays consistent with equals, since equal teams always share an id.
        return id.hashCode();
    }

    //sort descending (hint negative!)
    @Override
    public int compareTo(CFSoccerTeam other) {
        // other.points - points, clamped to -1..1, puts more points first; for example, this team
        // with 7 points against one with 4 gives 4-7=-3, so -1 and this team sorts first. Teams
        // with equal points compare as 0 even when equals is false, and Collections.sort keeps
        // their prior order.
        return Math.max(-1, Math.min(1, other.getPoints() - points));
    }
}
