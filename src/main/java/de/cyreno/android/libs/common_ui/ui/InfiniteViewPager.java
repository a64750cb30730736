/*
 * Makes a three-page ViewPager browse a list endlessly. The middle page shows the current item and
 * the side pages its neighbours. When a swipe settles, the page change listener moves the data
 * index one step, and setItemTo jumps back to the middle without animation and refills all three
 * pages, so there is always a page on each side. Each PageModel binds one slot to an item and to a
 * view made by the adapter. Subclasses supply the models, the views and the filling of a view.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.common_ui.R;

import java.util.ArrayList;
import java.util.List;

public abstract class InfiniteViewPager<T> extends ViewPager {
	/**
	 * Receives the new data index after each settled move; user_triggered is false when the move
	 * came from an animated setItemTo.
	 */
	public static interface OnItemChangeListener {
		void onItemChanged(int datum_idx, boolean user_triggered);
	}
	
	private static final int PAGE_LEFT = 0;
	private static final int PAGE_MIDDLE = 1;
	private static final int PAGE_RIGHT = 2;
	
	/**
	 * Exactly three models, indexed by PAGE_LEFT, PAGE_MIDDLE and PAGE_RIGHT and reused for the
	 * pager's lifetime.
	 */
	private List<PageModel<T>> pageModels = new ArrayList<PageModel<T>>();
	/**
	 * Not clamped to the list: it can drop below zero or pass the end, and such positions get null
	 * data.
	 */
	private int currentDataIndex = 0;
	/**
	 * Set by onPageSelected; the settle handler acts only when the previously selected page was
	 * the middle one.
	 */
	private int lastPageIndex = PAGE_MIDDLE;
	private int currentPageIndex = PAGE_MIDDLE;
	private List<T> data = new ArrayList<T>();
	
	/**
	 * Marks an animated setItemTo in progress, so the settle handler recentres on the target
	 * instead of shifting the index again.
	 */
	private boolean didSelfAnimation = false;
	
	private OnItemChangeListener onItemChangeListener;
	
	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InfiniteViewPager(Context context) {
		super(context);
		init();
	}
	
	/**
	 * getPageModel runs from the constructor, before any subclass field initializers.
	 */
	private void init() {
		// create initial page models
		for (int i = 0; i < 3; i++)
			pageModels.add(getPageModel());
		
		this.setOnPageChangeListener(new MyOnPageChangeListener());
		this.setAdapter(new MyPagerAdapter(this.getContext()));
	}
	
	/**
	 * Keeps the current index, so the item at that position in the new list is shown.
	 */
	public void setData(List<T> data) {
		this.setData(data, currentDataIndex);
	}
	
	public void setData(List<T> data, int new_index) {
		// The list is held by reference; changes to it appear only when pages are refilled.
		this.data = data;
		this.setItemTo(new_index);
	}
	
	protected List<T> getData() {
		return data;
	}
	
	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}
	
	private void triggerPageChangeEvent(int data_idx, boolean user_triggered) {
		if (onItemChangeListener != null)
			onItemChangeListener.onItemChanged(data_idx, user_triggered);
	}
	
	protected void setItemTo(int new_index) {
		this.setItemTo(new_index, false);
	}
	
	/**
	 * Without animation, the middle page is filled and shown, then both neighbours are refilled.
	 * With animation, only the side page in the direction of travel gets the item and the pager
	 * scrolls to it, with recentring left to onPageScrollStateChanged. An animated call with the
	 * current index does nothing.
	 */
	protected void setItemTo(int new_index, boolean animate) {
		final int lastDataIndex = currentDataIndex;
		int targetPage;
		
		currentDataIndex = new_index;
		
		if (!animate) {
			updatePage(PAGE_MIDDLE, currentDataIndex);
			this.setCurrentItem(PAGE_MIDDLE, false);
			updatePage(PAGE_LEFT, currentDataIndex - 1);
			updatePage(PAGE_RIGHT, currentDataIndex + 1);
		} else if (new_index != lastDataIndex) {
			// Setup hidden target pages and trigger animation if desired content has changed
			if (new_index > lastDataIndex)
				targetPage = PAGE_RIGHT;
			else
				targetPage = PAGE_LEFT;
			
			updatePage(targetPage, currentDataIndex);
			
			didSelfAnimation = true;
			this.setCurrentItem(targetPage, true);
		}
	}
	
	private void updatePage(int page, int data_idx) {
		PageModel<T> pageModel = pageModels.get(page);
		setDataForPageModel(pageModel, data_idx);
	}
	
	public void redrawCurrentPage() {
		updatePage(PAGE_MIDDLE, currentDataIndex);
	}
	
	/**
	 * An out-of-range index, such as -1 left of the first item, gives the page null data, which
	 * fillViewWithContent must handle.
	 */
	protected void setDataForPageModel(PageModel<T> pageModel, int data_idx) {
		if (data_idx >= 0 && data_idx < data.size())
			pageModel.setData(data.get(data_idx));
		else
			pageModel.setData(null);
		
		pageModel.updateContent();
	}
	
	protected List<PageModel<T>> getPageModels() {
		return pageModels;
	}
	
	protected void onPageScrollComplete() {
		
	}
	
	protected final T getCurrentDataItem() {
		if (currentDataIndex >= 0 && currentDataIndex < data.size())
			return data.get(currentDataIndex);
		else
			return null;
	}
	
	protected abstract PageModel<T> getPageModel();
	
	protected abstract View getView();
	
	public static abstract class PageModel<T> {
		protected PageModel(){}
		private T data;
		private View view;
		
		public final void setData(T data) {
			this.data = data;
		}
		public final void setView(View view) {
			this.view = view;
		}
		public T getData() {
			return data;
		}
		public View getView() {
			return view;
		}
		/**
		 * Does nothing until the adapter has given the model a view; instantiateItem fills the
		 * view then.
		 */
		public final void updateContent() {
			View v = getView();
			if (v != null)
				fillViewWithContent(v);
		}
		
		public abstract void fillViewWithContent(View view);
	}

	private class MyPagerAdapter extends PagerAdapter {
		private Context context;

		public MyPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Always three slots; the endless effect comes from recentring, not from the page
			// count.
			return 3;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each slot gets a fresh view from the subclass, bound to the model at the same
			// position.
			View view = InfiniteViewPager.this.getView();
			container.addView(view);
			
			PageModel<T> currentPage = pageModels.get(position);
			currentPage.setView(view);
			currentPage.updateContent();
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the adapter reports a change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public float getPageWidth(int position) {
			TypedValue outValue = new TypedValue();
			// The page width is a float resource giving a fraction of the pager width, read on
			// every call.
			getResources().getValue(R.dimen.infiniteViewPagerPageWidth, outValue, true);
			return outValue.getFloat();
		}

	}
	
	private class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Calls the hook whenever the offset is exactly 0 or 1.
			if (positionOffset == 1.0f || positionOffset == 0.0f)
				onPageScrollComplete();
		}

		@Override
		public void onPageSelected(int position) {
			lastPageIndex = currentPageIndex;
			currentPageIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is idle. A swipe from middle to right gives last 1 and current 2, a change
			// of -1, so index 5 becomes 6. The recentring jump then selects the middle page and
			// leaves last at 2, which blocks a second shift on the next idle.
			if (state == 0 && lastPageIndex == PAGE_MIDDLE) {
				if (didSelfAnimation) {
					setItemTo(currentDataIndex);
					triggerPageChangeEvent(currentDataIndex, false);
					didSelfAnimation = false;
				} else {
					int pageIndexChange = lastPageIndex - currentPageIndex;
					
					// staying on the same page changes nothing
					if (pageIndexChange != 0) {
						if (pageIndexChange == -1) {
							setItemTo(currentDataIndex + 1);
						} else {
							setItemTo(currentDataIndex - 1);
						}
						triggerPageChangeEvent(currentDataIndex, true);
					}
				}
			}
		}
	}
}
