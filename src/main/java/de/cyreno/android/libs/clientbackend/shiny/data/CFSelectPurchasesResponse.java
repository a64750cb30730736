/*
 * Plain holder for a list of purchase id strings, starting as an empty list. It does not extend
 * CFDataEntity, so it has no uid.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.List;

public class CFSelectPurchasesResponse {
	
	private List<String> purchase_ids = new ArrayList<String>();

	public List<String> getPurchase_ids() {
		return purchase_ids;
	}

	public void setPurchase_ids(List<String> purchase_ids) {
		this.purchase_ids = purchase_ids;
	}
}
