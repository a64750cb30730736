package de.cyreno.android.libs.clientbackend.push;

import android.content.Context;

import org.jdeferred.Promise;

public interface PushMessageHandler {

	/**
	 * The service releases its wake lock only once the returned promise settles, so it must
	 * resolve or reject.
	 */
	public Promise<Void,Exception, ?> onForegroundMessage(Context service, String targetId, String relatedId, String text, String eventType);

	public Promise<Void, Exception,?> onBackgroundMessage(Context service, String targetId, String relatedId, String text, String eventType);
	
	
	/**
	 * 
	 * @return Whether onForegroundMessage should be called while an activity of the app is running.
	 */
	public boolean requestForegroundMessage();
}
