/*
 * Groups a user's profile parts, basic info, social-media profiles, statistics and the following
 * and followers lists, and carries them between Android components as a Parcelable. Parceling
 * writes the three nested objects and then the two lists, and the Parcel constructor reads them
 * back in exactly that order. Emptiness is judged from the basic info alone.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CFUserProfile extends BackendResponse implements Parcelable {

    private CFUserProfileBasicInfo basic_info = new CFUserProfileBasicInfo();
    private CFUserProfileSmProfiles sm_profiles = new CFUserProfileSmProfiles();
	private CFUserProfileStatistics statistics = new CFUserProfileStatistics();
	private List<CFUserProfileBasicInfo> following = new ArrayList<CFUserProfileBasicInfo>();
	private List<CFUserProfileBasicInfo> followers = new ArrayList<CFUserProfileBasicInfo>();

	public CFUserProfile() {

	}

	public CFUserProfile (Parcel in){
		this();
        this.basic_info = in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
        this.sm_profiles = in.readParcelable(CFUserProfileSmProfiles.class.getClassLoader());
		this.statistics = in.readParcelable(CFUserProfileStatistics.class.getClassLoader());
        // readTypedList fills the lists created by the field initializers, which exist before this
        // body runs.
        in.readTypedList(following, CFUserProfileBasicInfo.CREATOR);
        in.readTypedList(followers, CFUserProfileBasicInfo.CREATOR);
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Order must stay in step with the Parcel constructor; changing one side only misreads
        // every later value.
        dest.writeParcelable(basic_info, 0);
        dest.writeParcelable(sm_profiles, 0);
		dest.writeParcelable(statistics, 0);
        dest.writeTypedList(following);
        dest.writeTypedList(followers);
	}

    public static final Parcelable.Creator<CFUserProfile> CREATOR = new Parcelable.Creator<CFUserProfile>() {

		public CFUserProfile createFromParcel(Parcel in) {
				return new CFUserProfile(in);
		}
 
		public CFUserProfile[] newArray(int size) {
			return new CFUserProfile[size];
		}
	};

    public CFUserProfileBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(CFUserProfileBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public CFUserProfileSmProfiles getSm_profiles() {
        // A null field yields a new empty object that is not stored, so later calls return
        // separate instances.
        return sm_profiles != null ? sm_profiles : new CFUserProfileSmProfiles();
    }

    public void setSm_profiles(CFUserProfileSmProfiles sm_profiles) {
        this.sm_profiles = sm_profiles;
    }

    public CFUserProfileStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(CFUserProfileStatistics statistics) {
		this.statistics = statistics;
	}
	
	public List<CFUserProfileBasicInfo> getFollowing() {
		return following;
	}
	
	public void setFollowing(List<CFUserProfileBasicInfo> following) {
		this.following = following;
	}
	
	public List<CFUserProfileBasicInfo> getFollowers() {
		return followers;
	}
	
	public void setFollowers(List<CFUserProfileBasicInfo> followers) {
		this.followers = followers;
	}

    public boolean isEmpty(){
        // basic_info must be non-null here; a profile with neither user id nor screen name counts
        // as empty.
        return this.basic_info.isEmpty();
    }

}
