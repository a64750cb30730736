/*
 * Stores channel data models in the EpgChannel table using only the base id, dump and timestamp
 * columns. getDataModelClass lets those rows be read back as channel data models.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.models;

import com.activeandroid.annotation.Table;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

@Table (name = "EpgChannel")
public class DBChannelModel extends AbstractCFEntityModel<CFChannelModel>
{
    public DBChannelModel()
    {
        super();
    }

    public DBChannelModel(CFChannelModel channelModel)
    {
        super(channelModel);
    }

    @Override
    protected Class<CFChannelModel> getDataModelClass()
    {
        return CFChannelModel.class;
    }

}
