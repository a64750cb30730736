/*
 * Keeps one shared push state for the process. It obtains or reuses a GCM registration id, stores
 * it with the app version code, and then loads the server's subscriptions for that id into a list.
 * initialize must finish first, because subscribe, unsubscribe and hasSubscription read the id and
 * list it sets. Each operation returns a promise that resolves after the server call succeeds, and
 * failures are passed on through FailDelegation.
 */
package de.cyreno.android.libs.clientbackend.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.PushSubscribeCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.PushSubscriptionsCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.PushUnsubscribeCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPushSubscription;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class PushManager {

	private static final String KEY_APP_VERSION = "app_version";
	private static final String KEY_REG_ID = "reg_id";
	private static final String PUSH_PREFERENCE_FILE = "push";
	private static final String PUSH_PREFERENCE_FILE_DEBUG = "push_dev";

	private static PushManager instance;

	private GoogleCloudMessaging gcm;

	private String registrationId;

	private PreferencesManager preferenceManager;

	/**
	 * Local copy of the server's subscriptions for this id. It is null until initialize, which
	 * replaces it with an empty list before refilling it.
	 */
	private List<CFPushSubscription> subscriptions;

	private PushManager() {
	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Registration feeds gcm_registration. Only after that resolves is the subscription list
	 * fetched, and init_dfd resolves once the list is filled, so callers should wait for the
	 * returned promise before subscribing.
	 */
	public Promise<Void, Exception, Void> initialize(final Context context) {
		final SimpleDeferred init_dfd = new SimpleDeferred();
		final SimpleDeferred gcm_registration = new SimpleDeferred();

		gcm = GoogleCloudMessaging.getInstance(context);

		// Debug builds keep their id in a separate preferences file, so the two builds never reuse
		// each other's stored id.
		boolean debug = context.getResources().getBoolean(R.bool.debug);
		String prefFile = debug ? PUSH_PREFERENCE_FILE_DEBUG : PUSH_PREFERENCE_FILE;
		preferenceManager = new PreferencesManager(context, prefFile);

		subscriptions = new ArrayList<CFPushSubscription>();

		final String project_nr = context.getString(R.string.gcm_project_number);

		// gcm.register is a blocking network call, so the lookup and registration run off the
		// calling thread.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				String id = preferenceManager.getPreference(KEY_REG_ID, "");

				// Integer.MIN_VALUE is the default when nothing is stored, so on a first run it
				// differs from the real version code and registration happens.
				int lastVersion = preferenceManager.getPreference(KEY_APP_VERSION, Integer.MIN_VALUE);
				int currentVersion;
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					currentVersion = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e1) {
					// Without a version code the stored id cannot be checked, so initialization
					// fails here.
					gcm_registration.reject(e1);
					return null;
				}
				// Register again when the app was updated or no id is stored yet
				if (lastVersion != currentVersion || id.isEmpty()) {
					try {

						registrationId = gcm.register(project_nr);
						// The id and version are saved together. For example, a stored version of
						// 12 with a current version of 12 reuses the id, while a current version
						// of 13 registers again.
						preferenceManager.setPreference(KEY_REG_ID, registrationId);
						preferenceManager.setPreference(KEY_APP_VERSION, currentVersion);

						gcm_registration.resolve();
					} catch (IOException e) {
						gcm_registration.reject(e);
					}
				} else {
					registrationId = id;
					gcm_registration.resolve();
				}

				return null;
			}
		}.execute();

		gcm_registration.done(new DoneCallback<Void>() {

			@Override
			public void onDone(Void result) {

				new PushSubscriptionsCall(getRegistrationId()).post().done(new DoneCallback<ApiHttpResponse>() {

					@Override
					public void onDone(ApiHttpResponse result) {
						// The response body is parsed as a wrapper whose subscriptions field holds
						// the list.
						CFPushSubscription.MultiWrapper wrapper = JSONUtils.parseJsonObject(result.getContent(), CFPushSubscription.MultiWrapper.class);
						subscriptions.addAll(wrapper.subscriptions);
						init_dfd.resolve();

					}
				}).fail(new FailDelegation<ApiHttpResponse>(init_dfd));

			}
		}).fail(new FailDelegation<Void>(init_dfd));

		return init_dfd.promise();
	}

	/**
	 * Null until the registration step of initialize has finished.
	 */
	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * On success the subscription object returned by the server is added, not one built from the
	 * target.
	 */
	public Promise<Void, Exception, Void> subscribe(final PushSubscriptionTarget target) {
		final SimpleDeferred dfd = new SimpleDeferred();
		new PushSubscribeCall(target, getRegistrationId()).post().done(new DoneCallback<ApiHttpResponse>() {

			@Override
			public void onDone(ApiHttpResponse result) {

				CFPushSubscription.SingleWrapper sub = JSONUtils.parseJsonObject(result.getContent(), CFPushSubscription.SingleWrapper.class);
				subscriptions.add(sub.subscription);
				dfd.resolve();
			}
		}).fail(new FailDelegation<ApiHttpResponse>(dfd));
		return dfd.promise();
	}

	/**
	 * On success this removes at most the first local entry whose target id and type both match.
	 * The promise resolves even when nothing matched.
	 */
	public Promise<Void, Exception, Void> unsubscribe(final PushSubscriptionTarget target) {
		final SimpleDeferred dfd = new SimpleDeferred();

		new PushUnsubscribeCall(target, getRegistrationId()).post().done(new DoneCallback<ApiHttpResponse>() {

			@Override
			public void onDone(ApiHttpResponse result) {
				Iterator<CFPushSubscription> iterator = subscriptions.iterator();
				while (iterator.hasNext()) {
					CFPushSubscription sub = iterator.next();
					if (sub.getTarget_id().equals(target.getPushTargetId()) && sub.getTarget_type().equals(target.getPushTargetType())) {
						iterator.remove();
						break;
					}
				}
				dfd.resolve();
			}
		}).fail(new FailDelegation<ApiHttpResponse>(dfd));
		return dfd.promise();
	}
	
	/**
	 * Returns false before initialize has created the list. Otherwise it returns true as soon as
	 * one entry matches both id and type.
	 */
	public boolean hasSubscription(PushSubscriptionTarget subscriptionTarget) {
		boolean has = false;
		if(subscriptions != null){
			for (CFPushSubscription sub : subscriptions) {
				if(sub.getTarget_id().equals(subscriptionTarget.getPushTargetId()) && sub.getTarget_type().equals(subscriptionTarget.getPushTargetType())){
					has = true;
					break;
				}
			}
		}
		return has;
	}
	

}
