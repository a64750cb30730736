/*
 * Builds a TV show details screen from one show and, when there is one, one of its broadcasts. It
 * fills in the title, description, episode, season, duration, cast, metadata, social links, paid
 * content, product placements and a trivia teaser. It also adds an action panel for rating and
 * checking in, a reminder toggle and a share menu item. doLoadData first asks for a broadcast with
 * its show and channel; if that fails, it asks for the show with its next broadcast. Either way it
 * stores the results in the shared fields show, broadcast, channel, dataContainer and
 * isBroadcastReminderSet before resolving a single deferred. doFillView reads those fields, and
 * the click listeners read them again later, so those fields tie loading, filling and user actions
 * together.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.CFBackendUtils;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFNewsTrivia;
import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.clientbackend.core.data.CFPersons;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.DFPBannerView;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.CFShowBroadcastContainer;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastChannelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPaidContentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowTriviaModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserAllShowRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserCheckedBroadcastsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFShowPaidContent;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFShowTrivia;
import de.cyreno.android.libs.clientbackend.shiny.reminder.BroadcastReminder;
import de.cyreno.android.libs.clientbackend.shiny.reminder.ReminderManager;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.BroadcastInteractionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.ShowInteractionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.BroadcastRequirement;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.ShowRequirement;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.ProgressAwareDataFragment;
import de.cyreno.android.libs.common_ui.ui.ui.CFExpandableActorsView;
import de.cyreno.android.libs.common_ui.ui.ui.CFHideableTextView;
import de.cyreno.android.libs.common_ui.ui.ui.CFLinkGroupView;
import de.cyreno.android.libs.common_ui.ui.ui.CFPaidContentView;
import de.cyreno.android.libs.common_ui.ui.ui.CFUIHelper;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OpenWebViewInterface;
import de.cyreno.android.libs.common_ui.ui.views.ImageSliderContainer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

/**
 * The host activity must implement OpenWebViewInterface, which onAttach checks. The application
 * must be a CFMainApplication, and a CFMainUserApplication for the rating, check-in and action
 * panel paths, because those paths cast to it without checking.
 */
public class TVShowDetailsFragment extends ProgressAwareDataFragment {

    /**
     * Base of the shared landing page link; onOptionsItemSelected appends the show id to it.
     */
    private final static String SHOW_LANDING_PAGE_URL = "http://landing.tvapp.example/1_";

    /**
     * Chooses how OnSocialLinkClick turns its argument into a web address: WEB and FACEBOOK use
     * the argument unchanged, while TWITTER treats it as an account name and builds the address
     * from it.
     */
    public enum SocialLinkType {
        WEB, FACEBOOK, TWITTER
    }

    /**
     * Restores the fragment params from the saved state before the base class runs, creates the
     * reminder manager for the current activity and keeps the application for later casts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragmentParams = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        if (mApp instanceof CFMainUserApplication) {
            reminderManager = new ReminderManager(getActivity());
        } else {
            reminderManager = new ReminderManager(getActivity());
        }
        // This cast throws ClassCastException if the application is not a CFMainApplication.
        mApp = ((CFMainApplication) getActivity().getApplication());
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu, so the share item
        // would never be added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getViewLayout so a subclass can supply its own; attachToRoot is
        // false because the fragment framework attaches the returned view itself.
        View retView = inflater.inflate(getViewLayout(), container, false);
        // The view is cast to DFPBannerView but kept only as a FrameLayout, since doFillView needs
        // nothing more than setVisibility on it.
        ad_container = (DFPBannerView) retView.findViewById(R.id.ad_container);
        return retView;
    }
    private FrameLayout ad_container;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here, at attach time, means a host without OpenWebViewInterface breaks
        // immediately rather than on the first social link tap.
        try {
            openWebViewInterface = (OpenWebViewInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnDialogInFragmentOpenListener");
        }
    }

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        // Supplies the delegate that the base class uses to drive loading for this fragment.
        return new AutoLoadingDataFragmentDelegate(this);
    }

    /**
     * Set in doLoadData whenever a broadcast is found. Without a broadcast it keeps its previous
     * value, false at first.
     */
    private boolean isBroadcastReminderSet;
    /**
     * Built in doLoadData from the show and an optional broadcast. The fill methods take images,
     * title, description, episode title and the broadcast from it, and the reminder listeners keep
     * their own reference to it.
     */
    protected CFShowBroadcastContainer dataContainer;
    /**
     * Input for both RequirementsResolvers in doLoadData. It is restored in onCreate and written
     * back under "params" in onSaveInstanceState.
     */
    private Bundle fragmentParams;
    /**
     * Looked up in fillViewWithInfo, so it stays null until that method has run with a created
     * view.
     */
    protected CFLinkGroupView mProductPlacementContainer;
    /**
     * Holds one CFPaidContentView per paid_content or classifieds item; fillPaidContent clears it
     * on each fill.
     */
    protected LinearLayout mPaidContentContainer;
    /**
     * Made visible only once a trivia teaser has been filled, and hidden when the trivia cache is
     * empty or fails.
     */
    protected ViewGroup mTriviaContainer;
    protected View mAddonHeadline;
    protected View mLayoutContainer;
    /**
     * Reminder toggle view; shown only when the data container has a broadcast.
     */
    protected View notificationBtn;
    /**
     * Used both to query the reminder state during loading and to set or unset it from the toggle
     * listeners.
     */
    protected ReminderManager reminderManager;
    protected CFMainApplication mApp;
    protected OpenWebViewInterface openWebViewInterface;
    /**
     * Found in the freshly inflated action panel; the activate and deactivate methods expect it to
     * be assigned already.
     */
    private Button iWatchBtn;
    /**
     * Kept between fills so that initActionPanel can remove the panel it inflated before and does
     * not stack a second one.
     */
    private View actionPanel;
    /**
     * Image whose drawable and level stand in for a rating bar; updateRatingBar swaps its
     * drawable.
     */
    private ImageView fakeRatingBar;
    /**
     * Null when the show has no planned broadcast, in which case the fill paths hide the
     * broadcast-only views.
     */
    protected CFBroadcastModel broadcast;
    /**
     * Null when the show has no broadcast; doFillView checks for null before it reads the ads
     * flag.
     */
    protected CFChannelModel channel;
    /**
     * The show's community average, set in initActionPanel. updateRatingBar draws it when the user
     * has no rating of their own.
     */
    private Double communityRating;
    /**
     * The share item added in onCreateOptionsMenu; onOptionsItemSelected recognises it by
     * comparing item ids.
     */
    protected MenuItem sharingMenuItem;
    private CFShowModel show;


    /**
     * Returns a deferred that resolves only after the models and the reminder state are stored in
     * fields, so any view filling started by its resolution sees complete data. There are two
     * paths. The first resolver requires a broadcast together with its show and channel. If it
     * rejects, a second resolver asks for the show and its optional next broadcast, and the
     * channel is then fetched separately.
     */
    @Override
    public Promise<?, Exception, ?> doLoadData() {
        // Every success path ends in resolve on this object, and every failure is passed on to it.
        final SimpleDeferred showBroadcastData = new SimpleDeferred();

        // set up requirements to resolve
        final RequirementsResolver resolver = new RequirementsResolver(fragmentParams,
           new BroadcastRequirement(BroadcastRequirement.REQUIRE_RELATED.SHOW, BroadcastRequirement.REQUIRE_RELATED.CHANNEL)
        );

        // obtain all necessary models needed fill the view
        resolver.startResolving()

        // the show is broadcasted
        .done(new DoneCallback<MultipleResults>() {
            // Results are read by position in the order the requirement lists them: 0 is the
            // broadcast, 1 is the show, 2 is the channel.
            @Override
            public void onDone(MultipleResults results) {
                // set broadcast and related objects, e.g. channel and creates data container
                broadcast = (CFBroadcastModel) results.get(0).getResult();
                final OneResult showResult = results.get(1);
                show = (CFShowModel) showResult.getResult();
                channel = (CFChannelModel) results.get(2).getResult();
                // A container built from both models, so the fill methods see the broadcast here.
                dataContainer = new CFShowBroadcastContainer(show, broadcast);

                // check if reminder is set
                reminderManager.isReminderSet(new BroadcastReminder(broadcast)).done(new DoneCallback<Boolean>() {
                    // The flag is stored before resolve so that fillViewWithInfo reads the current
                    // reminder state when it sets up the toggle.
                    @Override
                    public void onDone(Boolean result) {
                        // set state
                        isBroadcastReminderSet = result;

                        //planing is done, resolve the main deferred
                        showBroadcastData.resolve();
                    }
                }).fail(new FailDelegation<Boolean>(showBroadcastData));


            }
        })
                // the show is not broadcasted (show is in the future but no broadcast planned yet)
                .fail(new UIFailCallback<OneReject>(getActivity()) {
                    // Fallback for shows without a current broadcast: the show is still required,
                    // but the next broadcast may be missing.
                    @Override
                    public void fail(OneReject oneReject) {

                        // we need a show, and the next broadcast if given
                        final RequirementsResolver resolver = new RequirementsResolver(fragmentParams,
                                new ShowRequirement(ShowRequirement.REQUIRE_RELATED.NEXT_BROADCAST));

                        // start fetching
                        resolver.startResolving().done(new DoneCallback<MultipleResults>() {
                            // Position 0 holds the show and position 1 holds the next broadcast,
                            // whose result may be null.
                            @Override
                            public void onDone(MultipleResults results) {
                                // fill the data container with the show
                                show = (CFShowModel) results.get(0).getResult();
                                // Starts empty and receives the show, and the broadcast only if
                                // there is one, so getBroadcast returns null for shows without a
                                // broadcast.
                                dataContainer = new CFShowBroadcastContainer();
                                dataContainer.setShow(show);

                                // if a broadcast is set, fill it into the data container
                                if (results.get(1).getResult() != null) {
                                    broadcast = (CFBroadcastModel) results.get(1).getResult();
                                    // Putting the broadcast in the container is what later enables
                                    // the season, duration, cast and reminder views.
                                    dataContainer.setBroadcast(broadcast);

                                    // get channel
                                    CFBroadcastChannelAdapter channelAdapter = new CFBroadcastChannelAdapter(broadcast);
                                    // This resolver does not provide the channel, so it is fetched
                                    // from the broadcast's reference. The outer deferred resolves
                                    // only after both the channel and the reminder check have
                                    // finished.
                                    channelAdapter.fetchReferencedModel().done(new DoneCallback<CFChannelModel>() {
                                        @Override
                                        public void onDone(CFChannelModel channelModel) {
                                            //set channel
                                            channel = channelModel;
                                            // check if reminder is set, then resolve the parent deferred
                                            reminderManager.isReminderSet(new BroadcastReminder(broadcast)).done(new DoneCallback<Boolean>() {
                                                @Override
                                                public void onDone(Boolean result) {
                                                    isBroadcastReminderSet = result;
                                                    showBroadcastData.resolve();
                                                }
                                            }).fail(new FailDelegation<Boolean>(showBroadcastData));
                                        }
                                    }).fail(new FailDelegation<CFShow>(showBroadcastData));
                                }
                                //no broadcast - just finish
                                else {
                                    // Clears a channel left from an earlier load so that
                                    // doFillView's ad check does not use a stale ads flag.
                                    channel = null;
                                    //resolve the parent deferred
                                    showBroadcastData.resolve();
                                }
                            }
                        }).fail(new FailCallback<OneReject>() {
                            @Override
                            public void onFail(OneReject showReject) {
                                Object reject = showReject.getReject();
                                // Turns the reject value into an Exception for the outer deferred.
                                // An Exception passes through unchanged; anything else is wrapped
                                // with String.valueOf, so a rejected string "timeout" becomes new
                                // Exception("timeout") and a null reject becomes new
                                // Exception("null").
                                showBroadcastData.reject(reject instanceof Exception ? (Exception) reject : new Exception(String.valueOf(reject)));
                            }
                        });
                    }
                });

        // Returned at once, while the resolvers are still running; callers must wait for it to
        // settle.
        return showBroadcastData;
    }


    @Override
    public void onDataFailedToLoad(Exception exception) {
        // not needed at the moment
    }

    /**
     * The ad check runs on every call, even when no fetch happened, so the ad container stays
     * hidden for channels that disallow ads. The getActivity check skips it when the fragment is
     * detached.
     */
    @Override
    public void doFillView(boolean fetchWasPerformed) {
        //if the channel does not allow ads, hide the ad_container.
        if ((channel != null && channel.getData().isAds_allowed() == false) && (getActivity() != null)) {
            ad_container.setVisibility(View.GONE);
        }

        // if the data was loaded (or we could have the same data) fill the view
        if (fetchWasPerformed) {
            // Must come before prepareTriviaContent, because the cache callbacks there show or
            // hide containers that fillViewWithInfo looks up and stores in fields.
            fillViewWithInfo();
            prepareTriviaContent();
        }
    }

    /**
     * Decides from the show's counters which extra content to fetch from the cache. For example, 0
     * paid content plus 2 classifieds plus 0 product placements gives 2, which loads paid content.
     * When every counter is zero, nothing is fetched and the containers keep the visibility the
     * layout gives them.
     */
    protected void prepareTriviaContent() {
        int paidContentTotal = show.getData().getTotal_paid_content()+show.getData().getTotal_classifieds()+show.getData().getTotal_product_placements();
        boolean load_paid_content = paidContentTotal > 0;
        boolean do_load = show.getData().getTotal_news() > 0;
        //get data for trivia from cache
        if (do_load || load_paid_content) {
            // Paid content and trivia are separate cache requests, and both are keyed by the show
            // id.
            if (load_paid_content) {
                // get paid content data from cache
                CacheController.getInstance().get(CFShowPaidContent.class, dataContainer.getShow().getId())
                        .done(new UIDoneCallback<CFShowPaidContent>(getActivity()) {
                    // Delivered through UIDoneCallback with the activity, so views are changed
                    // from the callback rather than from the loading thread.
                    @Override
                    public void done(CFShowPaidContent showPaidContent) {
                        // otherwise fill view
                        if (!showPaidContent.getPaidContent().isEmpty()) {
                            // Sorts the list into paid rows and product placement links; an empty
                            // list hides both containers instead.
                            fillPaidContent(showPaidContent);
                        } else {
                            //hide all paid_content and product_placement views
                            mPaidContentContainer.setVisibility(View.GONE);
                            mProductPlacementContainer.setVisibility(View.GONE);
                        }
                    }
                }).fail(new UIFailCallback<Exception>(getActivity()) {
                    // A cache failure hides the same containers as an empty result, so stale or
                    // empty sections never show.
                    @Override
                    public void fail(Exception e) {
                        //hide all paid_content and product_placement views
                        mPaidContentContainer.setVisibility(View.GONE);
                        mProductPlacementContainer.setVisibility(View.GONE);
                    }
                });
            }
            // Trivia is fetched only when the show reports at least one news item.
            if (do_load) {
                // get trivia news from cache
                CacheController.getInstance().get(CFShowTrivia.class, dataContainer.getShow().getId())
                        .done(new UIDoneCallback<CFShowTrivia>(getActivity()) {
                    @Override
                    public void done(CFShowTrivia showTrivia) {
                        // otherwise fill view
                        if (!showTrivia.getTrivia().isEmpty()) {
                            // Called only with a non-empty list, so fillTrivia's get(0) always
                            // finds an element.
                            fillTrivia(showTrivia);
                        } else {
                            //hide the trivia container
                            mTriviaContainer.setVisibility(View.GONE);
                        }
                    }
                }).fail(new UIFailCallback<Exception>(getActivity()) {
                    @Override
                    public void fail(Exception e) {
                        //hide the trivia container
                        mTriviaContainer.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Splits the items by their getSantaclass value. paid_content and classifieds items become
     * CFPaidContentView rows. product_placement items are grouped by section into one link each,
     * which shows the first item's image and opens the whole group. Items of any other type are
     * ignored.
     */
    private void fillPaidContent(CFShowPaidContent showPaidContent) {

        //prepare products
        HashMap<String, ArrayList<CFPaidContent>> productPlacements = new HashMap<String, ArrayList<CFPaidContent>>();
        // Cleared first so that a repeated fill does not duplicate the rows.
        mPaidContentContainer.removeAllViews();
        //prepare paid content view
        for (CFPaidContentModel paidContentModel : showPaidContent.getPaidContent()) {
            // Each item is classified by comparing its getSantaclass string with the enum constant
            // names.
            CFPaidContent aPaidContent = paidContentModel.getData();

            //switch by content type
            if (aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.paid_content.toString()) || aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.classifieds.toString())) {
                //add to preferences container
                CFPaidContentView paidContentView = new CFPaidContentView(getActivity());
                paidContentView.makeViewWithData(aPaidContent, mApp.getIntentHelper());
                mPaidContentContainer.addView(paidContentView);
            }
            else if(aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.product_placement.toString())) {
                // Groups items by section. For example, placements in sections "A", "B", "A" give
                // A mapped to the first and third items and B mapped to the second. HashMap
                // iteration order is unspecified, so the link order need not follow the input
                // order.
                if (productPlacements.containsKey(aPaidContent.getSection())) {
                    //if the section already exists add the content to the respective array list
                    productPlacements.get(aPaidContent.getSection()).add(aPaidContent);
                } else {
                    //if the section does not already exist, create a new ArrayList and add the entry
                    ArrayList<CFPaidContent> sectionElements = new ArrayList<CFPaidContent>();
                    sectionElements.add(aPaidContent);
                    // add entry to paid_content
                    productPlacements.put(aPaidContent.getSection(), sectionElements);
                }
            }
        }
        // check visibility of preferences container
        if (mPaidContentContainer.getChildCount() > 0) {
            // Shown only when at least one row was added; a list that holds only placements leaves
            // this container hidden.
            mPaidContentContainer.setVisibility(View.VISIBLE);
        } else {
            mPaidContentContainer.setVisibility(View.GONE);
        }

        // The product placement group is cleared before re-adding its sections.
        mProductPlacementContainer.removeAllCFLinkElementViews();

        //add all elements with a click callback to the linkcontainer
        for (Map.Entry<String, ArrayList<CFPaidContent>> aSection : productPlacements.entrySet()) {
            //add to link container
            mProductPlacementContainer.addLinkElement(aSection.getKey(), aSection.getValue().get(0).getImage(), new OnProductPlacementClick(aSection.getValue()));
        }

        // check visibility of product container
        mProductPlacementContainer.checkLinkContainerVisibility();
    }

    /**
     * Collects the trivia data and shuffles it so that a different teaser can appear on each
     * visit. The teaser shows the first item after shuffling, and a tap passes the whole shuffled
     * list to the trivia activity.
     */
    private void fillTrivia(CFShowTrivia showTrivia) {

        //try to make trivia visible
        //prepare the trivia array
        final ArrayList<CFNewsTrivia> trivia = new ArrayList<CFNewsTrivia>();
        // Unwraps each model to its parcelable data, since the intent bundle carries the list with
        // putParcelableArrayList.
        for (CFShowTriviaModel showTriviaModel : showTrivia.getTrivia()) {
            trivia.add(showTriviaModel.getData());
        }
        //shuffle the array to have different trivia questions each time different
        Collections.shuffle(trivia, new Random());

            // The cache callback can arrive when the fragment has no view, for example after the
            // view was destroyed; nothing is filled then.
            if (this.getView() != null) {
                //get current tva show detail
                View tvshow = this.getView();

                // Layouts without a trivia teaser skip all of this, so mTriviaContainer is not
                // made visible for them.
                if (tvshow.findViewById(R.id.trivia_teaser) != null) {
                //get the trivia teaser from the tva show detail
                ViewGroup trivia_teaser = (ViewGroup) tvshow.findViewById(R.id.trivia_teaser);
                //get heading and text TextViews
                TextView trivia_heading = (TextView) tvshow.findViewById(R.id.trivia_heading);
                TextView trivia_text = (TextView) tvshow.findViewById(R.id.trivia_text);

                //prepare trivia teaser
                trivia_heading.setText(trivia.get(0).getTitle());
                trivia_text.setText(trivia.get(0).getText());

                //add click action
                trivia_teaser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //open the actual trivia questions view (starts an intent)
                        Bundle params = new Bundle();
                        // The trivia activity receives the list under "data" inside a "params"
                        // bundle extra.
                        params.putParcelableArrayList("data", trivia);

                        // get the launch intent
                        CFIntentHelper cfIntentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
                        // The target activity is resolved through the application's intent helper
                        // rather than named directly.
                        Intent triviaIntent = cfIntentHelper.getIntent(cfIntentHelper.getNEWS_TRIVIA_ACTIVITY(), getActivity());
                        triviaIntent.putExtra("params", params);
                        getActivity().startActivity(triviaIntent);
                    }
                });

                // Becomes visible only after the teaser has text and a click action.
                mTriviaContainer.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * Subclasses can override this to inflate another layout; any replacement must contain every
     * id this class looks up.
     */
    protected int getViewLayout() {
        return R.layout.tv_show_details_fragment;
    }

    @Override
    public long getTTL() {
        // In milliseconds: 1000 * 60 * 5 = 300000.
        return 1000 * 60 * 5; // 5 minutes
    }

    /**
     * Fills the main views from show, dataContainer and isBroadcastReminderSet, which must already
     * be set by doLoadData. It also stores container views in fields for prepareTriviaContent.
     * Each optional text is hidden when its value is missing or empty rather than left showing an
     * empty label.
     */
    public void fillViewWithInfo() {

        View frg = getView();

        // With no view there is nothing to fill, and the container fields keep their previous
        // values.
        if (null == frg) {
            // view isn't created
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // These lookups replace the container fields on every fill; the paid content and trivia
        // callbacks then use these references.
        mLayoutContainer = frg.findViewById(R.id.show_description_scroller);
        mPaidContentContainer = (LinearLayout) frg.findViewById(R.id.paidcontent_container);
        mProductPlacementContainer = (CFLinkGroupView) frg.findViewById(R.id.product_placement_container);
        mTriviaContainer = (ViewGroup) frg.findViewById(R.id.trivia_container);
        mAddonHeadline = frg.findViewById(R.id.addon_headline);

        // set show image
        String[] images = dataContainer.getImages();
        // Kept as a separate protected step so that subclasses can show images differently.
        fillShowImages(frg, images);

        // show headline
        TextView txtTitel = (TextView) frg.findViewById(R.id.tv_hero_showtitle);
        CFHideableTextView txtDescription = (CFHideableTextView) frg.findViewById(R.id.tv_hero_showdescription);

        txtTitel.setText(dataContainer.getTitle());

        // Show category
        TextView txtCat = (TextView) frg.findViewById(R.id.tv_hero_show_category);

        //Episoden-Titel, Season-Info, Show Metainfo und Duration
        TextView episode_title = (TextView) frg.findViewById(R.id.tv_hero_episode_title);
        TextView season_info = (TextView) frg.findViewById(R.id.tv_hero_season_info);
        TextView show_info = (TextView) frg.findViewById(R.id.tv_hero_show_meta_info);
        TextView show_duration = (TextView) frg.findViewById(R.id.tv_hero_show_duration);

        // category exists
        if (null != show.getData() && null != show.getData().getCategory() && show.getData().getCategory().length() > 0) {
            // A category needs both non-null data and non-empty text; otherwise the label is
            // hidden.
            txtCat.setText(show.getData().getCategory());
        } else {
            txtCat.setVisibility(View.GONE);
        }

        // Show desscription
        String desc = dataContainer.getDescription();
        if (null != desc && desc.length() > 0) {
            txtDescription.setText(desc);
            // The presence of content_two_col marks the two-column layout, where the description
            // is expanded right away.
            if (null != frg.findViewById(R.id.content_two_col)) {
                txtDescription.expandView();
            }
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        // The episode title is wrapped in quotation marks when shown; a missing or empty one hides
        // the label.
        String ep_title = dataContainer.getEpisodeTitle();
        if (null != ep_title && ep_title.length() > 0) {
            episode_title.setText("\"" + ep_title + "\""); // only the episode title is enclosed in quotation marks.
        } else {
            episode_title.setVisibility(View.GONE);
        }

        // Season and episode information are only set if there is a broadcast to shox
        CFBroadcastModel showBroadcast = dataContainer.getBroadcast();
        // Season, duration and cast exist only with a broadcast; without one, all three views are
        // hidden in the else branch.
        if (null != showBroadcast) {
            // Both numbers must be positive. For example, season 3 and episode 7 give the episode
            // word, " 7 / ", the season word and " 3".
            if (showBroadcast.getData().getSeason() > 0 && showBroadcast.getData().getEpisode_number() > 0) {

                // prepare the information string
                String episodeWord = getResources().getString(R.string.show_details_episode) + " " + Integer.toString(showBroadcast.getData().getEpisode_number());
                String seasonWord = getResources().getString(R.string.show_details_season) + " " + Integer.toString(showBroadcast.getData().getSeason());
                String seasonEpisodeString = episodeWord + " / " + seasonWord;

                // set to view
                season_info.setText(seasonEpisodeString);
            } else {
                // If either number is 0, neither is shown, so the label never shows half the pair.
                season_info.setVisibility(View.GONE);
            }

            // duration
            if (showBroadcast.getData().getDuration() > 0) {

                // For example, a start of 20:15, an end of 21:45 and a duration of 90 give the
                // duration label, then the range string filled with 20:15 and 21:45, then ", 90 "
                // and the minutes word.
                StringBuilder showDuration = new StringBuilder();
                showDuration.append(getResources().getString(R.string.show_details_duration));

                // if endtime is not null
                if (showBroadcast.getData().getEndtime().getTime() > 0) {
                    // prepare duration string
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

                    // SimpleDateFormat uses the device's default time zone, so start and end show
                    // in local time.
                    String startTime = formatter.format(showBroadcast.getData().getStarttime());
                    String endTime = formatter.format(showBroadcast.getData().getEndtime());

                    // The range is added only when the end time is after the epoch; an end of 0 ms
                    // leaves just the label and the minutes.
                    String timePeriod = String.format(getResources().getString(R.string.show_details_duration_range), startTime, endTime);
                    showDuration.append(" ");
                    showDuration.append(timePeriod);
                }
                showDuration.append(", ");
                showDuration.append(Integer.toString(showBroadcast.getData().getDuration()));
                showDuration.append(" ");
                showDuration.append(getResources().getString(R.string.show_details_duration_min));

                // set to view
                show_duration.setText(showDuration.toString());
            } else {
                show_duration.setVisibility(View.GONE);
            }

            // persons
            CFPersons persons = showBroadcast.getData().getPersons();

            // The cast view's id is tv_show_perons, the same id the no-broadcast branch hides.
            CFExpandableActorsView expanderView = (CFExpandableActorsView) frg.findViewById(R.id.tv_show_perons);

            expanderView.setPersons(persons);

            //in two column layout show actors always full-less
            if (null != frg.findViewById(R.id.content_two_col)) {
                // In the two-column layout the expander's click handler is called directly, with
                // no view, once the persons are set.
                expanderView.onClick(null);
            }
        } else {
            //no show broadcast found - show the season info and show duration as well as actors view is hidden
            season_info.setVisibility(View.GONE);
            show_duration.setVisibility(View.GONE);
            // Hides the cast view too, so no cast from an earlier fill stays on screen.
            frg.findViewById(R.id.tv_show_perons).setVisibility(View.GONE);
        }

        //show info string (meta info about the actors and the country the show is produced in)
        if (null != show.getData() && null != show.getData().getCharakter() && show.getData().getCharakter().length() > 0) {
            // Built only when the character text exists; country and year are then appended when
            // present. For example, character "Drama", country "DE|AT" and year "2012" give the
            // character label, " Drama, DE, AT, 2012".
            String meta_info = getResources().getString(R.string.show_details_character) + " " + show.getData().getCharakter();
            // Country values use "|" as a separator and are shown with ", " between them.
            if (null != show.getData().getCountry() && show.getData().getCountry().length() > 0)
                meta_info += ", " + show.getData().getCountry().replace("|", ", ");

            // Without a character the whole line is hidden, even when country and year exist.
            if (null != show.getData().getYear() && show.getData().getYear().length() > 0)
                meta_info += ", " + show.getData().getYear();

            show_info.setText(meta_info);
        } else {
            //no show information available
            show_info.setVisibility(View.GONE);
        }

        // Social Media Icons
        CFLinkGroupView linkGroupView = (CFLinkGroupView) frg.findViewById(R.id.social_link_container);
        // Cleared first so that repeated fills do not stack duplicate links.
        linkGroupView.removeAllViews();
        if (null != show.getData()) {
            // The homepage link is labelled with the host part of the address. A value without a
            // scheme and authority has a null host and adds no link.
            if (null != show.getData().getHomepage() && show.getData().getHomepage().length() > 0) {
                Uri uri = Uri.parse(show.getData().getHomepage());
                if (null != uri.getHost())
                    linkGroupView.addLinkElement(uri.getHost(), R.drawable.icon_web, new OnSocialLinkClick(show.getData().getHomepage(), SocialLinkType.WEB));
            }
            // The account name goes to the listener, which builds the web address, and the label
            // shows the name with "@" in front.
            if (null != show.getData().getTwitter_account() && show.getData().getTwitter_account().length() > 0) {
                linkGroupView.addLinkElement("@" + show.getData().getTwitter_account(), R.drawable.icon_twitter_on, new OnSocialLinkClick(show.getData().getTwitter_account(), SocialLinkType.TWITTER));
            }
            // Needs both a Facebook account, used as the label, and a Facebook URL, which is the
            // address opened.
            if (null != show.getData().getFacebook_account() && show.getData().getFacebook_account().length() > 0 && show.getData().getFacebook_url().length() > 0) {
                linkGroupView.addLinkElement(show.getData().getFacebook_account(), R.drawable.icon_facebook_on, new OnSocialLinkClick(show.getData().getFacebook_url(), SocialLinkType.FACEBOOK));
            }
            // Like the homepage, the Wikipedia link is added only when its address has a host; its
            // label uses the show title.
            if (null != show.getData().getWikipedia_url() && show.getData().getWikipedia_url().length() > 0) {
                Uri uri = Uri.parse(show.getData().getWikipedia_url());
                if (null != uri.getHost())
                    linkGroupView.addLinkElement("Wikipedia: " + show.getData().getTitle(), R.drawable.icon_wiki, new OnSocialLinkClick(show.getData().getWikipedia_url(), SocialLinkType.WEB));
            }
            // Unlike the homepage and Wikipedia links, the IMDB address is not parsed for a host
            // before it is added.
            if (null != show.getData().getImdb_url() && show.getData().getImdb_url().length() > 0) {
                linkGroupView.addLinkElement("IMDB: " + show.getData().getTitle(), R.drawable.icon_imdb, new OnSocialLinkClick(show.getData().getImdb_url(), SocialLinkType.WEB));
            }
        }
        // Lets the group decide whether it has any links to show.
        linkGroupView.checkLinkContainerVisibility();

        // ButtonPanel for Activities
        initActionPanel(inflater, frg);

        //Remind icon
        mLayoutContainer.setVisibility(View.VISIBLE);

        // The toggle depends on the broadcast in the container, not on the broadcast field, so a
        // show without a broadcast hides it.
        notificationBtn = frg.findViewById(R.id.tv_show_notification_button);
        if (dataContainer.getBroadcast() != null) {
            //only available for shows with a broadcast
            notificationBtn.setVisibility(View.VISIBLE);
            // Passes the reminder state stored by doLoadData; initRemindButton also hides the
            // toggle for broadcasts that are not in the future.
            initRemindButton(notificationBtn, isBroadcastReminderSet, isShowInFuture());
        } else {
            notificationBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hands every image of the container to the slider, which is responsible for paging through
     * them.
     */
    protected void fillShowImages(View frg, String[] images){
        ImageSliderContainer iSlider = (ImageSliderContainer) (frg.findViewById(R.id.show_image_container));
        iSlider.setImages(images);
    }


    /**
     * Adds the rating and check-in panel only while the broadcast is running or still to come, as
     * reported by DateHelper. Each call removes the panel it inflated before and inflates a new
     * one. Loading the user's rating and check-in state then runs in the background.
     */
    protected void initActionPanel(LayoutInflater inflater, View frg) {

        if (isShowRunningOrInFuture()) {

            final ViewGroup panelContainer = (ViewGroup) frg.findViewById(R.id.action_panel_container);

            // Removes the earlier panel so that repeated fills leave only one panel in the
            // container.
            if (null != actionPanel) {
                panelContainer.removeView(actionPanel);
            }
            // Inflated without attaching and then added with explicit MATCH_PARENT width and
            // WRAP_CONTENT height parameters.
            actionPanel = inflater.inflate(R.layout.tv_show_details_action_panel, panelContainer, false);

            if (null != actionPanel) {
                panelContainer.addView(actionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //fill rating stuff
                fakeRatingBar = ((ImageView) actionPanel.findViewById(R.id.fakeratingBar));
                TextView ratingText = ((TextView) actionPanel.findViewById(R.id.ratingText));
                // "#.##" prints at most two decimals and drops trailing zeros: 3.456 gives "3.46"
                // and 4.0 gives "4".
                NumberFormat formatter = new DecimalFormat("#.##");

                // The text reads "Community: ", then the formatted average, then the vote count in
                // parentheses.
                ratingText.setText("Community: " + formatter.format(show.getData().getAvg_rating()) + " (" + show.getData().getTotal_ratings() + " Stimmen)");
                // Going through Float.toString keeps the float's short decimal form: 3.7f becomes
                // 3.7, whereas widening it directly would give 3.700000047683716.
                communityRating = Double.valueOf(Float.toString(show.getData().getAvg_rating()));

                iWatchBtn = (Button) actionPanel.findViewById(R.id.action_btn_iwatch);

                // Both init methods need the fresh iWatchBtn, fakeRatingBar and actionPanel
                // references set just above.
                initIWatchButton();
                initRatingBar();
            }
        }
    }

    /**
     * Casts the application to CFMainUserApplication. A logged-in user's stored rating for this
     * show is drawn on the fake bar and preset in the dialog. With no user, or when the request
     * fails, the button is still enabled with a rating of 0.
     */
    private void initRatingBar() {
        //init rating bar
        CFMainUserApplication app = (CFMainUserApplication) getActivity().getApplication();
        //init current rating
        if (app.hasActingUser()) {
            //init rating
            Promise<CFUserAllShowRatingsModel, Exception, Void> ratings_request = app.getActingUser().getModel().getAllShowRatings();
            ratings_request.done(new UIDoneCallback<CFUserAllShowRatingsModel>(getActivity()) {
                @Override
                public void done(CFUserAllShowRatingsModel allRatings) {
                    // Stays 0 when the user has not rated the show, so the dialog opens with no
                    // stars and the community rating stays drawn.
                    int currentRating = 0;
                    if (allRatings.isShowRated(show.getData())) {
                        // Reads the user's rating from the map keyed by show id; isShowRated is
                        // checked first, before the value is unboxed.
                        currentRating = allRatings.getData().getShowIdRatingMap().get(show.getData().getId());
                        updateRatingBar(currentRating);
                    }
                    activateRatingButton(currentRating);
                }
            }).fail(new UIFailCallback<Exception>(getActivity()) {
                @Override
                public void fail(Exception e) {
                    // A failed request still enables the button, so the user can rate even without
                    // their earlier rating.
                    activateRatingButton(0);
                }
            });
        } else {
            activateRatingButton(0);
        }
    }


    /**
     * The listener captures the current rating, so the dialog opens with the user's stars already
     * set.
     */
    private void activateRatingButton(final int currentRating) {
        //activate rating button
        final View ratingBarContainer = actionPanel.findViewById(R.id.ratingbar_container);
        ratingBarContainer.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.SHOW_RATINGS, currentRating));
    }


    /**
     * Shows the check-in button as already used when the logged-in user's checked broadcasts
     * include this broadcast. In every other case, including no user and a failed request, the
     * button is enabled.
     */
    private void initIWatchButton() {
        if (((CFMainUserApplication) mApp).hasActingUser()) {
            Promise<CFUserCheckedBroadcastsModel, Exception, Void> broadcasts_request = ((CFMainUserApplication) mApp).getActingUser().getModel().getCheckedBroadcasts();
            broadcasts_request.done(new UIDoneCallback<CFUserCheckedBroadcastsModel>(getActivity()) {
                @Override
                public void done(CFUserCheckedBroadcastsModel checkedBroadcastsModel) {
                    //check whether the current broadcast has already been checked
                    boolean isChecked = false;
                    // Compares ids as strings with equals and stops at the first match.
                    for (String broadcastId : checkedBroadcastsModel.getData().getBroadcastIds()) {
                        if (broadcastId.equals(dataContainer.getBroadcast().getId())) {
                            isChecked = true;
                            break;
                        }
                    }


                    if (isChecked) {
                        //if the current broadcast has already been checked, deactivate the button
                        deactivateIwatchButton();
                    } else {
                        //otherwise, activate it.
                        activateIwatchButton();
                    }
                }
            }).fail(new UIFailCallback<Exception>(getActivity()) {
                @Override
                public void fail(Exception e) {
                    activateIwatchButton();
                }
            });
        } else {
            //if there is no current acting user, activate the checkin button
            activateIwatchButton();
        }
    }

    /**
     * Draws either the user's rating or the community average by swapping the drawable and setting
     * its level. For example, a user rating of 4 sets level 4, while a community average of 3.7
     * with no user rating sets level round(3.7 * 10) = 37.
     */
    private void updateRatingBar(int userShowRating) {
        if (null != fakeRatingBar) {
            Drawable drawable = fakeRatingBar.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // The old bitmap is recycled before the drawable is replaced just below.
                bitmap.recycle();
            }

            // A rating of 0 means the user has not rated, so the community drawable is used
            // instead.
            if (userShowRating != 0) {
                fakeRatingBar.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
                fakeRatingBar.setImageLevel(userShowRating);
            } else {
                fakeRatingBar.setImageDrawable(getResources().getDrawable(R.drawable.rating_full_community));
                fakeRatingBar.setImageLevel((int) Math.round(communityRating * 10));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the params under "params", so the next onCreate can restore them through
        // CFBundleHelper.
        outState.putBundle("params", fragmentParams);
        super.onSaveInstanceState(outState);

        setUserVisibleHint(true);
    }

    /**
     * Puts the button in the selected, checked-in look and removes its listener, so further taps
     * do nothing.
     */
    public void deactivateIwatchButton() {
        iWatchBtn.setClickable(false);
        iWatchBtn.setSelected(true);
        iWatchBtn.refreshDrawableState();
        iWatchBtn.setOnClickListener(null);
    }


    /**
     * Refreshing the drawable state makes the cleared selection show at once before the check-in
     * listener is added.
     */
    private void activateIwatchButton() {
        iWatchBtn.setClickable(true);
        iWatchBtn.setSelected(false);
        iWatchBtn.refreshDrawableState();

        iWatchBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.IWatch));
    }

    private enum ActionPanelActionTypes {
        IWatch, SHOW_RATINGS
    }

    /**
     * One listener class serves both panel actions. showRating is used only for SHOW_RATINGS; the
     * dialog updates it, so reopening from the same listener shows the last rating chosen. Both
     * actions need a logged-in user and otherwise show a login dialog.
     */
    private class OnActionItemClickListener implements View.OnClickListener {
        private ActionPanelActionTypes mAction;
        private int showRating = 0;

        public OnActionItemClickListener(ActionPanelActionTypes action) {
            mAction = action;
        }

        public OnActionItemClickListener(ActionPanelActionTypes action, int showRating) {
            this(action);
            this.showRating = showRating;
        }

        @Override
        public void onClick(View v) {
            // This cast throws if the application is not a CFMainUserApplication.
            final CFMainUserApplication userApplication = ((CFMainUserApplication) mApp);

            switch (mAction) {
                case IWatch:
                    if (userApplication.hasActingUser()) {
                        final UserPreferencesManager preferencesManager = userApplication.getActingUser().getPreferencesManager();
                        // When the user chose to remember check-in settings, the check-in happens
                        // at once with the stored Twitter preference; otherwise the IWatch dialog
                        // asks.
                        boolean memorize = preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_MEMORIZE_SETTINGS, false);
                        if (memorize) {
                            //get current settings
                            boolean postToFB = false;
                            //get from preferences
                            boolean postToTwitter = preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false);
                            CFBroadcastModel broadcastModel = dataContainer.getBroadcast();

                            // Posting to Facebook is always false here. The button is deactivated
                            // only after the check-in succeeds, and no fail handler is attached,
                            // so after a failure the button stays active.
                            new BroadcastInteractionManager(userApplication.getActingUser()).checkin(broadcastModel, postToTwitter, postToFB).done(new UIDoneCallback<Void>(getActivity()) {
                                @Override
                                public void done(Void aVoid) {
                                    deactivateIwatchButton();
                                }
                            });
                        } else {
                            //show IWatchDialog
                            Bundle args = new Bundle();
                            // The show and broadcast data go to the dialog as parcelables under
                            // "show" and "broadcast".
                            args.putParcelable("show", (Parcelable) show.getData());
                            args.putParcelable("broadcast", dataContainer.getBroadcast().getData());
                            IWatchDialogFragment iWatchDlg = new IWatchDialogFragment();
                            iWatchDlg.setArguments(args);
                            // Setting the target fragment lets the dialog reach this fragment
                            // through getTargetFragment.
                            iWatchDlg.setTargetFragment(TVShowDetailsFragment.this, 0);
                            iWatchDlg.show(getChildFragmentManager(), "iWatch");
                        }
                    } else {
                        // Without a logged-in user, the login dialog explains that checking in
                        // needs an account.
                        final CFIntentHelper cfIntentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
                        CFUIHelper.displayLoginDialog(getActivity(), cfIntentHelper, R.string.loginRequiredCheckinText);
                    }
                    break;
                case SHOW_RATINGS:
                    if (userApplication.hasActingUser()) {
                        // inflate the layout of the AlertDialog
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent because AlertDialog takes the view through
                        // setView.
                        View dialogView = inflater.inflate(R.layout.rating_show_dialog, null, false);
                        assert dialogView != null;
                        RatingBar dialogRatingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
                        // Starts at the rating the listener captured, which is 0 when there is
                        // none.
                        dialogRatingBar.setRating(showRating);
                        dialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
                                CFTrackingHub.logEvent(getActivity(), R.array.sent_show_rating, null);

                                // Every change is rounded and sent at once, without waiting for
                                // the dialog to close; for example, a rating of 3.5 is rounded to
                                // 4.
                                showRating = Math.round(rating);
                                updateRatingBar(showRating);
                                CFShowModel showModel = new CFShowModel(show.getData());
                                ShowInteractionManager interactionManager = new ShowInteractionManager(userApplication.getActingUser());
                                // The rating request's result is not observed, so the fake bar has
                                // already changed even if the request fails.
                                interactionManager.rateShow(showModel, showRating);
                            }
                        });

                        // The positive button's handler is empty; AlertDialog dismisses the dialog
                        // by itself when a button is pressed.
                        AlertDialog ratingDialog =
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getActivity().getResources().getString(R.string.rateShow)).setView(dialogView)
                                        .setPositiveButton(
                                                getString(R.string.generic_close_dialog_label),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }
                                        ).create();

                        // show can throw when the activity's window is no longer valid; the
                        // exception is only printed.
                        try {
                            ratingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CFIntentHelper cfIntentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
                        CFUIHelper.displayLoginDialog(getActivity(), cfIntentHelper, R.string.loginRequiredShowRating);
                    }
                    break;
                // Unreachable with the two enum values, which both break out above.
                default:
                    return;
            }
        }
    }

    /**
     * The share item is added with only a title, so it carries the default item id that
     * onOptionsItemSelected compares against.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //create sharing menu item
        sharingMenuItem = menu.add(R.string.menu_share);
    }

    /**
     * Builds share text that fits within 140 characters by shortening the show title. Any
     * exception while building or sharing is only printed, and the item still counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == sharingMenuItem.getItemId()) {
            try {
                // landing page link of the show
                String shareNewsLink = System.getProperty("line.separator") + SHOW_LANDING_PAGE_URL + show.getData().getId();
                CFBroadcastModel broadcast = dataContainer.getBroadcast();

                // Without a broadcast the broadcast part is empty, which leaves more room for the
                // title.
                String broadcastString = "";
                if (broadcast != null) {
                    // Fills the broadcast template with the formatted start date and the channel
                    // name.
                    broadcastString = String.format(getString(R.string.show_details_broadcast_string), DateHelper.getFormattedStartDate(broadcast.getData().getStarttime(), getActivity()), broadcast.getData().getChannel_name());
                }
                String chooserTitle = getString(R.string.show_details_sharing_chooser);
                String shareSubject = getString(R.string.show_details_sharing_subject);
                String shareBodyWithoutTitle = getString(R.string.show_details_sharing_text);
                String shareTitleWithoutSeparator = "";

                // space left for the title within 140 characters
                int title_length = Math.max(0, 140 - (shareNewsLink.length() + broadcastString.length() + shareBodyWithoutTitle.length()) - 3);

                if (show.getData().getTitle().length() > title_length) {
                    shareTitleWithoutSeparator = show.getData().getTitle().substring(0, title_length) + "...";
                    // The template receives the title and broadcast string as one argument, and
                    // the link is appended after formatting.
                    shareBodyWithoutTitle = String.format(shareBodyWithoutTitle, shareTitleWithoutSeparator + " " + broadcastString) + shareNewsLink;
                } else {
                    shareBodyWithoutTitle = String.format(shareBodyWithoutTitle, show.getData().getTitle() + " " + broadcastString) + shareNewsLink;
                }

                // Hands the text, subject and chooser title to the backend helper, which starts
                // the share.
                CFBackendUtils.sharePlainText(getActivity(), shareBodyWithoutTitle, shareSubject, chooserTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * determines whether the show is still running or is in the future
     */
    private boolean isShowRunningOrInFuture() {
        // Both helpers pass the container's broadcast, which may be null, to DateHelper, which
        // decides the status.
        DateHelper.BroadcastStatus showBroadcastStatus = DateHelper.getShowBroadcastStatus(dataContainer.getBroadcast());
        return (showBroadcastStatus.equals(DateHelper.BroadcastStatus.IN_FUTURE) || showBroadcastStatus.equals(DateHelper.BroadcastStatus.RUNNING));
    }

    /**
     * Decides whether the reminder toggle stays visible and whether its listeners keep it after a
     * change.
     */
    private boolean isShowInFuture() {
        DateHelper.BroadcastStatus showBroadcastStatus = DateHelper.getShowBroadcastStatus(dataContainer.getBroadcast());
        return showBroadcastStatus.equals(DateHelper.BroadcastStatus.IN_FUTURE);
    }


    /**
     * Puts the toggle in one of three states. For a future broadcast with a reminder, it shows the
     * deactivate text and the on icon and cancels when tapped. For a future broadcast without one,
     * it shows the activate text and the off icon and sets one when tapped. For any other
     * broadcast it is hidden.
     */
    public void initRemindButton(View remindButton, boolean isNotificationSet, boolean isShowInFuture) {
        if (isShowInFuture) {
            if (isNotificationSet) {
                ((TextView) (remindButton.findViewById(R.id.tv_show_notification_text))).setText(R.string.remind_deactivate_text);
                ((ImageView) (remindButton.findViewById(R.id.icon_alarm))).setImageResource(R.drawable.icon_alarm_on);
                remindButton.setClickable(true);
                // A new listener replaces the previous one on every call, so the toggle always
                // matches the state just drawn.
                remindButton.setOnClickListener(new CancelingAlarmListener(dataContainer));
            } else {
                ((TextView) (remindButton.findViewById(R.id.tv_show_notification_text))).setText(R.string.remind_activate_text);
                ((ImageView) (remindButton.findViewById(R.id.icon_alarm))).setImageResource(R.drawable.icon_alarm_off);

                remindButton.setClickable(true);
                remindButton.setOnClickListener(new SettingAlarmListener(dataContainer));
            }
        } else {
            // Hidden even when a reminder is set, once the broadcast is no longer in the future.
            remindButton.setVisibility(View.GONE);
        }
    }

    /**
     * This class handles the setting of an alarm
     */
    protected class SettingAlarmListener implements View.OnClickListener {

        /**
         * The listener keeps its own reference to the container it was created with, which can
         * differ from the fragment field after a reload.
         */
        private CFShowBroadcastContainer dataContainer;

        /**
         * constructor
         */
        public SettingAlarmListener(CFShowBroadcastContainer showModel) {
            dataContainer = showModel;
        }

        /**
         * Switches the toggle to the set state at once, before the reminder manager reports back.
         * If setting the reminder fails, the fail callback draws the unset state again.
         */
        @Override
        public void onClick(final View v) {
            // Logs the tracking event before the reminder request starts.
            CFTrackingHub.logEvent(getActivity(), R.array.show_alarm_reminder_on, null);
            reminderManager.setReminder(new BroadcastReminder(dataContainer.getBroadcast()), getActivity())
                    .fail(new UIFailCallback<Exception>(getActivity()) {
                        @Override
                        public void fail(Exception e) {
                            //reset button mechanism
                            initRemindButton(v, false, isShowInFuture());
                        }
                    });
            // Runs right after the request starts, so the button already shows the new state while
            // the request is still pending.
            initRemindButton(v, true, isShowInFuture());
        }
    }

    /**
     * This class handles the removal of an alarm
     */
    protected class CancelingAlarmListener implements View.OnClickListener {

        /**
         * Like SettingAlarmListener, it keeps the container it was created with.
         */
        private CFShowBroadcastContainer dataContainer;

        /**
         * constructor
         */
        public CancelingAlarmListener(CFShowBroadcastContainer dataContainer) {
            this.dataContainer = dataContainer;
        }

        /**
         * Mirrors SettingAlarmListener: the toggle shows the unset state at once, and the set
         * state is drawn again if removal fails.
         */
        @Override
        public void onClick(final View v) {
            CFTrackingHub.logEvent(getActivity(), R.array.show_alarm_reminder_off, null);
            reminderManager.unsetReminder(new BroadcastReminder(dataContainer.getBroadcast()), getActivity()).fail(new UIFailCallback<Exception>() {
                @Override
                public void fail(Exception e) {
                    //reset button mechanism
                    initRemindButton(v, true, isShowInFuture());
                }
            });
            // The optimistic update runs right after the request starts.
            initRemindButton(v, false, isShowInFuture());
        }
    }

    /**
     * Opens a social link through the host activity's web view interface, which onAttach required
     * the activity to implement.
     */
    private class OnSocialLinkClick implements View.OnClickListener {

        /**
         * Either a full address or, for TWITTER, an account name.
         */
        private String arg;
        private SocialLinkType type;


        public OnSocialLinkClick(String url, SocialLinkType type) {
            super();
            this.arg = url;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            final Bundle bundle = new Bundle();
            String webUrl = "";

            switch (type) {
                case WEB:
                    webUrl = arg;
                    break;
                case TWITTER:
                    // Turns the account name into a profile address and sets isDisguised, which
                    // only Twitter links carry.
                    webUrl = "http://www.twitter.com/" + arg;
                    bundle.putBoolean("isDisguised", true);
                    break;
                case FACEBOOK:
                    webUrl = arg;
                    break;
            }
            // An empty address opens nothing, for example an empty WEB argument.
            if (webUrl.length() > 0) {
                bundle.putString("url", webUrl);

                // Every opened link asks the web view to show its controls.
                bundle.putBoolean("showControls", true);

                openWebViewInterface.openWebView(bundle);

            }
        }
    }

    /**
     * Opens the product placement activity for one section, with all of that section's items.
     */
    private class OnProductPlacementClick implements View.OnClickListener {

        private ArrayList<CFPaidContent> products;
        private String section;


        public OnProductPlacementClick(ArrayList<CFPaidContent> products) {
            super();
            this.products = products;
            // The section name is taken from the first item because fillPaidContent groups the
            // items by section; an empty list gives "".
            if (products.size() > 0) {
                section = products.get(0).getSection();
            } else {
                section = "";
            }
        }

        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            // The receiving activity gets the items under "data" and the section name under
            // "section", both inside a "params" extra.
            params.putParcelableArrayList("data", products);
            params.putString("section", section);

            // get the launch intent
            CFIntentHelper cfIntentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
            // Resolved through the application's intent helper, as the trivia activity is.
            Intent productIntent = cfIntentHelper.getIntent(cfIntentHelper.getPRODUCT_PLACEMENT_ACTIVITY(), getActivity());
            productIntent.putExtra("params", params);
            getActivity().startActivity(productIntent);
        }
    }
}
