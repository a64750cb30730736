/*
 * A per-user data module holding the user's check-ins as a list of comments; it starts empty, and
 * the setter swaps the list reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;

import java.util.ArrayList;
import java.util.List;

public class CFUserCheckins extends AbstractCFUserDataModule {

    /**
     * Package access, so classes in this package can reach the list directly, bypassing the
     * accessors.
     */
    List<CFComment> checkins = new ArrayList<>();

    public List<CFComment> getCheckins() {
        return checkins;
    }

    public void setCheckins(List<CFComment> comments) {
        this.checkins = comments;
    }

}
