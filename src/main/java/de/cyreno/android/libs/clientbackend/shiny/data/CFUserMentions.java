/*
 * A per-user data module holding the comments that mention the user; it starts empty, and the
 * setter swaps the list reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;

import java.util.ArrayList;
import java.util.List;

public class CFUserMentions extends AbstractCFUserDataModule {

    /**
     * Package access, so classes in this package can reach the list directly, bypassing the
     * accessors.
     */
    List<CFComment> mentions = new ArrayList<>();

    public List<CFComment> getMentions() {
        return mentions;
    }

    public void setMentions(List<CFComment> mentions) {
        this.mentions = mentions;
    }

}
