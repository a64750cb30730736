/*
 * Hosts one content fragment that implements SmartFragmentAdapter, showing the application's
 * splash fragment first when this is the app start activity. onResume first runs app
 * initialization if it is still needed, then checkDataLoadRequired. Once dataExpiry has passed,
 * the adapter's loadData runs on a background task. Success sets a new expiry, puts the content
 * fragment in place and fills its view, while failures reach the adapter as an Exception. The
 * options menu stays off until initialization is done and a load has succeeded.
 */
package de.cyreno.android.libs.common_ui.ui.smart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import de.cyreno.android.libs.clientbackend.core.ApplicationInitializer;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.HighPriorityAsyncTask;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.OneReject;
import org.joda.time.DateTime;

/** Expects a single content frame layout with android.R.id.content as ID */
public abstract class CFSmartFragmentActivity extends CFActivity {
	private SmartFragmentAdapter contentFragmentAdapter;
	private ApplicationInitializer applicationInitializer;
	private DateTime dataExpiry;
	private boolean isAppInitialized, isDestroyed;
	private Fragment contentFragment;

	private Bundle paramBundle;

	@Override public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		isDestroyed = false;
		paramBundle = CFBundleHelper.getParamsFromSavedInstanceState(onSavedInstanceState, this);
		// Epoch zero is always in the past, so the first check loads data, and the menu methods
		// read zero millis as never loaded.
		dataExpiry = new DateTime(0);
		applicationInitializer = (ApplicationInitializer) getApplication();
		// Activities other than the start activity count the app as initialized and skip
		// initializeApp in onResume.
		isAppInitialized = !isAppStartActivity();
		// apparently onCreate can be called multiple times,
		// so re-use the existing fragments!
		if (contentFragment == null) {
			contentFragment = createContentFragment(paramBundle);
			contentFragmentAdapter = (SmartFragmentAdapter)contentFragment;
		}

		// The splash stays until the first successful load calls addContentFragment, which
		// replaces it in the same container.
		if (isAppStartActivity() && !contentFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment splashFragment = applicationInitializer.getSplashScreenFragment();
			ft.replace(android.R.id.content, splashFragment, splashFragment.getClass().getName());
			ft.commit();
		} else {
			addContentFragment();
		}
	}

	@Override public void onResume() {
		super.onResume();
		if (!isAppInitialized) {
		applicationInitializer.initializeApp(getApplicationContext()).done(new UIDoneCallback<Void>(this) {
			@Override
			public void done(Void o) {
				isAppInitialized = true;
				checkDataLoadRequired();
			}
		}).fail(new UIFailCallback<Exception>(this) {
			@Override public void fail(Exception result) {
				applicationInitializer.onAppInitFailed(result, CFSmartFragmentActivity.this);
			}
		});
			// These run only on the path that starts initialization, right after it starts and
			// without waiting for it to finish.
			cfApplication.hockeyAppCheckForUpdates(this);
			cfApplication.hockeyAppCheckForCrashes();
		} else {
			checkDataLoadRequired();
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle("params", paramBundle);
		super.onSaveInstanceState(outState);
	}

	private void checkDataLoadRequired() {
		// With a TTL of 60000 ms, a load done at time T sets the expiry to T plus 60 s, so a
		// resume 30 s after T skips the load and only refreshes the view.
		if (dataExpiry.isBeforeNow()) {
			(new HighPriorityAsyncTask<Void, Void, Promise<?,?,?>>() {
				@Override
				protected Promise inBackground(Void... voids) {
					return contentFragmentAdapter.loadData();
				}
				@Override
				protected void onPostExecute(Promise<?, ?, ?> promise) {
					// The start activity shows its splash instead of a loading dialog.
					if (!isAppStartActivity()) {
						showLoadingDialog(promise, getLoadingMessage());
					}
					promise.done(new DoneCallback() {
						@Override
						public void onDone(Object result) {
							// The expiry is set in a plain callback, so it does not wait for the
							// UI thread like the next callback.
							dataExpiry = DateTime.now().plus(getTTL());
						}
					}).done(new UIDoneCallback(CFSmartFragmentActivity.this) {
						@Override
						public void done(Object o) {
							addContentFragment();
							contentFragmentAdapter.fillView(true);
							if (isAppStartActivity()) {
								// this invalidates the UI menu button creation cache
								invalidateOptionsMenu();
							}
						}
					}).fail(new UIFailCallback(CFSmartFragmentActivity.this) {
						@Override
						public void fail(Object result) {
							// A rejection from a combined promise arrives wrapped in OneReject, so
							// the inner value is taken out. Any value that is not an Exception is
							// wrapped through its toString.
							if (result instanceof OneReject) {
								result = ((OneReject) result).getReject();
							}
							Exception e;
							if (result instanceof Exception) {
								e = (Exception)result;
							} else {
								e = new Exception(result.toString());
							}
							contentFragmentAdapter.onDataLoadError(e);
						}
					});
				}
			}).execute();
		} else {
			// A false result means the fragment is already attached (or the activity is ending),
			// so it is refilled with isDataNew false. A freshly added fragment is not filled here.
			if (!addContentFragment()) {
				contentFragmentAdapter.fillView(false);
				// this invalidates the UI menu button creation cache
				invalidateOptionsMenu();
			}
		}
	}

	protected String getLoadingMessage() {
		return getString(R.string.generic_loading);
	}

	@SuppressLint("CommitTransaction")
	private boolean addContentFragment() {
		boolean attached = false;
		if (!contentFragmentAdapter.isAttached() && !isFinishing() && !isDestroyed) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			setFragmentTransactionExtras(ft);
			ft.replace(android.R.id.content, contentFragment, contentFragment.getClass().getName());
			ft.commitAllowingStateLoss();
			attached = true;
		}
		return attached;
	}

	protected void setFragmentTransactionExtras(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Because of the short circuit, super is not called and no menu shows until both
		// conditions hold.
		return isAppInitialized && dataExpiry.getMillis() != 0 && super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return isAppInitialized && dataExpiry.getMillis() != 0 && super.onPrepareOptionsMenu(menu);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	protected abstract int getTTL();

	protected abstract Fragment createContentFragment(Bundle params);
}
