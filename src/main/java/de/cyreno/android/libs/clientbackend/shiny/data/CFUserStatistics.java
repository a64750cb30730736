/*
 * Holds a user's aggregate activity counts (comments, positive and negative comment ratings,
 * mentions, following, followers, check-ins) as plain int fields with getter and setter pairs;
 * every count starts at 0, so an instance that is never filled reports zero activity instead of
 * null.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

public class CFUserStatistics extends AbstractCFUserDataModule {

	/**
	 * Setters store any int unchanged, negatives included; no range is checked here.
	 */
	private int total_comments = 0;
	/**
	 * Negative and positive rating totals are kept apart, and no net score is derived from them in
	 * this class.
	 */
	private int total_negative_comment_ratings = 0;
	private int total_mentions = 0;
	private int total_positive_comment_ratings = 0;
	private int total_following = 0;
	private int total_followers = 0;
	private int total_checkins = 0;
	private String id = "";

	public int getTotal_comments() {
		return total_comments;
	}

	public void setTotal_comments(int total_comments) {
		this.total_comments = total_comments;
	}

	public int getTotal_negative_comment_ratings() {
		return total_negative_comment_ratings;
	}

	public void setTotal_negative_comment_ratings(int total_negative_comment_ratings) {
		this.total_negative_comment_ratings = total_negative_comment_ratings;
	}

	public int getTotal_mentions() {
		return total_mentions;
	}

	public void setTotal_mentions(int total_mentions) {
		this.total_mentions = total_mentions;
	}

	public int getTotal_positive_comment_ratings() {
		return total_positive_comment_ratings;
	}

	public void setTotal_positive_comment_ratings(int total_positive_comment_ratings) {
		this.total_positive_comment_ratings = total_positive_comment_ratings;
	}

	public int getTotal_following() {
		return total_following;
	}

	public void setTotal_following(int total_following) {
		this.total_following = total_following;
	}

	public int getTotal_followers() {
		return total_followers;
	}

	public void setTotal_followers(int total_followers) {
		this.total_followers = total_followers;
	}

	public int getTotal_checkins() {
		return total_checkins;
	}

	public void setTotal_checkins(int total_checkins) {
		this.total_checkins = total_checkins;
	}

}
