/*
 * Cachable and Parcelable wrapper for CFChannel, loaded from the Channels list endpoint. It has a
 * comparator for sorting by channel number.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;

import java.util.Comparator;

public class CFChannelModel
        extends AbstractCFDataModelUsingList<CFChannel>
        implements Parcelable {
    @Override
    public Class<CFChannel> getDataClass() {
        return CFChannel.class;
    }

    @Override
    protected String getApiPath() {
        return "api/list/Channels";
    }

    @Override
    public int getTTL() {
        // 1000 * 60 * 15 = 900000.
        return 1000 * 60 * 15;
    }

    public CFChannelModel() {
        super();
    }

    public CFChannelModel(CFChannel data) {
        super(data);
    }

    /**
     * Must mirror writeToParcel(): expiry first, then the CFChannel fields. setData() then calls
     * updateExpiry() on top of the restored expiry.
     */
    public CFChannelModel(Parcel in) {
        setExpiry(in.readLong());
        setData(new CFChannel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CFChannelModel> CREATOR = new Creator<CFChannelModel>() {
        @Override
        public CFChannelModel createFromParcel(Parcel in) {
            return new CFChannelModel(in);
        }

        @Override
        public CFChannelModel[] newArray(int size) {
            return new CFChannelModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the expiry before the entity, which is the order the Parcel constructor reads
        // back.
        parcel.writeLong(getExpiry());
        getData().writeToParcel(parcel, flags);
    }

    /**
     * Sorts ascending by numeric channel number, e.g. channel 3 comes before 12, unlike a string
     * comparison.
     */
    public static class ChannelNumberComparator implements Comparator<CFChannelModel> {
        @Override
        public int compare(CFChannelModel lhs, CFChannelModel rhs) {
            return Integer.valueOf(lhs.getData().getChannel_number()).compareTo(Integer.valueOf(rhs.getData().getChannel_number()));
        }
    }
}
