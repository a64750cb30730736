package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

/**
 * The waiting list ticket for a tag: get() fetches it, post() subscribes for it. The response holds it under "ticket".
 */
public class TicketByTagCall extends AbstractApiCall {

    private final String tag;

    public TicketByTagCall(String tag) {
        super();
        this.tag = tag;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", tag);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/waiting_list/ticket_by_tag";
    }
}
