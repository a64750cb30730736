/*
 * Resolves an in-app purchase's store id from a string resource id each time it is asked.
 */
package de.cyreno.android.libs.clientbackend.iab.shiny.impl;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.iab.shiny.InAppPurchase;

public class DefaultIapPackage implements InAppPurchase {
	private int playStoreId;
	private Context context;
	
	public DefaultIapPackage(Context context, int playStoreId) {
		this.playStoreId = playStoreId;
		// Only the application context is kept, so this object does not hold on to an activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public String getPlayStoreId() {
		return context.getString(playStoreId);
	}
}
