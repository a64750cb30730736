package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;

/**
 * Show entries from api/list/Shows. Cached twice as long as news or publishers.
 */
public class CFShowModel extends AbstractCFDataModelUsingList<CFShow> {

    /** Use this constructor if you want to model a list of shows */
    public CFShowModel() {
    }

    /** Use this constructor if you only want to model one show (like if you got one by push) */
    public CFShowModel(final CFShow data) {
        super(data);
    }

    @Override
    public Class<CFShow> getDataClass() {
        return CFShow.class;
    }

    @Override
    protected String getApiPath() { return "api/list/Shows"; }

    @Override
    public int getTTL() {
        // 10 * 60 * 1000 = 600000 ms, ten minutes.
        return 10*60*1000;
    }
}
