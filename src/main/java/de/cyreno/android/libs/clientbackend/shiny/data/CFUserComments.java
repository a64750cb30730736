/*
 * A per-user data module holding the user's comments as a list; it starts empty, and the setter
 * swaps the list reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;

import java.util.ArrayList;
import java.util.List;

public class CFUserComments extends AbstractCFUserDataModule {

    /**
     * Package access, so classes in this package can reach the list directly, bypassing the
     * accessors.
     */
    List<CFComment> comments = new ArrayList<>();

    public List<CFComment> getComments() {
        return comments;
    }

    public void setComments(List<CFComment> comments) {
        this.comments = comments;
    }

}
