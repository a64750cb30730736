/*
 * Describes a user linked to a chat source, stored as an id, a screen name and a numeric source
 * code, and passed between Android components as a Parcelable.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFRelatedUser implements Parcelable {
  @SuppressWarnings("unused")
  private static final String TAG = CFRelatedUser.class.getSimpleName();
  
  private String id;
  private String screen_name;
  private String source;
  
  public CFRelatedUser() {
    
  }
  
  public CFRelatedUser(String source, String id, String screen_name) {
    this.id = id;
    this.screen_name = screen_name;
    // The source name becomes a code: "tw" gives "1", "cc" gives "3", and anything else gives "0",
    // including "TW", because equals is case sensitive. A null source throws NullPointerException.
    if( source.equals(ChatSystemType.TW.name().toLowerCase()) ) this.source = "1";
    else if( source.equals(ChatSystemType.CC.name().toLowerCase()) ) this.source = "3";
    else this.source = "0";
  }
  
  public CFRelatedUser(Parcel in) {
    id = in.readString();
    screen_name = in.readString();
    // source is read back as the stored code and is not mapped again.
    source = in.readString();
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(screen_name);
    dest.writeString(source);
  }
  
  public static final Creator<CFRelatedUser> CREATOR = new Creator<CFRelatedUser>() {
    @Override
    public CFRelatedUser createFromParcel(Parcel source) {
      return new CFRelatedUser(source);
    }
    @Override
    public CFRelatedUser[] newArray(int size) {
      return new CFRelatedUser[size];
    }
  };
  
  /**
   * Jackson sends every JSON property that has no matching setter here, so such properties do not
   * make deserialization fail.
   */
  @SuppressWarnings("unused")
  @JsonAnySetter
  public void handleUnknown(String key, Object value) {
    // Do nothing, just ignore unknown properties
  }

  public String getSource() {
    return source;
  }
  public void setSource(String source) {
    // Applies the same mapping as the constructor, so getSource returns the code, not the value
    // that was passed in.
    if( source.equals(ChatSystemType.TW.name().toLowerCase()) ) this.source = "1";
    else if( source.equals(ChatSystemType.CC.name().toLowerCase()) ) this.source = "3";
    else this.source = "0";
  }

  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  public String getScreen_name() {
    return screen_name;
  }
  public void setScreen_name(String screen_name) {
    this.screen_name = screen_name;
  }
}
