/*
 * Holds one named person of a show with an optional person type, and carries both through a Parcel
 * as strings.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.enums.CFShowPersonTypes;

import java.io.Serializable;

public class CFShowPerson implements Parcelable, Serializable {
	
	private String name;
	private CFShowPersonTypes person_type;
	
	/**
	 * person_type stays null until set; the CFPersons deserializer sets it from the JSON array's
	 * key.
	 */
	public CFShowPerson() {
		name = "";
		person_type = null;
	}

	protected CFShowPerson(Parcel in) {
		this();
		name = in.readString();
		try {
			// valueOf fails for the empty string written for a null type and for any name not in
			// the enum, and both cases become Unknown, so a null type comes back as Unknown after
			// a parcel round trip.
			person_type = CFShowPersonTypes.valueOf(in.readString());
		} catch (Exception e) {
			person_type = CFShowPersonTypes.Unknown;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(person_type == null ? "" : person_type.name());
	}
	
	public static final Creator<CFShowPerson> CREATOR = new Creator<CFShowPerson>() {
		
		@Override
		public CFShowPerson createFromParcel(Parcel in) {
			return new CFShowPerson(in);
		}
		
		@Override
		public CFShowPerson[] newArray(int size) {
			return new CFShowPerson[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CFShowPersonTypes getPerson_type() {
		return person_type;
	}

	public void setPerson_type(CFShowPersonTypes person_type) {
		this.person_type = person_type;
	}

}
