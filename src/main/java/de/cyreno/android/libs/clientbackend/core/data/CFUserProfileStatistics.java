/*
 * Holds seven integer counters for one user profile, comments, positive and negative comment
 * ratings, mentions, following, followers and check-ins, all starting at zero. The counters are
 * carried between Android components as a Parcelable, written and read as ints in one fixed order,
 * and otherwise exposed through plain getters and setters.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CFUserProfileStatistics extends BackendResponse implements Parcelable {
	
	/**
	 * Counts are plain ints with no lower bound enforced.
	 */
	private int total_comments = 0;
	private int total_negative_comment_ratings = 0;
	private int total_mentions = 0;
	private int total_positive_comment_ratings = 0;
	private int total_following = 0;
	private int total_followers = 0;
	private int total_checkins = 0;
	
	public CFUserProfileStatistics() {
		
	}
	
	/**
	 * Reads the seven ints in the order writeToParcel writes them; a missing or reordered read
	 * assigns values to the wrong counters.
	 */
	public CFUserProfileStatistics(Parcel in){
		
		this.total_comments = in.readInt();
		this.total_negative_comment_ratings = in.readInt();
		this.total_mentions = in.readInt();
		this.total_positive_comment_ratings = in.readInt();
		this.total_following = in.readInt();
		this.total_followers = in.readInt();
		this.total_checkins = in.readInt();
	}
	
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Order: comments, negative ratings, mentions, positive ratings, following, followers,
		// check-ins; the negative count comes before the positive one.
		dest.writeInt(total_comments);
		dest.writeInt(total_negative_comment_ratings);
		dest.writeInt(total_mentions);
		dest.writeInt(total_positive_comment_ratings);
		dest.writeInt(total_following);
		dest.writeInt(total_followers);
		dest.writeInt(total_checkins);
	}

	 /**
	  * Parcel.readParcelable locates this public static CREATOR field by reflection, so its name
	  * and modifiers must stay as they are.
	  */
	 public static final Parcelable.Creator<CFUserProfileStatistics> CREATOR = new Parcelable.Creator<CFUserProfileStatistics>() {
			
			public CFUserProfileStatistics createFromParcel(Parcel in) {
					return new CFUserProfileStatistics(in);
			}
	
			public CFUserProfileStatistics[] newArray(int size) {
				return new CFUserProfileStatistics[size];
			}
		};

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
