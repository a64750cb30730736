package de.cyreno.android.libs.common_ui.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericAlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.smart.CFSmartFragment;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Promise;

/**
 * <p>A base class for fragments which want to use a tab-layout for different information.</p>
 * <p>Simply extend this class and overwrite the abstract methods.</p>
 * 
 */
public abstract class CFTabControllerFragment extends CFSmartFragment implements ViewPager.OnPageChangeListener {

	/** The pager. */
	protected ViewPager pager;

	/** The tabs. */
	protected PagerSlidingTabStrip tabs;

	/**
	 * Page cache keyed by position, shared by the pager adapter, the page-change listener and the
	 * options-menu routing. It is filled lazily by getPageFragment().
	 */
	private Map<Integer, CFTabContentPage> fragmentMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// initialize fragment map
		fragmentMap = getFragmentMap();
	}

	/**
	 * Overwrite this method to customize the way the content-fragment instances are stored
	 */
	protected Map<Integer, CFTabContentPage> getFragmentMap() {
		if (fragmentMap == null) {
			fragmentMap = new HashMap<Integer, CFTabContentPage>();
		}
		return fragmentMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_controller, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createTabs();
	}

	/** Initializes the tab view. */
	@SuppressWarnings("deprecation")
	protected void createTabs() {
		pager = (ViewPager) getView().findViewById(R.id.main_tab_pager);
		pager.setAdapter(new ContentFragmentAdapter(getChildFragmentManager()));

		tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		// On selection, the old page is deselected and the new one is loaded and selected first.
		// Then the options menu is rebuilt for the new page, and finally subclasses are notified.
		final DataLoadingPageChangeListener pageChangeListener = new DataLoadingPageChangeListener(getFragmentMap()) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				getActivity().invalidateOptionsMenu();
				CFTabControllerFragment.this.onPageSelected(position);
			}
		};
		tabs.setOnPageChangeListener(pageChangeListener);
		// The pager reports no selection of the page that it opens on, so that page is selected
		// once the pager has made it, unless another page was selected before.
		pager.post(new Runnable() {
			@Override
			public void run() {
				if (pageChangeListener.currentPosition == -1 && isAdded()) {
					pageChangeListener.onPageSelected(pager.getCurrentItem());
				}
			}
		});
	}

	@Override
	protected Promise<?, Exception, ?> doLoadData() {
		SimpleDeferred masterDeferred = new SimpleDeferred();
		// Only when no page exists yet is page 0 created and loaded here, and the master promise
		// settles through an always callback once that load settles. Otherwise the adapter and the
		// page-change listener drive loading, so this resolves at once.
		if (getFragmentMap().isEmpty()) {
			// Creating page 0 here also puts it in the map, so the adapter's later getItem(0)
			// reuses this instance.
			CFTabContentPage fragment = getPageFragment(0);
			Promise<?, Exception, ?> deferred = fragment.doTriggerDataLoad();
			deferred.always(new GenericAlwaysDelegation(masterDeferred));
		} else {
			masterDeferred.resolve();
		}
		return masterDeferred.promise();
	}

	/**
	 * Gives access to an instance of one of the page fragments by its position.
	 */
	private CFTabContentPage getPageFragment(int position) {
		/*
		 * what this actually does:
		 * 1. get the fragment from the fragment map (the same map is used by the pager adapter, which calls getPageFragment() as well)
		 * 2. if it is null, create a new instance and put it in the map
		 */
		CFTabContentPage contentPage = getFragmentMap().get(position);
		if (contentPage == null) {
			contentPage = instantiateContentFragment(position);
			fragmentMap.put(position, contentPage);
		}
		return contentPage;
	}

	@Override
	protected void doFillView(boolean didLoadData) {
		if (didLoadData) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Replaces the page cache with an empty map before refreshing the pager and tab strip. Call it
	 * after the page count or titles change.
	 */
	protected void notifyDataSetChanged() {
		fragmentMap = new HashMap<Integer, CFTabContentPage>();
		pager.getAdapter().notifyDataSetChanged();
		tabs.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Released on destroy. getFragmentMap() creates a new empty map if it is called
		// afterwards.
		fragmentMap = null;
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// pager stays null until createTabs() runs, so earlier menu callbacks do nothing
		// page-specific.
		if (pager != null) {
			int currentPage = pager.getCurrentItem();
			CFTabContentPage page = getFragmentMap().get(currentPage);
			if (page != null) {
				page.doCreateOptionsMenu(menu, inflater);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (pager != null) {
			int currentPage = pager.getCurrentItem();
			CFTabContentPage page = getFragmentMap().get(currentPage);
			if (page != null) {
				page.doPrepareOptionsMenu(menu);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int currentPage = pager.getCurrentItem();
		CFTabContentPage page = getFragmentMap().get(currentPage);
		if (page != null) {
			handled = page.handleOptionsItemSelection(item);
		}
		// The current page gets the item first. The fragment's own handling runs only if the page
		// returns false.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The three abstract methods are called per position, from 0 to getPageCount() - 1.
	 */
	protected abstract int getPageCount();

	protected abstract String getPageTitle(int position);

	protected abstract CFTabContentPage instantiateContentFragment(int position);

	/**
	 * Contract for each tab page. Implementations must also be Fragment subclasses, because the
	 * adapter casts them.
	 */
	public interface CFTabContentPage {
		Promise<?, Exception, ?> doTriggerDataLoad();

		void doTriggerDataLoadIfNecessarry();

		/**
		 * Must be overwritten if interested in onCreateOptionsMenu() calls.
		 */
		void doCreateOptionsMenu(Menu menu, MenuInflater inflater);

		/**
		 * Must be overwritten if interested in onPrepareOptionsMenu() calls.
		 */
		void doPrepareOptionsMenu(Menu menu);

		/**
		 * Must be overwritten if interested in onOptionsItemSelected() calls. In this case, the method must return true if the options item has been handled.
		 */
		boolean handleOptionsItemSelection(MenuItem item);

		/**
		 * onPageSelected is called when the tab has become visible to the user.
		 */
		void onPageSelected();

		/**
		 * onPageDeselected is called when the tab was visible and is becoming invisble.
		 */
		void onPageDeselected();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ContentFragmentAdapter extends FragmentPagerAdapter {

		public ContentFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return CFTabControllerFragment.this.getPageTitle(position);
		}

		@Override
		public Fragment getItem(int position) {
			CFTabContentPage contentPage = getPageFragment(position);
			// The adapter asks for a page when it creates that fragment, so pages can load before
			// the user selects them.
			contentPage.doTriggerDataLoadIfNecessarry();
			return (Fragment) contentPage;
		}

		@Override
		public int getCount() {
			return getPageCount();
		}

	}

	private static class DataLoadingPageChangeListener implements ViewPager.OnPageChangeListener {

		private Map<Integer, CFTabContentPage> fragmentMap;
		/**
		 * -1 means no page has been selected yet. Positions are never negative, so the first
		 * selection, of the page that the pager opens on, deselects nothing.
		 */
		private int currentPosition = -1;

		public DataLoadingPageChangeListener(Map<Integer, CFTabContentPage> fragmentMap) {
			this.fragmentMap = fragmentMap;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			CFTabContentPage previousPage = fragmentMap.get(this.currentPosition);
			if (previousPage != null) {
				previousPage.onPageDeselected();
			}
			this.currentPosition = position;
			CFTabContentPage selectedPage = fragmentMap.get(position);
			// Pages the adapter has not created yet are skipped here. They trigger their load when
			// getItem() creates them.
			if (selectedPage != null) {
				selectedPage.doTriggerDataLoadIfNecessarry();
				selectedPage.onPageSelected();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

}
