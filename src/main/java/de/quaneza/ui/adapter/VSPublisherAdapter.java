/*
 * Shows a list of publishers sorted by their default position and filtered by a name query. Each
 * row shows name, category, description, logo, a favorite toggle and a slider of the publisher's
 * video thumbnails. The publisher list passed in is kept separately from the adapter's visible
 * items, so every query filters the full list and sorts the result again. Thumbnails are fetched
 * through the cache controller's promise and reduced to (video id, first image URL) pairs. Those
 * pairs are kept in a concurrent map and shown in the row, whose holder remembers its bound
 * publisher id so a late result for a recycled row is dropped. Tapping the favorite toggle updates
 * preferences and push subscriptions together, while tapping a row or a thumbnail starts an
 * activity.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFVideoPublisher;
import de.cyreno.android.libs.clientbackend.util.KeyValuePair;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.listadapter.ScalingImageListAdapter;
import de.cyreno.android.libs.common_ui.ui.views.ImageSliderContainer;
import de.quaneza.R;
import de.quaneza.VSAppIntentHelper;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.backend.push.VSPushSubscriptionHelper;
import de.quaneza.ui.fragments.VSHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdeferred.DoneCallback;

public class VSPublisherAdapter extends ArrayAdapter<CFPublisherModel> {
    private final VSPushSubscriptionHelper subscriptionHelper;
    private CFMainUserApplication mApp;
    private ImageLoader bitmapLoader;
    private LayoutInflater mInflater;
    /**
     * The unfiltered publisher list passed to the constructor; the adapter's own items are a
     * filtered, sorted copy of it, and only this list is read when a query is applied.
     */
    private List<CFPublisherModel> allPublishers;
    private VSPreferencesManager userPreferencesManager;
    /**
     * Maps a publisher id to its (video id, first image URL) pairs. It is written from the fetch
     * callback and read while binding rows, hence the concurrent map; entries are only ever added,
     * never removed.
     */
    private final ConcurrentMap<String, List<KeyValuePair<String, String>>> publisherVideoCache;

    public VSPublisherAdapter(
            final List<CFPublisherModel> publishers,
            final VSPushSubscriptionHelper subscriptionHelper,
            final Context context)
    {
        super(context, 0);
        this.subscriptionHelper = subscriptionHelper;
        mApp = (CFMainUserApplication) CFApplication.getAppContext();
        bitmapLoader = ImageLoader.getInstance();
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        userPreferencesManager = new VSPreferencesManager(context);
        this.allPublishers = publishers;

        addAndSort(this.allPublishers);
        publisherVideoCache = new ConcurrentHashMap<String, List<KeyValuePair<String, String>>>();
    }

    /**
     * Replaces the adapter's items with the given publishers, ordered ascending by default
     * position.
     */
    private void addAndSort(final List<CFPublisherModel> publishers) {
        // Notifications are off so that clear, addAll and sort do not each trigger a list refresh;
        // the flag is switched back on at the end.
        setNotifyOnChange(false);
        clear();
        addAll(new ArrayList<CFPublisherModel>(publishers));
        sort(new Comparator<CFPublisherModel>() {
            @Override
            public int compare(final CFPublisherModel lhs, final CFPublisherModel rhs) {
                final int left = lhs.getData().getDefault_position();
                final int right = rhs.getData().getDefault_position();
                // Explicit comparison instead of subtraction, so extreme positions cannot
                // overflow; positions 3 and 1 give 1 for (3, 1), putting the second publisher
                // first.
                return left < right ? -1 : left > right ? 1 : 0;
            }
        });
        setNotifyOnChange(true);
    }

    /**
     * Case-insensitive substring match on the name, so "star" matches "QuaneZa". An empty text
     * restores all publishers. The text must not be null.
     */
    public void setQueryText(final String text) {
        // Filtering always starts from allPublishers, so shortening the query widens the result
        // again. Both sides are lower-cased, so "ANE" matches "QuaneZa" through "ane". Every
        // publisher name must be non-null here, because it is dereferenced without a check.
        if (text.length() == 0) {
            addAndSort(allPublishers);
        } else {
            List<CFPublisherModel> publishers = new ArrayList<CFPublisherModel>();
            for (CFPublisherModel model : allPublishers) {
                if (model.getData().getName().toLowerCase().contains(text.toLowerCase())) {
                    publishers.add(model);
                }
            }

            addAndSort(publishers);
        }
    }

    @Override
    public View getView(final int i, final View view, final ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        View convertView = view;

        // reuse views
        if (convertView != null) {
            // get view holder back
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row is inflated and its child views looked up only when no recycled view is offered;
        // the holder stored in the tag spares later bindings the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_publisher,
                    viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_publisher_title);
            viewHolder.tvCategory = (TextView) convertView
                    .findViewById(R.id.tv_category);
            viewHolder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);
            viewHolder.ivPublisher = (ImageView) convertView
                    .findViewById(R.id.iv_publisher);
            viewHolder.bg = convertView.findViewById(R.id.rl_bg);
            viewHolder.viewVideoSwitcher = (ViewSwitcher) convertView
                    .findViewById(R.id.viewVideoSwitcher);
            viewHolder.imageSliderContainer = (ImageSliderContainer) convertView
                    .findViewById(R.id.video_scroller);
            viewHolder.btnFavorit = (Button) convertView
                    .findViewById(R.id.btn_favorit);
            viewHolder.ivFavorit = (ImageView) convertView
                    .findViewById(R.id.iv_favorit);


            // set holder
            convertView.setTag(viewHolder);
        }

        final CFPublisherModel publisherModel = getItem(i);
        final CFPublisher publisherItem = publisherModel.getData();

        if (publisherItem.getName() != null
                && viewHolder.tvTitle != null) {
            viewHolder.tvTitle.setText(publisherItem.getName());
        }

        if (publisherItem.getCategory() != null
                && viewHolder.tvCategory != null) {
            // The category label comes from VSHelper as a string and is set directly as text.
            String stringRes = VSHelper.getCategoryResId(publisherItem, getContext());
            viewHolder.tvCategory.setText(stringRes);
        }

        if (publisherItem.getDescription() != null
                && viewHolder.tvDescription != null) {
            viewHolder.tvDescription.setText(publisherItem.getDescription());
        }


        if (publisherItem.getImage_url() != null &&
                viewHolder.ivPublisher != null) {
            bitmapLoader.displayImage(publisherItem.getImage_url(),
                    viewHolder.ivPublisher);
        } else if (viewHolder.ivPublisher != null) {
            // Cancelling stops a pending load started for this recycled ImageView under an earlier
            // publisher from landing after the row is rebound.
            bitmapLoader.cancelDisplayTask(viewHolder.ivPublisher);
            viewHolder.ivPublisher.setImageDrawable(null);
        }

        final ViewHolder publisherView = viewHolder;
        final String publisherId = publisherItem.getId();
        // The holder records which publisher it currently shows; the async thumbnail callback
        // compares against this to tell whether the row was recycled meanwhile.
        viewHolder.publisherId = publisherId;

        // Child 0 of the switcher is shown until thumbnails are ready, and displayVideoImages
        // flips to child 1; a recycled row must be reset first or it would show the previous
        // publisher's slider.
        if (publisherView.viewVideoSwitcher.getDisplayedChild() == 1) {
            publisherView.viewVideoSwitcher.showPrevious();
        }
        // A cached publisher is shown at once; otherwise a fetch starts. If the row is rebound
        // before the first fetch completes, another fetch starts and the later put overwrites the
        // earlier one.
        if (publisherVideoCache.containsKey(publisherId)) {
            displayVideoImages(publisherView,
                    publisherVideoCache.get(publisherId));
        } else {
            CacheController.getInstance().get(CFVideoPublisher.class, publisherId)
                    .done(new DoneCallback<CFVideoPublisher>() {
                        @Override
                        public void onDone(CFVideoPublisher videoPublisher) {
                            final List<KeyValuePair<String, String>> videoImages =
                                    new ArrayList<KeyValuePair<String, String>>();
                            // One pair is added per video, even without an image, so slider
                            // position n always maps to the n-th video id used when a thumbnail is
                            // clicked.
                            for (CFVideoModel videoModel : videoPublisher.getVideos()) {
                                String image = "";
                                try {
                                    // A null or empty image array throws here and leaves the empty
                                    // string, keeping that video's slot in the list.
                                    image = videoModel.getData().getImages()[0];
                                } catch (Exception e) {
                                }
                                videoImages.add(new KeyValuePair<String, String>(
                                        videoModel.getData().getId(), image));
                            }
                            publisherVideoCache.put(videoPublisher.getId(), videoImages);
                            // Posting to the main looper keeps the view changes on the UI thread,
                            // whatever thread runs onDone.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the holder now shows a different publisher, nothing is
                                    // drawn, but the result stays cached for that publisher's next
                                    // binding.
                                    if (publisherId.equals(publisherView.publisherId)) {
                                        displayVideoImages(publisherView,
                                                publisherVideoCache.get(publisherId));
                                    }
                                }
                            });
                        }
                    });
        }

        if (publisherItem.getCategory() != null) {
            int c = VSHelper.getCategoryColor(publisherItem, getContext());
            viewHolder.tvDescription.setBackgroundColor(c);
            viewHolder.bg.setBackgroundColor(c);
            viewHolder.tvTitle.setTextColor(c);
            viewHolder.tvCategory.setTextColor(c);
        }

        setViewFavoritValues(publisherView, publisherId);
        // The listener is set again on every bind so it captures this row's publisher, not one
        // that a recycled view showed before.
        viewHolder.btnFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPreferencesManager
                        .isPublisherFavorit(publisherId)) {
                    userPreferencesManager
                            .unsetPublisherFavorit(publisherId);

                    // disable push notifications for this user
                    subscriptionHelper.unsubscribe(publisherModel);
                } else {
                    userPreferencesManager
                            .setPublisherFavorit(publisherId);
                    // Alongside the favorite, the publisher's current total video count is stored.
                    userPreferencesManager.saveVideoCount(publisherId, publisherItem.getTotal_videos());

                    // enable push notifications for this user
                    subscriptionHelper.subscribe(publisherModel);
                }
                // The icon is refreshed from preferences after the toggle, so it always reflects
                // the stored state.
                setViewFavoritValues(publisherView, publisherId);
            }
        });

        // A row tap opens the publisher activity with the whole publisher model added to the
        // intent as a parameter bundle.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VSAppIntentHelper helper = (VSAppIntentHelper) mApp.getIntentHelper();
                final Intent showIntent = helper.getIntent(helper.getVS_PUBLISHER_ACTIVITY(), getContext());
                CFBundleHelper.addParamBundleToIntent(showIntent, publisherModel);
                getContext().startActivity(showIntent);
            }
        });

        return convertView;
    }

    /**
     * Flips the switcher to child 1 and fills the slider. The URL array and the pair list share
     * one order, so index `which` in VideoImageAdapter resolves to the matching video id; a new
     * VideoImageAdapter is made on each call.
     */
    private void displayVideoImages(final ViewHolder publisherView,
                                    final List<KeyValuePair<String, String>> videoImages) {
        if (publisherView.viewVideoSwitcher.getDisplayedChild() == 0) {
            publisherView.viewVideoSwitcher.showNext();
        }
        List<String> imageURIs = new ArrayList<String>();
        for (KeyValuePair<String, String> videoImage : videoImages) {
            imageURIs.add(videoImage.getValue());
        }
        publisherView.imageSliderContainer
                .setImages(
                        imageURIs.toArray(new String[imageURIs.size()]),
                        new VideoImageAdapter(getContext(), videoImages));
    }

    /**
     * Sets the favorite icon to the enabled or disabled drawable, depending on the stored
     * preference for this publisher.
     */
    private void setViewFavoritValues(final ViewHolder vh,
            final String publisherId) {
        if (userPreferencesManager.isPublisherFavorit(publisherId)) {
            vh.ivFavorit.setImageResource(R.drawable.favorit_enabled);
        } else {
            vh.ivFavorit.setImageResource(R.drawable.favorit_disabled);
        }
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvCategory;
        TextView tvDescription;
        ImageView ivPublisher;
        Button btnFavorit;
        ImageView ivFavorit;
        View bg;
        ViewSwitcher viewVideoSwitcher;
        ImageSliderContainer imageSliderContainer;
        /**
         * Id of the publisher last bound to this row, used as the recycle guard for async
         * thumbnail results.
         */
        String publisherId;
    }

    /**
     * Slider adapter for one publisher's thumbnails; it keeps the pair list so clicks can be
     * turned back into video ids.
     */
    private class VideoImageAdapter extends ImageSliderContainer.ContainerAdapter {
        private final List<KeyValuePair<String, String>> videoImages;

        /**
         * Built lazily on first use and then shared by every item of the list adapters this
         * instance creates.
         */
        private DisplayImageOptions displayOptions;

        public VideoImageAdapter(final Context context,
                                 final List<KeyValuePair<String, String>> videoImages) {
            super(context);
            this.videoImages = videoImages;
        }

        @Override
        public void onImageClick(final View view, final int which) {
            super.onImageClick(view, which);

            final VSAppIntentHelper helper = (VSAppIntentHelper) mApp.getIntentHelper();
            final Intent showIntent = helper.getIntent(helper.getVS_VIDEO_ACTIVITY(), getContext());

            final Bundle params = new Bundle();
            // `which` indexes the same list the thumbnail URLs were built from; the video activity
            // receives the id inside a Bundle under "params" rather than a full model.
            params.putString("video_id", videoImages.get(which).getKey());
            showIntent.putExtra("params", params);

            getContext().startActivity(showIntent);
        }

        @Override
        protected ArrayAdapter<String> getImageListAdapter() {
            return new ScalingImageListAdapter(getContext(), this) {
                @Override
                protected int getLayoutId() {
                    return R.layout.publisher_video_slider_item;
                }

                @Override
                protected DisplayImageOptions getImageDisplayOptions() {
                    if (displayOptions == null) {
                        // Images are cached in memory and on disk and decoded as RGB_565 with
                        // power-of-two subsampling to reduce memory. The view is reset before
                        // loading, and a loading and a failure drawable are set. The fade-in lasts
                        // 250 ms and runs only for images coming from the network, not from the
                        // disk or memory cache.
                        displayOptions = new DisplayImageOptions.Builder()
                                .cacheOnDisk(true).cacheInMemory(true)
                                .resetViewBeforeLoading(true)
                                .showImageOnLoading(R.drawable.image_loading)
                                .showImageOnFail(R.drawable.empty)
                                .displayer(new FadeInBitmapDisplayer(
                                        250, true, false, false))
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
                    }
                    return displayOptions;
                }
            };
        }

        /**
         * Layout ids handed to ImageSliderContainer for its multi, single and empty slider cases.
         */
        @Override
        protected int getMultiLayout() {
            return R.layout.publisher_video_slider_multi;
        }

        @Override
        protected int getSingleLayout() {
            return R.layout.publisher_video_slider_single;
        }

        @Override
        protected int getEmptyLayout() {
            return R.layout.publisher_video_slider_empty;
        }
    }
}
