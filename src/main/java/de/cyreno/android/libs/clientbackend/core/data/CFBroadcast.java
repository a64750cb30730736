package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.Interval;

/**
 * A broadcast is identified by its id alone: equals and hashCode ignore times and titles, so id
 * must never be null.
 */
public class CFBroadcast extends CFDataEntity implements Parcelable, Serializable {

	/**
	 * The dates start at the epoch rather than null, because the parcel, percentage and interval
	 * code all call getTime on them.
	 */
	private Date starttime = new Date(0);
	private Date endtime = new Date(0);
	private int season = 0;
	private int total_episodes = 0;
	private int program_id = 0;
	private int duration = 0;
	private int episode_number = 0;
	private String id = "";
	private String episode_title = "";
	private String show_id = "";
	private String channel_id = "";
	private String title = "";
	private String reruntime = "";
	private String channel_name = "";
	private String description = "";
	private String[] images = null;
	private CFPersons persons = new CFPersons();
	private long runningTime = 0;
	private String show_image;
	private String show_image_hd;
	
	public CFBroadcast() { }

	/**
	 * This function will construct another CFBroadcast object and will fill
	 * it up with the data from the parcel given. It can be used to load
	 * a CFBroadcast from a parcel.
	 * 
	 * @param in the parcel containing the data of the CFBroadcast.
	 */
	public CFBroadcast(Parcel in) {
		this();
		// Fields are read in exactly the order writeToParcel writes them; adding or moving a field
		// means changing both methods together.
		this.starttime = new Date(in.readLong());
		this.endtime = new Date(in.readLong());
		this.season = in.readInt();
		this.total_episodes = in.readInt();
		this.program_id = in.readInt();
		this.duration = in.readInt();
		this.episode_number = in.readInt();
		this.id = in.readString();
		this.episode_title = in.readString();
		this.show_id = in.readString();
		this.channel_id = in.readString();
		this.title = in.readString();
		this.reruntime = in.readString();
		this.channel_name = in.readString();
		this.description = in.readString();
		// A null images array is written and read back as null.
		this.images = in.createStringArray();
		this.persons = in.readParcelable(CFPersons.class.getClassLoader());
		// The cached running time travels with the parcel, so a restored copy keeps the value
		// computed before.
		this.runningTime = in.readLong();
		this.show_image = in.readString();
		this.show_image_hd = in.readString();
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both dates must be non-null here; the setters accept null, but getTime would then throw.
		dest.writeLong(starttime.getTime());
		dest.writeLong(endtime.getTime());
		dest.writeInt(season);
		dest.writeInt(total_episodes);
		dest.writeInt(program_id);
		dest.writeInt(duration);
		dest.writeInt(episode_number);
		dest.writeString(id);
		dest.writeString(episode_title);
		dest.writeString(show_id);
		dest.writeString(channel_id);
		dest.writeString(title);
		dest.writeString(reruntime);
		dest.writeString(channel_name);
		dest.writeString(description);
		dest.writeStringArray(images);
		dest.writeParcelable(persons, 0);
		dest.writeLong(runningTime);
		dest.writeString(show_image);
		dest.writeString(show_image_hd);
	}
	
	public static final Parcelable.Creator<CFBroadcast> CREATOR = new Parcelable.Creator<CFBroadcast>() {

		@Override
		public CFBroadcast createFromParcel(Parcel in) {
			return new CFBroadcast(in);
		}

		@Override
		public CFBroadcast[] newArray(int size) {
			return new CFBroadcast[size];
		}
		
	};
	
	@JsonSerialize(using = JSONUtils.CFDateTimeSerializer.class)
	public Date getEndtime() {
		return endtime;
	}
	
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setEndtime(Date broadcastEndTime) {
		this.endtime = broadcastEndTime;
	}
	
	@JsonSerialize(using = JSONUtils.CFDateTimeSerializer.class)
	public Date getStarttime() {
		return starttime;
	}
	
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setStarttime(Date broadcastStartTime) {
		this.starttime = broadcastStartTime;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public int getTotal_episodes() {
		return total_episodes;
	}

	public void setTotal_episodes(int total_episodes) {
		this.total_episodes = total_episodes;
	}

	public int getProgram_id() {
		return program_id;
	}

	public void setProgram_id(int program_id) {
		this.program_id = program_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getEpisode_number() {
		return episode_number;
	}

	public void setEpisode_number(int episode_number) {
		this.episode_number = episode_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpisode_title() {
		return episode_title;
	}

	public void setEpisode_title(String episode_title) {
		this.episode_title = episode_title;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReruntime() {
		return reruntime;
	}

	public void setReruntime(String reruntime) {
		this.reruntime = reruntime;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public CFPersons getPersons() {
		return persons;
	}

	@JsonDeserialize(using = CFPersons.CFPersonsDeserializer.class)
	@JsonSerialize(using = CFPersons.CFPersonsSerializer.class)
	public void setPersons(CFPersons persons) {
		this.persons = persons;
	}
	
	/**
	 * Returns a percentage (0-100) of how much of the broadcast has already run.
	 * Returns 0 if the broadcast is in the future and 100 if it is in the past.
	 * 
	 * @return the percentage of the broadcast running.
	 */
	@JsonIgnore
	public int getRunningBroadcastPercentage() {
		long currentTime = System.currentTimeMillis();
		long starttime = this.starttime.getTime();
		long endtime = this.endtime.getTime();
		
		// Both bounds are inclusive: exactly at the start this returns 0, and exactly at the end
		// it returns 100.
		if (currentTime <= starttime) {
			return 0;
		} else if (currentTime >= endtime) {
			return 100;
		}
		
		try {
			// The running time is computed once and cached; later changes to the start or end time
			// do not update it.
			if (runningTime == 0) {
				runningTime = endtime - starttime;
			}
			
			long elapsedTime = currentTime - starttime;
			
			// Example: start 20:00, end 21:00 and now 20:15 give 15 of 60 minutes, so 25. The cast
			// truncates, so 25.9 becomes 25.
			return (int) ((double) elapsedTime / (double) runningTime * 100);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Finds the best suited show image and returns it. The broadcast image will
	 * also be used if no show image was found. Will return <code>null</code> if
	 * no show image and no broadcast image is set.
	 * 
	 * @return the best suited show image url.
	 */
	@JsonIgnore
	public String getBestAvailableShowImage() {
		return getBestAvailableShowImage(true);
	}
	
	/**
	 * Returns the best available show image url. If no show image is available the
	 * broadcast image will be used if fall_back_to_broadcast_image is set to true.
	 * Returns <code>null</code> if there is no show image set and fall_back_to_broadcast_image
	 * is set to <code>false</code>.
	 * 
	 * @param fall_back_to_broadcast_image whether the fall back image should be used or not
	 * @return the best available show image
	 */
	@JsonIgnore
	public String getBestAvailableShowImage(boolean fall_back_to_broadcast_image) {
		return getBestAvailableShowImage(fall_back_to_broadcast_image, false);
	}
	
	/**
	 * Returns the best available show image url. If no show image is available the
	 * broadcast image will be used if fall_back_to_broadcast_image is set to true.
	 * Returns <code>null</code> if there is no show image set and fall_back_to_broadcast_image
	 * is set to <code>false</code>.
	 * 
	 * @param fall_back_to_broadcast_image whether the fall back image should be used or not
	 * @param no_hd whether the HD version of the image should be skipped
	 * @return the best suited show image
	 */
	@JsonIgnore
	public String getBestAvailableShowImage(boolean fall_back_to_broadcast_image, boolean no_hd) {
		// The order is the HD show image unless no_hd is set, then the standard show image, then
		// the first broadcast image if allowed. Empty strings count as unset.
		if (no_hd == false && show_image_hd != null && !"".equals(show_image_hd)) {
			return show_image_hd;
		} else if (show_image != null && !"".equals(show_image)) {
			return show_image;
		} else if (fall_back_to_broadcast_image && images != null && images.length > 0) {
			return images[0];
		}
		
		return null;
	}
	
	/**
	 * Returns whether this broadcast runs during the given time.
	 * The start time is included, the end time is excluded.
	 * @param time the timestamp in milliseconds since epoch to check against.
	 * @return whether this broadcast runs during the given time.
	 */
	public boolean runsDuringTime(long time) {
		// This is a half-open check: a broadcast from 20:00 to 21:00 runs at 20:00 but not at
		// 21:00.
		return this.getStarttime().getTime() <= time && time < this.getEndtime().getTime();
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CFBroadcast)) {
			return false;
		}
		
		CFBroadcast b = (CFBroadcast) o;
		return this.id.equals(b.id);
	}

	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}

	public String getShow_image() {
		return show_image;
	}

	public void setShow_image(String show_image) {
		this.show_image = show_image;
	}

	public String getShow_image_hd() {
		return show_image_hd;
	}

	public void setShow_image_hd(String show_image_hd) {
		this.show_image_hd = show_image_hd;
	}
	
	/**
	 * Returns whether this broadcast runs at some point in the given
	 * interval.
	 * @param seek_interval The interval to look in.
	 * @return Returns whether this broadcast runs at some point in the given interval.
	 */
	public boolean runsDuringInterval(Interval seek_interval) {
		try {
			// Joda rejects an end before the start; that exception is caught, and the broadcast
			// then counts as not running.
			Interval broadcast_interval = new Interval(this.starttime.getTime(), this.endtime.getTime()); 
			
			// This matches if the broadcast covers the whole seek interval or if either broadcast
			// edge falls inside it. Joda's contains includes the start and excludes the end, and the
			// broadcast end must lie after the seek start, so a broadcast ending exactly when the
			// seek interval begins does not match.
			if (
					broadcast_interval.contains(seek_interval) ||
					(seek_interval.contains(broadcast_interval.getEnd()) && broadcast_interval.getEnd().isAfter(seek_interval.getStart())) ||
					seek_interval.contains(broadcast_interval.getStart())) {
					return true;
				}
		} catch (Exception e) {
			return false;
		}
				
		return false;
	}

	/**
	 * Returns the full title of the broadcast including the episode name.
	 */
	@JsonIgnore
	public String getFullTitle() {
		// episode_title must be non-null, and only the empty string falls back to the plain title.
		// Example: title "News" and episode "Part 2" give "News: Part 2".
		String episode_title = this.getEpisode_title();

		if (episode_title.isEmpty()) {
			return this.getTitle();
		} else {
			return this.getTitle() + ": " + episode_title;
		}
	}

	/**
	 * Wrapper for multiple broadcasts. This is used to parse a response containing
	 * multiple broadcasts in a property named "broadcasts".
	 */
	public static class MultiWrapper {
		/**
		 * Jackson fills this from a response like {"broadcasts": [...]}; the list stays null if
		 * the property is absent.
		 */
		public List<CFBroadcast> broadcasts;
	}

}
