/*
 * Callbacks a host activity implements for the settings list: opening channel selection, new
 * selections, deletions and reordering.
 */
package de.cyreno.android.libs.common_ui.ui_epg.interfaces;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.List;

public interface SettingsManagerInterface {
    public void openNewChannelSelectionDialog();

    public void onNewChannelSelected(List<CFChannelModel> channels);

    public void onChannelDeleted(CFChannelModel channel);

    public void onOrderChanged(List<CFChannelModel> neworder);
}
