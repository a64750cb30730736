/*
 * Hosts a pager of four tab pages, with the layout's toolbar set as the activity's support action
 * bar. Pages 0 to 3 are created on demand by their classes' newInstance methods and get matching
 * string titles. Positions outside that range get a dummy page and an empty title. doLoadData does
 * no loading of its own; it waits on the parent's load promise and passes on its outcome. Below
 * Android 5.0 the toolbar's overflow icon is replaced whenever the fragment resumes or the menu is
 * prepared.
 */
package de.quaneza.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.quaneza.R;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class VSTabControllerFragment extends CFTabControllerFragment {

	public static VSTabControllerFragment newInstance(Bundle b) {
		VSTabControllerFragment f = new VSTabControllerFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabcontroller, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host to be an ActionBarActivity; any other host throws a
		// ClassCastException here.
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
	}

	@Override
	public void onResume() {
		super.onResume();
		fixOverflowIcon();
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {
		// Holds only the parent's promise. DefaultDeferredManager.when resolves once every listed
		// promise resolves and rejects on the first rejection, so further prerequisites can be
		// added to this list.
		List<Promise> requirements = new ArrayList<>();

		Promise<?, Exception, ?> parentDeferred = super.doLoadData();
		requirements.add(parentDeferred);

		final SimpleDeferred master_dfd = new SimpleDeferred();

		// Lade alle notwendigen Daten
		new DefaultDeferredManager()
				.when(requirements.toArray(new Promise[requirements.size()]))
				.done(new DoneCallback<MultipleResults>() {
					@Override
					public void onDone(MultipleResults result) {
						master_dfd.resolve();
					}
				}).fail(new FailCallback<OneReject>() {
					@Override
					public void onFail(OneReject result) {
						// The single rejection value is cast to Exception and passed on; on
						// success the combined results are dropped.
						master_dfd.reject((Exception)result.getReject());
					}
				});

		return master_dfd.promise();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs before the superclass prepares the menu, in addition to the call on resume, so the
		// icon is applied again each time the menu is prepared.
		fixOverflowIcon();
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Walks the toolbar's direct children and, inside each ActionMenuView, sets every
	 * AppCompatImageView to the overflow drawable. Any exception, for instance when getView
	 * returns null before the view exists, is swallowed and the icon is left unchanged.
	 */
	private void fixOverflowIcon() {
		try {
			// Overflow-Icon nur vor Android 5.0 ersetzen
			if (Build.VERSION.SDK_INT < 21) {
				Toolbar t = (Toolbar) getView().findViewById(R.id.toolbar);
				for (int i = 0; i < t.getChildCount(); i++) {
					if (t.getChildAt(i) instanceof ActionMenuView) {
						ActionMenuView v = (ActionMenuView) t.getChildAt(i);
						for (int j = 0; j < v.getChildCount(); j++) {
							if (v.getChildAt(j) instanceof AppCompatImageView) {
								((AppCompatImageView) v.getChildAt(j))
										.setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
							}
						}
					}
				}
			}
		} catch (Exception ignored) {

		}
	}

	@Override
	protected CFTabContentPage instantiateContentFragment(int position) {
		CFTabContentPage res = null;

		switch(position) {
			case 0:
				res = VSHighlightFragment.newInstance();
				break;
			case 1:
				res = VSFavoritFragment.newInstance();
				break;
			case 2:
				res = VSQuanezaFragment.newInstance();
				break;
			case 3:
				res = VSIapPackageOverviewFragment.newInstance();
				break;
			default:
				// Only positions other than 0 to 3 reach this case.
				res = new DummyFragment();
				break;
		}
		return res;
	}

	@Override
	protected int getPageCount() {
		// Must match the positions handled in instantiateContentFragment and getPageTitle.
		return 4;
	}

	@Override
	protected String getPageTitle(int position) {
		// Positions without a case keep this empty title.
		String res = "";

		switch(position) {
			case 0:
				res = getString(R.string.tab_title_hightlights);
				break;
			case 1:
				res = getString(R.string.tab_title_favorits);
				break;
			case 2:
				res = getString(R.string.tab_title_quaneza);
				break;
			case 3:
				res = getString(R.string.tab_title_upgrade);
				break;
		}
		return res;
	}

	public void switchToMainFragment() {
		// Page 2 is VSQuanezaFragment. The switch to it is animated.
		pager.setCurrentItem(2, true);
	}
}
