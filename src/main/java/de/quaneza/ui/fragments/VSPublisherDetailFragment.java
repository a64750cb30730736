/*
 * Hosts a publisher's detail screen: a collapsing header with a blurred background image, a header
 * area that is either a static info view or a pager with a Twitch page, a toolbar with favourite
 * and shortcut actions, and three tab pages (videos, chat, news) supplied by
 * instantiateContentFragment. doLoadData starts three loads without waiting on each other (the
 * superclass's load, the publisher plus its optional Twitch stream, and the favourites used to
 * build the push subscription helper) and resolves one master deferred once all have succeeded.
 * doFillView then builds the header from publisherModel and twitchStreamModel, while
 * onScrollChanged moves the header and fades the toolbar, tabs and title as content scrolls. The
 * "view_delegation" parameter selects the news tab or opens the stream, and is removed from
 * paramBundle once used.
 */
package de.quaneza.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.enrique.stackblur.StackBlurManager;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.cyreno.android.libs.common_ui.ui.helper.BitmapHelper;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.backend.push.VSPushSubscriptionHelper;
import de.quaneza.ui.activities.VSStartActivity;
import de.quaneza.ui.adapter.PublisherTwichHeaderAdapter;
import de.quaneza.ui.view.PublisherHeaderInfoView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class VSPublisherDetailFragment extends CFTabControllerFragment implements ObservableScrollViewCallbacks
{
    public static VSPublisherDetailFragment newInstance(Bundle args)
    {
        VSPublisherDetailFragment fragment = new VSPublisherDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Its value is read with VIEW_DELEGATION.valueOf, so any non-null value must match a constant
     * name exactly or valueOf throws IllegalArgumentException.
     */
    public static final String PARAM_VIEW_DELEGATION = "view_delegation";

    public enum VIEW_DELEGATION
    {
        NEWS,
        TWITCH
    }

    /**
     * Tab positions shared by instantiateContentFragment and getPageTitle; getPageCount returns 3
     * to cover exactly these three indices.
     */
    public static final int TAB_VIDEOS = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_NEWS = 2;

    /**
     * Header geometry and colour, measured in onViewCreated and used by onScrollChanged;
     * mToolbarColor is later replaced with the publisher's category colour in doFillView.
     */
    protected int mFlexibleSpaceImageHeight;
    protected int mActionBarSize;
    protected int mToolbarColor;

    private ImageLoader bitmapLoader;

    /**
     * Filled by doLoadData. twitchStreamModel stays null when the publisher has no Twitch id or
     * the stream lookup failed, and doFillView then builds the plain header view.
     */
    private CFPublisherModel publisherModel;
    private TwitchStreamModel twitchStreamModel;

    private ImageView ivPublisherBig;
    private View vPublisherBig;
    private View llTabs;
    private TextView tvTitle;
    private Toolbar mToolbar;
    private RelativeLayout rlHeaderContent;
    private FrameLayout headerContainer;
    private CircleIndicator indicator;
    private FrameLayout indicatorContainer;

    /**
     * Null until the favourites load has built it; handleFavoritAction does nothing while it is
     * still null.
     */
    private VSPushSubscriptionHelper subscriptionHelper;
    private VSPreferencesManager userPreferencesManager;

    /**
     * Rounded publisher image for the launcher shortcut, set asynchronously from doFillView; it
     * stays null when the publisher has no image URL or the image has not loaded yet.
     */
    private Bitmap shortcutBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.bitmapLoader = ImageLoader.getInstance();
        this.userPreferencesManager = this.getUserPreferencesManager();
    }

    /**
     * Creates the manager lazily with the application context, so every caller gets one shared
     * instance whether or not onCreate has run yet.
     */
    private VSPreferencesManager getUserPreferencesManager()
    {
        if (userPreferencesManager == null)
        {
            userPreferencesManager = new VSPreferencesManager(CFApplication.getAppContext());
        }

        return userPreferencesManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_publisher_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ivPublisherBig = (ImageView) view.findViewById(R.id.iv_publisher_big);
        vPublisherBig = view.findViewById(R.id.bg_publisher_big);
        llTabs = view.findViewById(R.id.ll_tabs);

        Button btnBack = (Button) view.findViewById(R.id.btn_back);

        rlHeaderContent = (RelativeLayout) view.findViewById(R.id.rl_header_content);

        tvTitle = (TextView) view.findViewById(R.id.toolbar_title);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        headerContainer = (FrameLayout) view.findViewById(R.id.header_info_container);

        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        indicatorContainer = (FrameLayout) view.findViewById(R.id.indicator_container);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        // Read here, before any scroll callback, since onScrollChanged derives its movement and
        // fade range from these sizes.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height_publisher);
        mToolbarColor = getResources().getColor(R.color.category_default);
        mActionBarSize = VSHelper.getActionBarSize(getActivity());

        ActionBarActivity activity = (ActionBarActivity) getActivity();

        // The inflated toolbar becomes the activity's action bar, so the options menu built in
        // onCreateOptionsMenu appears in it.
        activity.setSupportActionBar(mToolbar);

        // NEWS jumps straight to the news tab, and the key is then removed so later reads of
        // paramBundle find no delegation. A TWITCH value is left in place for doFillView to
        // handle.
        String viewDelegation = paramBundle.getString(PARAM_VIEW_DELEGATION);
        if (viewDelegation != null && VIEW_DELEGATION.valueOf(viewDelegation) == VIEW_DELEGATION.NEWS)
        {
            pager.setCurrentItem(TAB_NEWS);
            paramBundle.remove(PARAM_VIEW_DELEGATION);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Promise<?, Exception, ?> doLoadData()
    {
        List<Promise> requirements = new ArrayList<>();

        // The tab controller's own load is one of the three requirements, so its failure also
        // fails this fragment's load.
        Promise<?, Exception, ?> parentDeferred = super.doLoadData();
        requirements.add(parentDeferred);

        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();
        final String publisherId = paramBundle.getString("publisher_id");

        CacheController.getInstance().get(CFPublisherModel.class, publisherId).done(new DoneCallback<CFPublisherModel>()
        {
            @Override
            public void onDone(CFPublisherModel result)
            {
                publisherModel = result;
                // The publisher's total video count is saved under its id on every successful
                // publisher load.
                getUserPreferencesManager().saveVideoCount(publisherId, publisherModel.getData().getTotal_videos());

                // Only a failed publisher lookup reaches dataLoadDeferred's failure path; a
                // missing Twitch id or a failed stream lookup both resolve it with
                // twitchStreamModel set to null, so the screen still loads without the stream.
                if (publisherModel.hasTwitchId())
                {
                    CacheController.getInstance().get(TwitchStreamModel.class, publisherModel.getData().getTwitch_id())
                            .done(new DoneCallback<TwitchStreamModel>()
                            {
                                @Override
                                public void onDone(TwitchStreamModel result)
                                {
                                    twitchStreamModel = result;
                                    dataLoadDeferred.resolve();
                                }
                            })
                            .fail(new FailCallback<Exception>()
                            {
                                @Override
                                public void onFail(Exception result)
                                {
                                    twitchStreamModel = null;
                                    dataLoadDeferred.resolve();
                                }
                            });
                }
                else
                {
                    twitchStreamModel = null;
                    dataLoadDeferred.resolve();
                }
            }
        }).fail(new FailDelegation<Object>(dataLoadDeferred));

        requirements.add((Promise) dataLoadDeferred);

        final SimpleDeferred favoritesDfd = new SimpleDeferred();

        // Favourite publisher ids from preferences are fetched as models and passed to
        // VSPushSubscriptionHelper.initialize. A failed model fetch rejects favoritesDfd and so
        // the whole load; a failed initialize is handed to a FailDelegation on it.
        List<String> publisher_ids = this.getUserPreferencesManager().getFavoritPublishers();
        // get publisher data from API
        new CFPublisherModelList(publisher_ids).get().done(new DoneCallback<List<CFPublisherModel>>()
        {
            @Override
            public void onDone(List<CFPublisherModel> cfPublisherModels)
            {
                VSPushSubscriptionHelper.initialize(CFApplication.getAppContext(), cfPublisherModels).done(new DoneCallback<VSPushSubscriptionHelper>()
                {
                    @Override
                    public void onDone(VSPushSubscriptionHelper helper)
                    {
                        subscriptionHelper = helper;
                        favoritesDfd.resolve();
                    }
                }).fail(new FailDelegation<Void>(favoritesDfd));
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception result)
            {
                favoritesDfd.reject(result);
            }
        });

        requirements.add((Promise) favoritesDfd);

        final SimpleDeferred master_dfd = new SimpleDeferred();

        // Converted to an array because when takes the promises as varargs; the raw Promise type
        // lets the differently typed promises share one list.
        Promise[] req_arr = requirements.toArray(new Promise[requirements.size()]);

        // Resolves master_dfd once all three requirements resolve, discarding their results; the
        // first rejection fails it instead, and the cast requires that rejection value to be an
        // Exception.
        new DefaultDeferredManager().when(req_arr).done(new DoneCallback<MultipleResults>()
        {
            @Override
            public void onDone(MultipleResults multipleResults)
            {
                master_dfd.resolve();
            }
        }).fail(new FailCallback<OneReject>()
        {
            @Override
            public void onFail(OneReject result)
            {
                master_dfd.reject((Exception) result.getReject());
            }
        });

        return master_dfd.promise();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doFillView(boolean didLoadData)
    {
        if (didLoadData)
        {
            // Both branches resolve this deferred before anything is attached to it, so the TWITCH
            // callback further down is attached to an already resolved deferred.
            final SimpleDeferred viewDelegationDfd = new SimpleDeferred();

            if (((CFActivity) getActivity()).isAppStartActivity())
            {
                viewDelegationDfd.resolve();
            }
            else
            {
                viewDelegationDfd.resolve();
            }

            if (publisherModel != null)
            {
                final CFPublisher publisher = publisherModel.getData();

                // The toolbar starts with a background alpha of 0 and an invisible title, matching
                // what onScrollChanged computes for a scroll position of 0.
                mToolbarColor = VSHelper.getCategoryColor(publisher, getActivity());

                if (mToolbar != null)
                {
                    mToolbar.setVisibility(View.VISIBLE);
                    VSHelper.setBackgroundAlpha(mToolbar, 0, mToolbarColor);
                    if (tvTitle != null)
                    {
                        tvTitle.setAlpha(0);
                        if (publisher.getName() != null)
                        {
                            tvTitle.setText(publisher.getName());
                        }
                    }
                }

                // A non-empty background URL is loaded and blurred, and if that load fails it is
                // displayed unblurred. Otherwise a non-empty publisher image URL is shown
                // unblurred. With neither, the image view is left untouched.
                if (publisher.getBg_image_url() != null && publisher.getBg_image_url().length() > 0)
                {
                    this.bitmapLoader.loadImage(publisher.getBg_image_url(), new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            bitmapLoader.displayImage(publisher.getBg_image_url(), ivPublisherBig);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
                        {
                            // do blurr
                            StackBlurManager stackBlurManager = new StackBlurManager(loadedImage);
                            stackBlurManager.process(5);

                            // The view gets the blurred copy, not the loaded bitmap.
                            ivPublisherBig.setImageBitmap(stackBlurManager.returnBlurredImage());
                        }
                    });
                }
                else if (publisher.getImage_url() != null && publisher.getImage_url().length() > 0)
                {
                    this.bitmapLoader.displayImage(publisher.getImage_url(), ivPublisherBig);
                }

                // Independent of the background choice, the publisher image is loaded again to
                // build the shortcut icon with rounded corners.
                if (publisher.getImage_url() != null && publisher.getImage_url().length() > 0)
                {
                    this.bitmapLoader.loadImage(publisher.getImage_url(), new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            shortcutBitmap = BitmapHelper.getRoundedCornerBitmap(loadedImage, 20);
                        }
                    });
                }

                // The category colour is applied to this view only when the publisher has a
                // category.
                if (publisher.getCategory() != null)
                {
                    vPublisherBig.setBackgroundColor(mToolbarColor);
                }

                // The header is built only while the container is empty, so a repeated doFillView
                // keeps the first header even if twitchStreamModel has changed since.
                if(headerContainer.getChildCount() == 0)
                {
                    if (twitchStreamModel == null)
                    {
                        PublisherHeaderInfoView headerView = new PublisherHeaderInfoView(getActivity());
                        headerView.fillView(publisherModel);
                        headerContainer.addView(headerView);
                    }
                    else
                    {
                        // With a stream model the header becomes a full-size pager driven by
                        // PublisherTwichHeaderAdapter, and the page indicator is attached and
                        // shown only in this case.
                        final ViewPager header_pager = new ViewPager(getActivity());
                        header_pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        headerContainer.addView(header_pager);

                        final PublisherTwichHeaderAdapter adapter = new PublisherTwichHeaderAdapter(getActivity(), publisherModel, twitchStreamModel);
                        header_pager.setAdapter(adapter);

                        indicator.setViewPager(header_pager);
                        indicatorContainer.setVisibility(View.VISIBLE);

                        // show the stream page while the channel is live
                        if (!twitchStreamModel.isOffline())
                        {
                            header_pager.setCurrentItem(1);
                        }

                        // A TWITCH delegation opens the stream through the adapter and then
                        // removes the key, so it takes effect once.
                        String viewDelegation = paramBundle.getString(PARAM_VIEW_DELEGATION);
                        if (viewDelegation != null && VIEW_DELEGATION.valueOf(viewDelegation) == VIEW_DELEGATION.TWITCH)
                        {
                            viewDelegationDfd.done(new UIDoneCallback<Void>(getActivity())
                            {
                                @Override
                                public void done(Void aVoid)
                                {
                                    adapter.openTwitchStream();
                                    paramBundle.remove(PARAM_VIEW_DELEGATION);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The favourite item is added after whatever the superclass puts in the menu, and its look
        // is set from the stored favourite state.
        inflater.inflate(R.menu.vs_favorit_item, menu);

        MenuItem btnFavorite = menu.findItem(R.id.btn_favorit);
        updateFavoriteButton(btnFavorite);
    }

    private void updateFavoriteButton(MenuItem btnFavorite)
    {
        String publisherId = paramBundle.getString("publisher_id");
        updateFavoriteButton(btnFavorite, this.getUserPreferencesManager().isPublisherFavorit(publisherId));
    }

    /**
     * Takes the state as an argument so handleFavoritAction can show the new state directly
     * instead of reading preferences again.
     */
    private void updateFavoriteButton(MenuItem btnFavorite, boolean isFavorite)
    {
        if (isFavorite)
        {
            btnFavorite.setIcon(R.drawable.icon_heart_white);
            btnFavorite.setTitle(R.string.vs_unfavorite_publisher);
        }
        else
        {
            btnFavorite.setIcon(R.drawable.icon_heart_white_inactive);
            btnFavorite.setTitle(R.string.vs_favorite_publisher);
        }
    }

    /**
     * Toggles the stored favourite flag and the push subscription together, then updates the item
     * and invalidates the menu so it is rebuilt from preferences.
     */
    private void handleFavoritAction(MenuItem item)
    {
        String publisherId = paramBundle.getString("publisher_id");

        VSPreferencesManager manager = this.getUserPreferencesManager();

        // Returns before touching preferences, so the favourite flag changes only when the
        // subscription can be changed with it.
        if (subscriptionHelper == null)
        {
            return;
        }

        boolean isFavorite = manager.isPublisherFavorit(publisherId);

        if (isFavorite)
        {
            manager.unsetPublisherFavorit(publisherId);
            subscriptionHelper.unsubscribe(publisherModel);
        }
        else
        {
            manager.setPublisherFavorit(publisherId);
            subscriptionHelper.subscribe(publisherModel);
        }

        updateFavoriteButton(item, !isFavorite);
        this.getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds a launcher shortcut that starts VSStartActivity in a new, cleared task with the
     * publisher id as "publisher_force", named after the publisher and using shortcutBitmap as its
     * icon.
     */
    private void handleShortcutAction()
    {

        Context context = this.getActivity().getApplicationContext();
        Intent shortcutIntent = new Intent(context, VSStartActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // force the publisher
        shortcutIntent.putExtra("publisher_force", publisherModel.getData().getId());

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, publisherModel.getData().getName());
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutBitmap);

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // Sent as a broadcast for the launcher; the toast follows immediately, without any reply
        // from a receiver.
        context.sendBroadcast(addIntent);

        // show toast
        Toast.makeText(context, this.getString(R.string.add_shortcut_successful), Toast.LENGTH_SHORT).show();
    }

    /**
     * Favourite and shortcut items are consumed with true; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean value = true;

        if (item.getItemId() == R.id.btn_favorit)
        {
            this.handleFavoritAction(item);
        }
        else if (item.getItemId() == R.id.btn_shortcut)
        {
            this.handleShortcutAction();
        }
        else
        {
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    /**
     * Each page receives paramBundle as its arguments; the chat page reads "publisher_id" from its
     * parameters in doLoadData.
     */
    @Override
    protected CFTabControllerFragment.CFTabContentPage instantiateContentFragment(int position)
    {
        switch (position)
        {
            case TAB_VIDEOS:
                return VSPublisherDetailVideoFragment.newInstance(this.paramBundle);
            case TAB_CHAT:
                return VSPublisherDetailCommentStreamFragment.newInstance(this.paramBundle);
            case TAB_NEWS:
                return VSPublisherDetailNewsFragment.newInstance(this.paramBundle);
        }

        return new DummyFragment(); // this will never be the case
    }

    @Override
    protected int getPageCount()
    {
        return 3;
    }

    @Override
    protected String getPageTitle(int position)
    {
        switch (position)
        {
            case TAB_VIDEOS:
                return getString(R.string.tab_title_video);
            case TAB_CHAT:
                return getString(R.string.tab_title_chat);
            case TAB_NEWS:
                return getString(R.string.tab_title_news);
        }

        // Positions outside the three tab indices get an empty title.
        return "";
    }

    /**
     * Moves the header up with the scroll and fades in the toolbar, tabs and title. The
     * translation is -scrollY clamped between (action bar size minus header height) and 0, so the
     * header stops with action-bar-height pixels still visible. Alpha is scrollY divided by
     * (flexible height minus action bar size), clamped to 0..1. Example with flexible height 300,
     * action bar 56 and header height 300: scrollY 122 gives translation -122 and alpha 122/244 =
     * 0.5; scrollY 400 gives translation max(-244, -400) = -244 and alpha 1.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;

        int minOverlayTransitionY = mActionBarSize - rlHeaderContent.getHeight();
        int overlayTransitionY = Math.max(minOverlayTransitionY, Math.min(0, -scrollY));

        ViewHelper.setTranslationY(rlHeaderContent, overlayTransitionY);

        // Fade toolbar, tabs and title in with the scroll progress
        float alpha = Math.max(0, Math.min(1, (scrollY) / flexibleRange));

        VSHelper.setBackgroundAlpha(mToolbar, alpha, mToolbarColor);
        VSHelper.setBackgroundAlpha(llTabs, alpha, mToolbarColor);

        if (tvTitle != null)
        {
            tvTitle.setAlpha(alpha);
        }
    }

    /**
     * Only the scroll position drives the header, so the touch callbacks required by
     * ObservableScrollViewCallbacks are left empty.
     */
    @Override
    public void onDownMotionEvent()
    {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState)
    {
    }
}
