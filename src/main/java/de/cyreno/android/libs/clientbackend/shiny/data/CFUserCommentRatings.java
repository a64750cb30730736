/*
 * A per-user data module holding the user's comment ratings as a list; it starts empty, and the
 * setter swaps the reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.List;

public class CFUserCommentRatings extends AbstractCFUserDataModule {

    /**
     * Package access, so classes in this package can reach the list directly, bypassing the
     * accessors.
     */
    List<CFCommentRating> commentRatings = new ArrayList<>();

    public List<CFCommentRating> getCommentRatings() {
        return commentRatings;
    }

    public void setCommentRatings(List<CFCommentRating> commentRatings) {
        this.commentRatings = commentRatings;
    }

}
