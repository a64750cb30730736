/*
 * Stores broadcast data models in the Broadcast table. It adds indexed channel, show, start and
 * end columns copied from the broadcast data, so rows can be filtered by these values without
 * deserializing the dump.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

@Table(name = "Broadcast")
public class DBBroadcastModel extends AbstractCFEntityModel<CFBroadcastModel>
{


    public static final String COL_CHANNEL_ID = "ChannelId";
    public static final String COL_SHOW_ID    = "ShowId";
    public static final String COL_START_TIME = "StartTime";
    public static final String COL_END_TIME   = "EndTime";

    @Column(index = true, name = COL_CHANNEL_ID)
    public String channelId;

    @Column(index = true, name = COL_SHOW_ID)
    public String showId;

    /**
     * Start and end are held as epoch milliseconds taken from the data's date values.
     */
    @Column(index = true, name = COL_START_TIME)
    public long   startTime;

    @Column(index = true, name = COL_END_TIME)
    public long   endTime;

    public DBBroadcastModel() {
        super();
    }

    public DBBroadcastModel(CFBroadcastModel dataModel)
    {
        super(dataModel);
    }

    @Override
    public void setDataModel(CFBroadcastModel dataModel)
    {
        // The base columns are filled first, then the extra columns are derived from the same
        // model. The start and end times must be non-null, or getTime throws.
        super.setDataModel(dataModel);
        CFBroadcast data = dataModel.getData();

        this.channelId = data.getChannel_id();
        this.showId = data.getShow_id();
        this.startTime = data.getStarttime().getTime();
        this.endTime = data.getEndtime().getTime();
    }

    @Override
    protected Class<CFBroadcastModel> getDataModelClass()
    {
        return CFBroadcastModel.class;
    }
}
