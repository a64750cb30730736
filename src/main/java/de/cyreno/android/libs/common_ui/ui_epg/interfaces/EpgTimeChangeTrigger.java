/*
 * Callback that receives a new EPG time as a long.
 */
package de.cyreno.android.libs.common_ui.ui_epg.interfaces;

public interface EpgTimeChangeTrigger {
	public void setNewEpgTime(long newEpgTime);
}
