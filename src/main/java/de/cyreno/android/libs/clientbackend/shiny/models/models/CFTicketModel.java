package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFTicket;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a single ticket by the id of the ticket it already holds.
 */
public class CFTicketModel extends AbstractCFDataModel<CFTicket> {
    /** Use this constructor if you want to model a list of tickets */
    public CFTicketModel() {
    }

    /** Use this constructor if you only want to model one ticket (like if you got one by push) */
    public CFTicketModel(CFTicket data) {
        super(data);
    }

    @Override
    public Class<CFTicket> getDataClass() {
        return CFTicket.class;
    }

    @Override
    protected void checkApiResponse(final ApiHttpResponse apiHttpResponse) throws ModelException {

    }


    @Override
    protected String getApiPath() { return "api/waiting_list/tickets"; }

    @Override
    protected Map<String, String> getApiParams() {
        final Map<String, String> map = new HashMap<>();
        // Data must be set before a request is built. The id is sent as is, not in the bracketed
        // list form used by news and video.
        map.put("id", getData().getId());
        return map;
    }

    @Override
    public int getTTL() {
        return 300;
    }

    /**
     * Response shape in which the ticket sits under a "ticket" key.
     */
    public static class JSONStructure {
        public CFTicket ticket;
    }
}
