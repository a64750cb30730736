/*
 * Screen for choosing and ordering the channels shown in the programme guide. On every resume it
 * loads all guide channels from the cache and the user's chosen channels together. It removes the
 * chosen ones from the available list, then shows a sortable list fragment of the chosen channels.
 * Callbacks for deleting, adding and reordering update the two in-memory lists and save the chosen
 * list in a background task. Additions come from a dialog that is given the available list.
 */
package de.cyreno.android.libs.common_ui.ui_epg.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.ChosenEpgChannelsRetrievalHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFEpgChannels;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserEpgChannelsManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui_epg.fragments.EpgAddChannelFragment;
import de.cyreno.android.libs.common_ui.ui_epg.fragments.EpgSettingsFragment;
import de.cyreno.android.libs.common_ui.ui_epg.interfaces.SettingsManagerInterface;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class EpgSettingsActivity extends CFActivity implements SettingsManagerInterface {

	/**
	 * These four settings are copied into each new list fragment, so changing them affects only
	 * fragments created afterwards.
	 */
	public int dragStartMode = 0;
	public int removeMode = 0;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	public boolean hasChanged = false;

	/**
	 * Both lists are set only once both loads in onResume succeed, and the callbacks that change
	 * them rely on that.
	 */
	private List<CFChannelModel> selectedChannels;
	private List<CFChannelModel> availableChannels;
	protected CFUserModel currentUser;
	/**
	 * Tag under which initView adds the list fragment and onNewChannelSelected looks it up again.
	 */
	private String mTag = "dslvTag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_settings_activity);
		getSupportActionBar().setTitle(R.string.menu_epg_settings_sorting);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

	}

	private Fragment getNewDslvFragment(List<CFChannelModel> list) {

		// The fragment receives its own copy rather than sharing selectedChannels.
		final ArrayList<CFChannelModel> channelList = new ArrayList<>(list);
		final EpgSettingsFragment f = EpgSettingsFragment.newInstance(channelList);

		f.removeMode = removeMode;
		f.dragStartMode = dragStartMode;
		f.sortEnabled = sortEnabled;
		f.dragEnabled = dragEnabled;

		return f;
	}

	private void showDialog() {

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// The back-stack entry lets Back dismiss the dialog and undo this transaction, including
		// removal of an earlier dialog.
		ft.addToBackStack(null);

		// Create and show the dialog.
		EpgAddChannelFragment newFragment = EpgAddChannelFragment.newInstance(new ArrayList<>(availableChannels));
		newFragment.show(ft, "dialog");
	}

	@Override
	public void openNewChannelSelectionDialog() {
		showDialog();
	}

	@Override
	public void onChannelDeleted(CFChannelModel channelModelToRemove) {
		// List.remove matches by equals, so this depends on CFChannelModel equality. The task
		// receives a snapshot, so later edits on the UI thread do not change what it writes.
		selectedChannels.remove(channelModelToRemove);
		availableChannels.add(channelModelToRemove);
		new SaveSelectedChannelsTask().execute(new ArrayList<CFChannelModel>(selectedChannels));
	}

	@Override
	public void onNewChannelSelected(List<CFChannelModel> addedChannels) {
		// The visible fragment is updated directly, while the activity's own lists are kept in
		// step.
		EpgSettingsFragment f = (EpgSettingsFragment) getSupportFragmentManager().findFragmentByTag(mTag);
		f.addChannels(addedChannels);
		selectedChannels.addAll(addedChannels);
		availableChannels.removeAll(addedChannels);
		new SaveSelectedChannelsTask().execute(new ArrayList<CFChannelModel>(selectedChannels));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetch data
		List<Promise> requirements = new ArrayList<Promise>();
		// Order matters: available channels go first and user channels second, because done reads
		// results at index 0 and 1.
		requirements.add(fetchAvailableChannels());
		CFApplication app = (CFApplication) getApplication();
		// currentUser must be set before fetchUserChannels runs, because that loader is built from
		// it. Without an acting user, a local user is used.
		if (app instanceof CFMainUserApplication && ((CFMainUserApplication) app).hasActingUser())
			currentUser = ((CFMainUserApplication) app).getActingUser().getModel();
		else
			currentUser = new CFLocalUser();

		// Fetch the user's selected channels
		requirements.add(fetchUserChannels());
		Promise<MultipleResults, OneReject, MasterProgress>
				requirementsPromise;

		requirementsPromise =
				new DefaultDeferredManager().when(requirements.toArray(new Promise[requirements.size()]))
						.done(new UIDoneCallback<MultipleResults>(this) {
							@Override
							public void done(MultipleResults results) {
								// Copies keep later edits from touching the lists held by the
								// loaders.
								availableChannels = new ArrayList<CFChannelModel>((List<CFChannelModel>) results.get(0).getResult());
								selectedChannels = new ArrayList<CFChannelModel>((List<CFChannelModel>) results.get(1).getResult());
								// Each chosen channel removes one equal entry from the available
								// list.
								for (CFChannelModel userChannel : selectedChannels) {
									availableChannels.remove(userChannel);
								}

								// This runs after every resume, replacing any earlier list
								// fragment with a fresh one.
								initView();
							}
						});

		// The loading dialog follows the combined promise; if either load fails, done is skipped
		// and the lists and view stay as they were.
		showLoadingDialog(requirementsPromise, getString(R.string.loading_channels));
	}

	/**
	 * Fetches the channels shown in the user selected channel list.
	 *
	 * @return A Promise which will resolve the result of the call.
	 */
	protected Promise<List<CFChannelModel>, Exception, Void> fetchUserChannels() {
		// The helper is itself the promise that resolves with the user's channels.
		return new ChosenEpgChannelsRetrievalHelper(currentUser);
	}

	/**
	 * Fetches all channels that are available in the program guide.
	 *
	 * @return A Promise which will resolve the result of the call.
	 */
	protected Promise<List<CFChannelModel>, Exception, Void> fetchAvailableChannels() {
		final Deferred<List<CFChannelModel>, Exception, Void> channels_dfd = new DeferredObject<>();

		// Bridges the cache lookup into a promise of a plain list. Success resolves with the
		// wrapper's channels, and failure is passed on through FailDelegation.
		CacheController.getInstance().get(CFEpgChannels.class)
				.done(new DoneCallback<CFEpgChannels>() {
					@Override
					public void onDone(CFEpgChannels result) {
						channels_dfd.resolve(result.getChannels());
					}
				})
				.fail(new FailDelegation<>(channels_dfd));

		return channels_dfd.promise();
	}

	private void initView() {
		final FragmentManager fragmanager = getSupportFragmentManager();

		// replace drops any fragment already in the container.
		fragmanager.beginTransaction().replace(R.id.test, getNewDslvFragment(selectedChannels), mTag).commit();
	}

	@Override
	public void onOrderChanged(List<CFChannelModel> channelModels) {
		// The new order replaces the whole list and is saved as a copy.
		selectedChannels = new ArrayList<CFChannelModel>(channelModels);
		new SaveSelectedChannelsTask().execute(new ArrayList<CFChannelModel>(selectedChannels));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home only closes the screen; each edit has already started its own save.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SaveSelectedChannelsTask extends AsyncTask<List<CFChannelModel>, Void, Object> {

		@SafeVarargs
		@Override
		protected final Object doInBackground(List<CFChannelModel>... lists) {
			// Only the first list is saved, and each caller passes exactly one snapshot.
			// currentUser is read when the task runs, not when it is started.
			new UserEpgChannelsManager(currentUser).saveChannels(CFApplication.getAppContext(), lists[0]);
			return null;
		}
	}
}
