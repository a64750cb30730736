/*
 * Data object for one tracking event, written and read by Jackson through its getters and setters;
 * the creation date uses the shared date serializer pair. The constructors that take a name stamp
 * the event with the current session id from the TrackingManager singleton and the current time.
 * The no-argument constructor leaves every field null, for Jackson to fill when events are read
 * back.
 */
package de.cyreno.android.libs.clientbackend.shiny.tracking;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.util.Date;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TrackingEvent {

    private Date created_at;
    private String name;
    private Map<String, String> meta;
    private String session_uuid;

    private static final String PageViewEventName = "page_view";

    public TrackingEvent() {

    }

    public TrackingEvent(String eventName) {
        init(eventName, null);
    }

    public TrackingEvent(String eventName, Map<String, String> parameters) {
        init(eventName, parameters);
    }

    public static TrackingEvent getPageViewEvent() {
        return new TrackingEvent(PageViewEventName);
    }

    /**
     * TrackingManager queues only events for which this is true.
     */
    public Boolean isValid() {
        return (name != null);
    }

    private void init(String eventName, Map<String, String> parameters) {
        name = eventName;
        // A null map leaves meta null instead of an empty map.
        if (parameters != null) {
            meta = parameters;
        }
        // Reading the session id may start a new session in TrackingStore. It also needs
        // TrackingManager.setup to have created the store.
        session_uuid = TrackingManager.getInstance().getSessionID();
        created_at = new Date();
    }

    @JsonSerialize(using = JSONUtils.CFDateTimeSerializer.class)
    public Date getCreated_at() {
        return created_at;
    }

    @JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, String> meta) {
        this.meta = meta;
    }

    public String getSession_uuid() {
        return session_uuid;
    }

    public void setSession_uuid(String session_uuid) {
        this.session_uuid = session_uuid;
    }

}
