package de.cyreno.android.libs.clientbackend.push;

/**
 * Names a push target by id and type; subscriptions match on both.
 */
public interface PushSubscriptionTarget {

	
	String getPushTargetId();
	String getPushTargetType();
	
}
