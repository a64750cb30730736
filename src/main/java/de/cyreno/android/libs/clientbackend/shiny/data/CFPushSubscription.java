package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.List;

/**
 * One push subscription of this device: the target's id and type, as used to subscribe.
 */
public class CFPushSubscription {

	/**
	 * Holder for a response whose subscriptions sit under a "subscriptions" key.
	 */
	public static class MultiWrapper {
		public List<CFPushSubscription> subscriptions;
	}

	/**
	 * Holder for a response whose subscription sits under a "subscription" key.
	 */
	public static class SingleWrapper {
		public CFPushSubscription subscription;
	}

	private String target_id;
	private String target_type;

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getTarget_type() {
		return target_type;
	}

	public void setTarget_type(String target_type) {
		this.target_type = target_type;
	}
}
