/*
 * Cachable, sortable and Parcelable wrapper for CFBroadcast, loaded from the Broadcasts list
 * endpoint.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;

public class CFBroadcastModel
    extends AbstractCFDataModelUsingList<CFBroadcast>
    implements Comparable<CFBroadcastModel>, Parcelable
{
    @Override
    public Class<CFBroadcast> getDataClass() {
        return CFBroadcast.class;
    }

    @Override
    protected String getApiPath() {
        return "api/list/Broadcasts";
    }

    @Override
    public int getTTL() {
        // 1000 * 60 * 5 = 300000.
        return 1000 * 60 * 5;
    }

    public CFBroadcastModel()
    {
        super();
    }

    public CFBroadcastModel(CFBroadcast data)
    {
        super(data);
    }

    /**
     * Reads in the order writeToParcel() writes: the expiry long first, then the entity's own
     * fields. setData() here uses update_expiry=true, so it calls updateExpiry() after the
     * parceled expiry has been set.
     */
    public CFBroadcastModel(Parcel in)
    {
        setExpiry(in.readLong());
        setData(new CFBroadcast(in));
    }

    @Override
    public int compareTo(CFBroadcastModel broadcastModel) {
        return getData().getStarttime().compareTo(broadcastModel.getData().getStarttime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CFBroadcastModel> CREATOR = new Creator<CFBroadcastModel>() {
        @Override public CFBroadcastModel createFromParcel(Parcel in) { return new CFBroadcastModel(in); }
        @Override public CFBroadcastModel[] newArray(int size) { return new CFBroadcastModel[size]; }
    };
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(getExpiry());
        getData().writeToParcel(parcel, flags);
    }
}
