package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the broadcasts the user has checked in to. The setter keeps the given list by reference.
 */
public class CFUserCheckedBroadcasts extends AbstractCFUserDataModule {

    private List<String> broadcastIds = new ArrayList<>();

    public List<String> getBroadcastIds() {
        return broadcastIds;
    }

    public void setBroadcastIds(List<String> broadcastIds) {
        this.broadcastIds = broadcastIds;
    }
}
