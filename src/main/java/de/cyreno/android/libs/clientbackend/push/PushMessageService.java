/*
 * Handles push intents passed on by the wakeful receiver. For a regular GCM message it reads the
 * event type, target id, related id and text from the extras. These go to the first registered
 * handler class whose filter accepts the event type. The wake lock is released at once when no
 * handler takes the message, and otherwise when the handler's promise settles.
 */
package de.cyreno.android.libs.clientbackend.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public abstract class PushMessageService extends IntentService {

	private static final String MESSAGE_KEY_EVENT_TYPE = "event_type";
	private static final String MESSAGE_KEY_MESSAGE = "message";
	private static final String MESSAGE_KEY_RELATED_ID = "related_id";
	private static final String MESSAGE_KEY_TARGET_ID = "target_id";

	/**
	 * Handler classes in priority order, filled in by subclasses. Only the first class that
	 * accepts a message is called.
	 */
	protected final static List<Class<? extends PushMessageHandler>> MESSAGE_HANDLER_CLASSES = new ArrayList<Class<? extends PushMessageHandler>>();

	public PushMessageService() {
		super("PushMessageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		Log.d("push", "handling intent");

		boolean messageHandled = false;

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Only regular messages are
			 * handled, send errors, deleted messages and unknown types are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				messageHandled = handleMessage(extras, intent);
			}
		}
		// For a handled message the wake lock is released later, in the promise's always callback.
		if (!messageHandled) {
			AbstractPushMessageReceiver.completeWakefulIntent(intent);
		}
	}

	protected boolean handleMessage(Bundle message, final Intent intent) {
		String type = message.getString(MESSAGE_KEY_EVENT_TYPE);
		String targetId = message.getString(MESSAGE_KEY_TARGET_ID);
		// Only related_id gets a default; a missing event type stops handling below.
		String relatedId = message.getString(MESSAGE_KEY_RELATED_ID, "");
		String text = message.getString(MESSAGE_KEY_MESSAGE);
		boolean appRunning = CFApplication.isActivityRunning();

		Log.d("push", String.format("handling message: \ntype: %s\ntargetId: %s \nrelatedId: %s\ntext: %s\n", type, targetId, relatedId, text));

		// Without an event type nothing can be matched, so returning false lets onHandleIntent
		// release the wake lock.
		if (type == null) {
			return false;
		}
		Promise<Void, Exception, ?> dfd = null;
		for (Class<? extends PushMessageHandler> clazz : MESSAGE_HANDLER_CLASSES) {

			Annotation annotation = clazz.getAnnotation(PushMessageFilter.class);
			// A class without a filter accepts every type and ends the search, so filtered classes
			// listed after it are never reached.
			if (!(annotation instanceof PushMessageFilter)) {
				// Handler without filter, always send message.
				dfd = sendMessageToHandler(appRunning, clazz, targetId, relatedId, text, type);
				break;
			}
			PushMessageFilter ann = (PushMessageFilter) annotation;
			String pattern = ann.pattern();

			Pattern p = Pattern.compile(pattern);

			Matcher matcher = p.matcher(type);
			// matches needs the whole type to fit the pattern. For example, chat_.* accepts
			// chat_new but not new_chat.
			if (matcher.matches()) {
				dfd = sendMessageToHandler(appRunning, clazz, targetId, relatedId, text, type);
				break;
			}

		}

		// A handler that returns null counts as unhandled, and onHandleIntent then releases the
		// wake lock.
		if (dfd != null) {
			dfd.always(new AlwaysCallback<Void, Exception>() {

				@Override
				public void onAlways(Promise.State state, Void resolved, Exception exception) {
					AbstractPushMessageReceiver.completeWakefulIntent(intent);
				}
			});
		}
		return dfd != null;
	}

	/**
	 * Creates a new handler for each message through its no-argument constructor. A construction
	 * failure becomes a rejected promise, so the wake lock is still released.
	 */
	private Promise<Void, Exception, ?> sendMessageToHandler(boolean appRunning, Class<? extends PushMessageHandler> clazz, String targetId,
			String relatedId, String text, String type) {
		PushMessageHandler handler;

		try {
			handler = clazz.newInstance();
		} catch (InstantiationException e) {
			return new SimpleDeferred().reject(e);
		} catch (IllegalAccessException e) {
			return new SimpleDeferred().reject(e);
		}

		Promise<Void, Exception, ?> dfd;
		// The foreground callback is used only while an app activity runs and the handler asks for
		// it.
		if (appRunning && handler.requestForegroundMessage()) {
			Log.d("push", "sending foreground message via " + handler.getClass().getSimpleName());
			dfd = handler.onForegroundMessage(this, targetId, relatedId, text, type);
		} else {
			Log.d("push", "sending background message via " + handler.getClass().getSimpleName());
			dfd = handler.onBackgroundMessage(this, targetId, relatedId, text, type);
		}
		return dfd;
	}

}
