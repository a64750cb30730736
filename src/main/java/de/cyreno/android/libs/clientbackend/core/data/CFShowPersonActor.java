package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;

/**
 * An actor of a show: a person with the role played.
 */
public class CFShowPersonActor extends CFShowPerson {

	private String role;

	public CFShowPersonActor() {
		super();
		role = "";
	}

	/**
	 * Reads the person part first, then the role, as writeToParcel writes them.
	 */
	protected CFShowPersonActor(Parcel in) {
		super(in);
		role = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(role);
	}

	public static final Creator<CFShowPersonActor> CREATOR = new Creator<CFShowPersonActor>() {

		@Override
		public CFShowPersonActor createFromParcel(Parcel in) {
			return new CFShowPersonActor(in);
		}

		@Override
		public CFShowPersonActor[] newArray(int size) {
			return new CFShowPersonActor[size];
		}
	};

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
