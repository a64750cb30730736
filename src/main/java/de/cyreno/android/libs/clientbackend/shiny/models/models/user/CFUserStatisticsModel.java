/*
 * Statistics of a user from api/profile/statistics/user. It overrides no parsing, so it relies on
 * the inherited parseDataFromJson and getDataClass.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.data.CFUserStatistics;

public class CFUserStatisticsModel extends AbstractCFUserModule<CFUserStatistics> {
    @Override
    public Class<CFUserStatistics> getDataClass() {
        return CFUserStatistics.class;
    }

    @Override
    protected String getApiPath() {
        return "api/profile/statistics/user";
    }
}
