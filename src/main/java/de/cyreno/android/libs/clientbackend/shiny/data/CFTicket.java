/*
 * A ticket entity whose uid is its id; updateFromTicket overwrites this instance's state with
 * another ticket's values, so an existing object can be refreshed rather than replaced.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFTicket extends CFDataEntity {

    private String id;
    private String face_value;
    private boolean is_fulfilled;
    private int share_count;
    private String tag;

    /**
     * Copies all five fields by direct field access, so the argument must be non-null. The
     * instance keeps its identity but takes the other ticket's id too.
     */
    public void updateFromTicket(CFTicket ticket) {
        this.id = ticket.id;
        this.face_value = ticket.face_value;
        this.is_fulfilled = ticket.is_fulfilled;
        this.share_count = ticket.share_count;
        this.tag = ticket.tag;
    }

    @Override
    @JsonIgnore
    public String getUid() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFace_value() {
        return face_value;
    }

    public void setFace_value(String face_value) {
        this.face_value = face_value;
    }

    public boolean isIs_fulfilled() {
        return is_fulfilled;
    }

    public void setIs_fulfilled(boolean is_fulfilled) {
        this.is_fulfilled = is_fulfilled;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
