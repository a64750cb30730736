/*
 * Carries EPG screen events over the app-local LocalBroadcastManager, so they stay inside the
 * process. Each notify or trigger method puts its values into an Intent with a fixed action. Each
 * register method subscribes a receiver to that action and files it under a caller-chosen key, so
 * everything registered under one key can be unregistered together. The nested abstract receivers
 * unpack the extras and pass them to a typed callback, dropping time events that carry no usable
 * time. Callers must unregister through the same instance they registered with, because the
 * key-to-receiver map lives in that instance.
 */
package de.cyreno.android.libs.common_ui.ui_epg.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EpgBroadcastManager {

	private static final String EVENT_INIT = "epg_event_init";
	public static final String EVENT_TIME_UPDATE = "epg_event_time_update";
	private static final String EVENT_TIME_CHANGE_REQUEST = "epg_event_time_change_request";
	private static final String EVENT_BROADCAST_CLICKED = "epg_event_broadcast_clicked";
	private static final String EVENT_LIVETV_REQUESTED = "epg_event_broadcast_livetv_request";
	private static final String EVENT_BROADCAST_PAGER_SLIDE = "epg_event_broadcast_pager_slide";
	private static final String EVENT_FIXED_BROADCASTS_SET = "epg_event_fixed_broadcasts_set";

	public static final String KEY_BROADCAST_CLICK = "broadcast";
	public static final String KEY_TIME_UPDATE = "time";
	/**
	 * Holds the same string as KEY_TIME_UPDATE, so the value that notifyTimeChangeRequested writes
	 * under KEY_TIME_UPDATE is the one that TimeChangeRequestedBroadcastReceiver reads here.
	 */
	public static final String KEY_TIME_CHANGE_REQUEST = "time";
	private static final String KEY_LIVETV_CHANNEL = "livetv_channel";
	private static final String KEY_BROADCAST_PAGER_SLIDE_TIME = "time";
	private static final String KEY_BROADCAST_PAGER_SLIDE_ANIMATE = "animate";
	private static final String KEY_BROADCAST_PAGER_SLIDE_DATA_CHANGE = "data_change";
	private static final String KEY_BROADCAST_PAGER_SLIDE_INITIATING_CHANNEL = "channel_id";

	private static EpgBroadcastManager instance;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Maps each caller key to its receivers. A HashSet keeps a receiver only once per key, even
	 * when it is registered for several actions.
	 */
	private Map<String,Set<BroadcastReceiver>> broadcastReceivers = new HashMap<>();
	/**
	 * Static, so getInstance can compare it against the caller's application context to decide
	 * whether the cached instance still applies.
	 */
	private static Context mContext;

	private EpgBroadcastManager(Context context){
		mContext = context.getApplicationContext();
		this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Returns the shared instance. A new one, with an empty receiver map, is built only for another
	 * application, so every screen of the app unregisters through the instance it registered with.
	 */
	public static EpgBroadcastManager getInstance(Context context){
		if (instance == null || mContext != context.getApplicationContext()){
			instance = new EpgBroadcastManager(context);
		}

		return instance;
	}

	/**
	 * Helper. Keep reference to BroadcastReceivers to remove them when the lifecycle of the controller ends.
	 */
	private void addReceiver(String key, BroadcastReceiver receiver) {
		// On the first use of a key, an empty set is stored and the method calls itself once, so
		// the add always happens in the else branch.
		Set<BroadcastReceiver> receivers = broadcastReceivers.get(key);
		if (receivers == null){
			broadcastReceivers.put(key, new HashSet<BroadcastReceiver>());
			addReceiver(key, receiver);
		}else {
			receivers.add(receiver);
		}

	}

	/**
	 * Removes each key through the iterator instead of calling broadcastReceivers.remove. Removing
	 * from the map while iterating its key set would throw ConcurrentModificationException.
	 */
	public void unregisterReceivers() {
		Iterator<String> keys = broadcastReceivers.keySet().iterator();
		while (keys.hasNext()) {
			unregisterReceivers(keys, keys.next());
		}
	}

	private void unregisterReceivers(Iterator<String> keys, String key) {
		unregisterReceiversForKey(key);

		keys.remove();
	}

	/**
	 * Unregisters and forgets one key. An unknown key is a no-op apart from the map removal.
	 */
	public void unregisterReceivers(String key) {
		unregisterReceiversForKey(key);
		broadcastReceivers.remove(key);
	}

	/**
	 * LocalBroadcastManager.unregisterReceiver drops every filter a receiver was registered with.
	 * A receiver filed under two actions is therefore fully detached by one call.
	 */
	private void unregisterReceiversForKey(String key) {
		Set<BroadcastReceiver> receivers = broadcastReceivers.get(key);
		if (receivers != null){
			for(BroadcastReceiver receiver : receivers) {
				mLocalBroadcastManager.unregisterReceiver(receiver);
			}
		}
	}

	public void notifyEpgInit(){
		Intent intent = new Intent(EVENT_INIT);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerEpgInitReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_INIT));
		addReceiver(key, receiver);
	}

	public void notifyTimeUpdate(long newTime){
		Intent intent = new Intent(EVENT_TIME_UPDATE);
		intent.putExtra(KEY_TIME_UPDATE, newTime);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerTimeUpdateReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_TIME_UPDATE));
		addReceiver(key, receiver);
	}

	public void notifyTimeChangeRequested(long newTime){
		Intent intent = new Intent(EVENT_TIME_CHANGE_REQUEST);
		intent.putExtra(KEY_TIME_UPDATE, newTime);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerTimeChangeRequestedReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_TIME_CHANGE_REQUEST));
		addReceiver(key, receiver);
	}

	public void notifyBroadcastClick(CFBroadcastModel broadcast){
		Intent intent = new Intent(EVENT_BROADCAST_CLICKED);
		intent.putExtra(KEY_BROADCAST_CLICK, broadcast);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerBroadcastClickReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_BROADCAST_CLICKED));
		addReceiver(key, receiver);
	}

	public void notifyFixedBroadcastsSet(){
		Intent intent = new Intent(EVENT_FIXED_BROADCASTS_SET);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerFixedBroadcastsSetBroadcastReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_FIXED_BROADCASTS_SET));
		addReceiver(key, receiver);
	}

	public void notifyLiveTvPlayClick(CFChannel channel){
		Intent intent = new Intent(EVENT_LIVETV_REQUESTED);
		intent.putExtra(KEY_LIVETV_CHANNEL, channel);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	public void registerLiveTvPlayReceiver(String key, BroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_LIVETV_REQUESTED));
		addReceiver(key, receiver);
	}

	public void triggerBroadcastPagerSlide(long time, boolean animate, boolean dataChange, String initiatingChannelId){
		Intent intent = new Intent(EVENT_BROADCAST_PAGER_SLIDE);
		intent.putExtra(KEY_BROADCAST_PAGER_SLIDE_TIME, time);
		intent.putExtra(KEY_BROADCAST_PAGER_SLIDE_ANIMATE, animate);
		intent.putExtra(KEY_BROADCAST_PAGER_SLIDE_DATA_CHANGE, dataChange);
		intent.putExtra(KEY_BROADCAST_PAGER_SLIDE_INITIATING_CHANNEL, initiatingChannelId);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Only accepts the matching subclass, unlike the other register methods, which take any
	 * BroadcastReceiver.
	 */
	public void registerBroadcastPagerSlideBroadcastReceiver(String key, BroadcastPagerSlideBroadcastReceiver receiver){
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(EVENT_BROADCAST_PAGER_SLIDE));
		addReceiver(key, receiver);
	}

	public static abstract class BroadcastClickBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			CFBroadcastModel broadcast = intent.getExtras().getParcelable(KEY_BROADCAST_CLICK);
			onBroadcastClick(broadcast);
		}
		protected abstract void onBroadcastClick(CFBroadcastModel broadcast);
	}
	public static abstract class TimeChangeRequestedBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, and the check below skips 0 and negative values. For
			// example, a request with time 0 never reaches onTimeChangeRequested.
			long time = intent.getLongExtra(KEY_TIME_CHANGE_REQUEST, 0);
			if(time > 0){
				onTimeChangeRequested(time);
			}
		}

		protected abstract void onTimeChangeRequested(long time);
	}
	public static abstract class TimeChangedBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			long time = intent.getLongExtra(KEY_TIME_UPDATE, 0);
			if(time > 0){
				onTimeChanged(time);
			}
		}

		protected abstract void onTimeChanged(long time);
	}
	public static abstract class LiveTvClickBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			CFChannel channel = intent.getExtras().getParcelable(KEY_LIVETV_CHANNEL);
			onLiveTvClick(channel);
		}
		protected abstract void onLiveTvClick(CFChannel channel);
	}
	public static abstract class BroadcastPagerSlideBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 serves as the "no time" marker. A missing extra, or an explicit -1 from
			// triggerBroadcastPagerSlide, produces no callback. Any other value, including 0, is
			// passed on.
			long time = intent.getLongExtra(KEY_BROADCAST_PAGER_SLIDE_TIME,-1);
			boolean animate = intent.getBooleanExtra(KEY_BROADCAST_PAGER_SLIDE_ANIMATE,false);
			boolean isDataChanged = intent.getBooleanExtra(KEY_BROADCAST_PAGER_SLIDE_DATA_CHANGE,false);
			String initiatingChannelId = intent.getStringExtra(KEY_BROADCAST_PAGER_SLIDE_INITIATING_CHANNEL);
			if (time != -1){
				onBroadcastPagerSlideRequested(time, animate,isDataChanged, initiatingChannelId);
			}
		}
		protected abstract void onBroadcastPagerSlideRequested(long time, boolean animate, boolean isDataChanged, String initiatingChannelId);
	}


}
