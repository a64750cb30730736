/*
 * Shows the cached publishers flagged isIn_quaneza as a list, optionally narrowed to one category
 * or searched by text, with a feedback footer under the list. doLoadData reads the publisher
 * cache, keeps the flagged ones, and starts push subscriptions for the user's favorites among
 * them. The returned promise resolves only after both steps succeed. doFillView then builds the
 * adapter through updatePublisherDisplay. categorySelection is the shared filter state: the filter
 * dialog, the search view, saved state and the menu icon all read or write it, and an empty string
 * means no filter.
 */
package de.quaneza.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFPublishers;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.backend.push.VSPushSubscriptionHelper;
import de.quaneza.ui.adapter.VSPublisherAdapter;
import de.quaneza.ui.dialogs.VSCategorySelectionDialog;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Lists only publishers flagged isIn_quaneza. The list can be narrowed to one category through
 * the filter dialog or searched through the search view. The selected category is kept across
 * recreation via the saved state.
 */
public class VSQuanezaFragment extends VSAListFragment
	implements VSCategorySelectionDialog.OnCategorySelectedListener
{
	/**
	 * Bundle key that onSaveInstanceState writes categorySelection under and onViewStateRestored
	 * reads it back from.
	 */
	private static final String IS_CATEGORY	= "category";
	/**
	 * Starts empty, so doFillView and the filter menu do nothing before the first load; each
	 * successful load replaces the whole list.
	 */
	private List<CFPublisherModel>	publishers				=	new ArrayList<>();
	/**
	 * Replaced on every updatePublisherDisplay call; the query listener sends search text to
	 * whichever adapter is current.
	 */
	private VSPublisherAdapter		adapter;

	/**
	 * Set only once push initialization succeeds, and handed to each new adapter.
	 */
	private VSPushSubscriptionHelper subscriptionHelper;
	private VSPreferencesManager userPreferencesManager;

	/**
	 * Empty means no filter; otherwise only publishers whose category equals this string exactly
	 * are shown.
	 */
	private String	categorySelection		= "";

	private View feedback_footer;

	/**
	 * Remembers the last seen iconified state, so the layout listener acts only on open and close
	 * transitions, not on every layout pass.
	 */
	private boolean searchViewOpen = false;
	/**
	 * Holds the category filter that was active when search opened, so it can be restored when
	 * search closes.
	 */
	private String lastCategorySelction = "";

	public static VSQuanezaFragment newInstance()
	{
		return new VSQuanezaFragment();
	}

	@Override
	public void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.vs_search_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.search);
		// The SearchView is looked up by id inside the menu item's action view; the null check
		// skips search wiring when it is not found.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem).findViewById(R.id.search);

		if (searchView != null)
		{
			// Detect opening/closing of the search view via layout changes; while searching,
			// the category filter is cleared and restored once the search view closes.
			searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					SearchView view = (SearchView) v;

					// Example: with category "Sport" active, opening search stores "Sport" and
					// clears the filter so the search spans all publishers; closing restores
					// "Sport". Passing false leaves the options menu untouched here.
					if (view.isIconified() && searchViewOpen)
					{
						searchViewOpen = false;
						categorySelection = lastCategorySelction;
						updatePublisherDisplay(false);
					}
					if (!view.isIconified() && !searchViewOpen)
					{
						searchViewOpen = true;
						lastCategorySelction = categorySelection;
						categorySelection = "";
						updatePublisherDisplay(false);
					}
				}
			});

			searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String s)
				{
					// Returning false lets the SearchView apply its default submit handling.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String s)
				{
					// Text filtering is done inside the adapter, so the list is refreshed without
					// being rebuilt.
					adapter.setQueryText(s);
					adapter.notifyDataSetChanged();

					return false;
				}
			});
		}

		// Inflated after the search menu, so the filter item follows the search item.
		inflater.inflate(R.menu.vs_filter_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.menu_filter);
		// The icon shows whether a category filter is active; this runs again after
		// updatePublisherDisplay(true) invalidates the menu.
		if ("".equals(categorySelection))
		{
			item.setIcon(R.drawable.filter);
		}
		else
		{
			item.setIcon(R.drawable.filter_active);
		}
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null)
		{
			// A missing key gives the empty string, so no filter is applied.
			categorySelection 		= savedInstanceState.getString(IS_CATEGORY, "");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// This guard inflates and adds a fresh footer whenever the current list view does not hold
		// it yet, e.g. after the view was recreated for the same fragment instance.
		if (feedback_footer == null || feedback_footer.getParent() != lv_list)
		{
			feedback_footer = LayoutInflater.from(getActivity()).inflate(R.layout.include_channel_feedback, null, false);
			feedback_footer.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					CFIntentHelper intentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
					Context contex = getActivity();
					Intent	feedbackIntent = ((CFMainApplication) getActivity().getApplication()).getIntentHelper().getIntent(intentHelper.getABOUT(), contex);
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one; the forum URL travels as the "url" extra.
					feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					feedbackIntent.putExtra("url", getString(R.string.support_forum_url));
					startActivity(feedbackIntent);
				}
			});

			lv_list.addFooterView(feedback_footer);
		}
	}


	@Override
	protected DataFragmentDelegate createDataFragmentDelegate()
	{
		return new DataFragmentDelegate(this);
	}

	@Override
	public Promise<?, Exception, ?>	doLoadData()
	{
		// Settled by the nested callbacks: resolved after both the cache read and the push setup
		// finish, or rejected through FailDelegation if either fails.
		final SimpleDeferred	dataLoadDeferred	=	new SimpleDeferred();

		// Created on each load so favorites are read from current preferences.
		userPreferencesManager = new VSPreferencesManager(CFApplication.getAppContext());
		CacheController.getInstance().get(CFPublishers.class).done(new DoneCallback<CFPublishers>()
		{
			@Override
			public void onDone(CFPublishers result)
			{
				// A new list on every load, so reloading never accumulates duplicates.
				publishers = new ArrayList<>();
				List<CFPublisherModel> favorites = new ArrayList<>();
				List<String> favoritesIds = userPreferencesManager.getFavoritPublishers();
				for(CFPublisherModel model : result.getDataModels())
				{
					if(model.getData().isIn_quaneza())
					{
						publishers.add(model);
						// Favorites are always a subset of the shown publishers. A favorite id
						// whose publisher is not flagged isIn_quaneza is ignored.
						if(favoritesIds.contains(model.getData().getId()))
						{
							favorites.add(model);
						}
					}
				}
				// Push subscriptions are set up only for the favorite publishers found above.
				VSPushSubscriptionHelper.initialize(CFApplication.getAppContext(), favorites).done(new DoneCallback<VSPushSubscriptionHelper>()
				{
					@Override
					public void onDone(VSPushSubscriptionHelper result)
					{
						subscriptionHelper = result;
						dataLoadDeferred.resolve();
					}
				}).fail(new FailDelegation<VSPushSubscriptionHelper>(dataLoadDeferred));
			}
		}).fail(new FailDelegation<CFPublishers>(dataLoadDeferred));

		return dataLoadDeferred.promise();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean	isSelectedHandled	=	false;
		switch (item.getItemId())
		{

			case R.id.menu_filter:
			// The category dialog is offered only once publishers exist; before that the item
			// falls through to the superclass.
			if (publishers != null && !publishers.isEmpty())
			{
				VSCategorySelectionDialog dialog = new VSCategorySelectionDialog();
				dialog.setOnCategorySelectedListener(this);
				// The current selection is passed so the dialog knows which category is active.
				dialog.setPublishers(getActivity(), publishers, categorySelection);
				dialog.show(getChildFragmentManager(), "VSCategorySelectionDialog");
				isSelectedHandled = true;
			}
			else
			{
				isSelectedHandled = super.onOptionsItemSelected(item);
			}
			break;

			default:
			isSelectedHandled = super.onOptionsItemSelected(item);

			break;
		}
		return isSelectedHandled;
	}

	@Override
	public void	doFillView(boolean didLoadData)
	{
		super.doFillView(didLoadData);
		// With no publishers the list keeps whatever adapter it had.
		if(!publishers.isEmpty())
		{
			updatePublisherDisplay();
		}
	}



	@Override
	public void	onPageSelected()
	{
		super.onPageSelected();

		// Data is loaded lazily when the page becomes visible, then a page view is logged.
		dataFragmentDelegate.triggerDataLoadIfNecessary();


		CFTrackingHub.logPageView(getActivity(), R.array.show_quaneza_page, null);
	}

	@Override
	public void	onDataFailedToLoad(Exception error)
	{
	}


	@Override
	public void onCategorySelected(String category)
	{
		// Choosing the category that is already active does nothing; otherwise the list is rebuilt
		// and the menu icon refreshed.
		if(!category.equals(categorySelection))
		{
			categorySelection = category;
			updatePublisherDisplay();
		}
	}

	private void updatePublisherDisplay()
	{
		updatePublisherDisplay(true);
	}
	private void updatePublisherDisplay(boolean updateOptionsMenu)
	{
		List<CFPublisherModel> display_publishers;
		// Example: publishers in categories A, B, A with selection "A" give a new two-item list,
		// and publishers itself is left unchanged.
		if (categorySelection.isEmpty())
		{
			display_publishers = publishers;
		}
		else
		{
			display_publishers = new ArrayList<>();
			for (CFPublisherModel cfPublisherModel : publishers)
			{
				if (cfPublisherModel.getData().getCategory().equals(categorySelection))
				{
					display_publishers.add(cfPublisherModel);
				}
			}
		}

		adapter = new VSPublisherAdapter(display_publishers, subscriptionHelper, getActivity());
		lv_list.setAdapter(adapter);

		if (updateOptionsMenu)
		{
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stored before calling super so the selection survives recreation and is read back in
		// onViewStateRestored.
		outState.putString(IS_CATEGORY, categorySelection);
		super.onSaveInstanceState(outState);
	}
}
