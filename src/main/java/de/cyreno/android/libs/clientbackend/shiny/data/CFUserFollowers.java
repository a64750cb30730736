/*
 * A per-user data module listing the users who follow this user; it starts empty, and the setter
 * swaps the list reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.List;

public class CFUserFollowers extends AbstractCFUserDataModule {

    private List<CFUserBasicInfo> followers = new ArrayList<>();

    public List<CFUserBasicInfo> getFollowers() {
        return followers;
    }

    public void setFollowers(List<CFUserBasicInfo> followers) {
        this.followers = followers;
    }
}
