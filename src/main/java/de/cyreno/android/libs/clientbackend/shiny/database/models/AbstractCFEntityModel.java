/*
 * Stores a data model as an ActiveAndroid row that holds the model's id, its serialized form and
 * the time it was written. Subclasses name the data model class so that a row can be turned back
 * into a data model. saveOrUpdate looks for a row with the same data id and overwrites that row
 * instead of inserting a second one.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

public abstract class AbstractCFEntityModel<T extends AbstractCFDataModel> extends Model
{


    public static final String COL_DATA_ID  ="DataId";
    public static final String COL_DUMP     ="Dump";
    public static final String COL_LAST_UPDATE="LastUpdate";

    @Column(name=COL_DATA_ID,index = true)
    public String dataId;

    @Column(name=COL_DUMP)
    public String dump;

    @Column(name=COL_LAST_UPDATE)
    public Long lastUpdate;

    public AbstractCFEntityModel()
    {
        super();
    }

    public AbstractCFEntityModel(T dataModel)
    {
        setDataModel(dataModel);
    }

    /**
     * Also used to refresh an existing row, so lastUpdate always marks the most recent write
     * rather than the first insert.
     */
    public void setDataModel(T dataModel) {
        this.dataId = dataModel.getId();
        dump = dataModel.serializeForDatabase();
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Returns the row id reported by save(). If a row with this DataId already exists, this
     * instance's dump is rebuilt into a data model and copied into that row, so the stored row
     * keeps its own row id.
     */
    public long saveOrUpdate()
    {
        Class theClass = getClass();
        AbstractCFEntityModel model;
        model = (AbstractCFEntityModel) new Select().from(theClass).where(COL_DATA_ID + " = ?", dataId).executeSingle();

        if(model == null) {
            return save();
        } else {
            model.setDataModel(getDataModel(getDataModelClass()));
            return model.save();
        }
    }

    /**
     * The class needs an accessible no-argument constructor; if it cannot be instantiated, the
     * stack trace is printed and null is returned.
     */
    public T getDataModel(Class<T> currentClass)
    {
        T currentDataModel = null;
        try {
            currentDataModel = currentClass.newInstance();
            currentDataModel.deserializeFromDatabase(dump);
        } catch (InstantiationException e) {
            e.printStackTrace();
            currentDataModel = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            currentDataModel = null;
        }
        return currentDataModel;
    }

    protected abstract Class<T> getDataModelClass();
}
