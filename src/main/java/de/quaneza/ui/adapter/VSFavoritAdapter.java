/*
 * Lists favourite publishers. Each row shows the name, logo, category colours, a new-video badge
 * and the publisher's first video. Rows are recycled through a ViewHolder. On each bind the video
 * part is cleared, then filled by an asynchronous cache lookup whose result is posted to the main
 * thread and dropped if the holder has since been bound to another publisher id. Tapping a row
 * opens the publisher screen with the model attached to the intent.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFVideoPublisher;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.quaneza.R;
import de.quaneza.VSAppIntentHelper;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.ui.fragments.VSHelper;

import java.util.List;

import org.jdeferred.DoneCallback;

public class VSFavoritAdapter extends ArrayAdapter<CFPublisherModel>
{
	private LayoutInflater mInflater;
	private ImageLoader bitmapLoader;
	private CFMainUserApplication mApp;
	/**
	 * Holds the stored per-publisher video count that the badge is computed from.
	 */
	private VSPreferencesManager userPreferencesManager;

	public VSFavoritAdapter(List<CFPublisherModel> objects, Context c)
	{
		// Resource 0 is passed because getView inflates its own layout.
		super(c, 0);
		// The cast requires the application object to be a CFMainUserApplication; it supplies the
		// intent helper used on click.
		mApp = (CFMainUserApplication)CFApplication.getAppContext();
		bitmapLoader = ImageLoader.getInstance();
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userPreferencesManager = new VSPreferencesManager(c);

		// The items are added to the adapter's own list, so later changes to the passed list are
		// not seen.
		addAll(objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder = null;

		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the view supplied by
		// ListView is null.
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.listitem_favorit_publisher, parent, false);
			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_publisher_title);
			holder.tvVideoDescription = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.ivPublisher = (ImageView) convertView.findViewById(R.id.iv_publisher);
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.bg = convertView.findViewById(R.id.rl_bg);
			holder.bgVideo = convertView.findViewById(R.id.rl_video_bg);
			holder.viewVideoSwitcher = (ViewSwitcher) convertView.findViewById(R.id.viewVideoSwitcher);
			holder.tvNew = (TextView) convertView.findViewById(R.id.tv_new);
			holder.viewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.viewSwitcher);

			convertView.setTag(holder);
		}

		final CFPublisherModel publisherModel = getItem(position);
		final CFPublisher publisherItem = publisherModel.getData();
		// Bind the data efficiently with the holder.

		if (publisherItem.getName() != null && holder.tvTitle != null)
		{
			holder.tvTitle.setText(publisherItem.getName());
		}

		// Makes sure the second child of the top switcher is shown on every bind, for new and
		// recycled rows alike.
		if (holder.viewSwitcher.getDisplayedChild() == 0){
			holder.viewSwitcher.showNext();
		}

		if (publisherItem.getImage_url() != null && holder.ivPublisher != null)
		{
			bitmapLoader.displayImage(publisherItem.getImage_url(), holder.ivPublisher);
		}
		else if (holder.ivPublisher != null)
		{
			// Cancels any pending load so a recycled row doesn't later receive the previous
			// publisher's logo.
			bitmapLoader.cancelDisplayTask(holder.ivPublisher);
			holder.ivPublisher.setImageDrawable(null);
		}

		final String publisherId = publisherItem.getId();

		// Tags the holder with the id being bound; the async callback compares against it to
		// detect recycling.
		holder.publisherId = publisherId;

		int newCount = userPreferencesManager.getVideoCount(publisherId);
		// The badge shows total videos minus the stored count. For example, 12 total and a stored
		// count of 10 show " 2 ". The badge is hidden when the stored count is 0 or the difference
		// is 0.
		if (newCount != 0 && publisherItem.getTotal_videos()-newCount != 0)
		{
			holder.tvNew.setVisibility(View.VISIBLE);
			holder.tvNew.setText(
					" " + (publisherItem.getTotal_videos()-newCount) + " ");
		}
		else
		{
			holder.tvNew.setVisibility(View.INVISIBLE);
		}
		// A final alias so the anonymous callbacks can reach this holder.
		final ViewHolder publisherView = holder;

		// Resets the video switcher to its first child until the cached publisher arrives. The
		// callback then flips it to the second child, which keeps no video of another publisher.
		if (publisherView.viewVideoSwitcher.getDisplayedChild() == 1)
		{
			publisherView.viewVideoSwitcher.showPrevious();
		}
		publisherView.tvVideoDescription.setText(null);
		bitmapLoader.cancelDisplayTask(publisherView.ivVideo);
		publisherView.ivVideo.setImageDrawable(null);

		// The cache result is posted to the main looper before any view is touched.
		CacheController.getInstance().get(CFVideoPublisher.class, publisherId)
			.done(new DoneCallback<CFVideoPublisher>()
			{
				@Override
				public void onDone(final CFVideoPublisher videoPublisher)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Skip if the row has been recycled for another publisher meanwhile.
							if (publisherId.equals(publisherView.publisherId))
							{
								if (publisherView.viewVideoSwitcher.getDisplayedChild() == 0)
								{
									publisherView.viewVideoSwitcher.showNext();
								}
								// Only the first video is shown, and only when it has at least one
								// image; otherwise the cleared title and image stay empty.
								if (videoPublisher.getVideos().size() > 0)
								{
									CFVideoModel video = videoPublisher.getVideos().get(0);
									if (video != null && video.getData().getImages().length > 0)
									{
										publisherView.tvVideoDescription.setText(video.getData().getTitle());
										bitmapLoader.displayImage(video.getData().getImages()[0], publisherView.ivVideo);
									}
								}
							}
						}
					});
				}
			});


		if (publisherItem.getCategory() != null)
		{
			int color = VSHelper.getCategoryColor(publisherItem, getContext());
			holder.bg.setBackgroundColor(color);
			holder.bgVideo.setBackgroundColor(color);
			holder.tvTitle.setTextColor(color);
		}

		// A new listener is set on every bind so a click uses this row's current model.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VSAppIntentHelper intentHelper = (VSAppIntentHelper)mApp.getIntentHelper();
				// The publisher screen's intent comes from the app's intent helper, and the model
				// is attached to it as the parameter bundle.
				Intent intent = intentHelper.getIntent(intentHelper.getVS_PUBLISHER_ACTIVITY(), getContext());

				CFBundleHelper.addParamBundleToIntent(intent, publisherModel);
				getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * The child views in each row.
	 */
	private static class ViewHolder
	{
		TextView tvTitle;
		TextView tvNew;
		TextView tvVideoDescription;
		ImageView ivPublisher;
		ImageView ivVideo;
		View bg;
		View bgVideo;
		ViewSwitcher viewSwitcher;
		ViewSwitcher viewVideoSwitcher;
		/**
		 * Id of the publisher last bound to this row.
		 */
		String publisherId;
	}

}
