/*
 * Describes one football team with display names, a group letter, a small image reference and
 * season statistics, each with a getter and setter. Eight shared sample teams, four in group A and
 * four in group B, are built once as static fields and handed out by index through
 * getDummyByIndex.
 */
package de.cyreno.android.libs.clientbackend.core.data;

public class FootballTeam {
	private String name;
	private String nickname;
	private String shortname;
	private String group;
	private String image_small;

	/**
	 * Statistics start at 0 and are only stored; points is not derived from games_played or the
	 * goal counts.
	 */
	private int games_played;
	private int goals_shot;
	private int goals_got;
	private int points;



	/**
	 * Each sample team is built with a double-brace initializer, so it is an instance of an
	 * anonymous subclass and its getClass() differs from FootballTeam.class. The fields are
	 * public, static and not final, so other code can reassign them.
	 */
	public static FootballTeam Dummy1 = new FootballTeam(){{setName("SG Dynamo Dresden"); setNickname("Dynamo"); setShortname("Dresden"); setImage_small("http://images.example/team-images/dresden_dynamo_small.png"); setGroup("A");}};
	public static FootballTeam Dummy2 = new FootballTeam(){{setName("Borrussia Dortmund"); setNickname("BVB"); setShortname("Dortmund"); setImage_small("http://images.example/team-images/dortmund_borussia_small.png"); setGroup("A");}};
	public static FootballTeam Dummy3 = new FootballTeam(){{setName("Arsenal London"); setNickname("Arsenal"); setShortname("London"); setImage_small("http://images.example/team-images/logo_arsenal_london_small.png"); setGroup("A");}};
	public static FootballTeam Dummy4 = new FootballTeam(){{setName("Zenit St Petersburg"); setNickname("Zenit"); setShortname("St Petersburg"); setImage_small("http://images.example/team-images/logo_zenit_st_petersburg_small.png"); setGroup("A");}};
	public static FootballTeam Dummy5 = new FootballTeam(){{setName("Deutschland"); setNickname("DEU"); setShortname("Schland"); setImage_small("http://images.example/team-images/germany_small.png"); setGroup("B");}};
	public static FootballTeam Dummy6 = new FootballTeam(){{setName("Russland"); setNickname("RUS"); setShortname("Russland"); setImage_small("http://images.example/team-images/russland_small.png"); setGroup("B");}};
	public static FootballTeam Dummy7 = new FootballTeam(){{setName("Amerika"); setNickname("USA"); setShortname("Amerika"); setImage_small("http://images.example/team-images/usa_small.png"); setGroup("B");}};
	public static FootballTeam Dummy8 = new FootballTeam(){{setName("Nigeria"); setNickname("NIG"); setShortname("Nigeria"); setImage_small("http://images.example/team-images/nigeria_small.png"); setGroup("B");}};

	/**
	 * Maps index 0 to 7 onto Dummy1 to Dummy8, so indices 0 to 3 give group A and 4 to 7 give
	 * group B. Any other index, negatives included, falls back to Dummy1, so getDummyByIndex(8)
	 * and getDummyByIndex(-1) both return the first sample team. The result is the shared static
	 * instance, so setting a field on it changes what every later caller gets.
	 */
	public static FootballTeam getDummyByIndex(int index){
		FootballTeam team;
		switch (index){
			case 0:team = Dummy1;break;
			case 1:team = Dummy2;break;
			case 2:team = Dummy3;break;
			case 3:team = Dummy4; break;
			case 4:team = Dummy5;break;
			case 5:team = Dummy6;break;
			case 6:team = Dummy7;break;
			case 7:team = Dummy8;break;
			default:
				team = Dummy1;
		}
		return team;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}


	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}

	public String getImage_small() {
		return image_small;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getShortname() {
		return shortname;
	}

	public String getGroup() {
		return group;
	}

	public void setGames_played(int games_played) {
		this.games_played = games_played;
	}

	public void setGoals_shot(int goals_shot) {
		this.goals_shot = goals_shot;
	}

	public void setGoals_got(int goals_got) {
		this.goals_got = goals_got;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getGames_played() {
		return games_played;
	}

	public int getGoals_shot() {
		return goals_shot;
	}

	public int getGoals_got() {
		return goals_got;
	}

	public int getPoints() {
		return points;
	}
}
