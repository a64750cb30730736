/*
 * Pairs a show with a broadcast and carries them between Android components as a Parcelable, or
 * turns them into JSON through Jackson. Writing to and reading from a Parcel use the same order,
 * show then broadcast, and the id helpers prefer the broadcast's data when it is present.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;

public class CFTvShowContainer implements Parcelable  {

	private CFShow show;
	private CFBroadcast broadcast;
	
	public CFTvShowContainer() {
		show = new CFShow();
		broadcast = new CFBroadcast();
	}
	
 	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		// Order must match the Parcel constructor: show first, then broadcast.
		dest.writeParcelable(show, 0);
		dest.writeParcelable(broadcast, 0);
	}
	
	public CFTvShowContainer(Parcel in) {
        this();
        this.show = in.readParcelable(CFShow.class.getClassLoader());
        this.broadcast = in.readParcelable(CFBroadcast.class.getClassLoader());
	}
	
    public static final Parcelable.Creator<CFTvShowContainer> CREATOR = new Parcelable.Creator<CFTvShowContainer>() {
        
        public CFTvShowContainer createFromParcel(Parcel in) {
            return new CFTvShowContainer(in);
        }
 
        public CFTvShowContainer[] newArray(int size) {
            return new CFTvShowContainer[size];
        }
    };

	public CFShow getShow() {
		return show;
	}

	public void setShow(CFShow show) {
		this.show = show;
	}

	public CFBroadcast getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(CFBroadcast broadcast) {
		this.broadcast = broadcast;
	}
	
	@JsonIgnore
	public String getShow_id(){

		// A non-empty show id on the broadcast wins; otherwise the show's own id is used, so show
		// must be non-null in that case.
		if (broadcast != null && broadcast.getShow_id().length() > 0){
			return broadcast.getShow_id();
		}
		
		return show.getId();
	}
	
	/**
	 * @return Broadcast ID if existent. Empty string if no broadcast object.
	 */
	@JsonIgnore
	public String getBroadcastId() {
		
		return broadcast != null && !broadcast.getId().isEmpty()? broadcast.getId(): "";
	}
	
	@JsonIgnore
	public String getAsJSON() throws IOException{
		
		ObjectMapper mapper = new ObjectMapper();
		String res = mapper.writeValueAsString(this);
		return res;
		
	}

}
