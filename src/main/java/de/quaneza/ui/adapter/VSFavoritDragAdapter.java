/*
 * Lists favourite publishers with a push-notification switch on each row. Each bind sets the name,
 * logo and category colours, reads the switch state from PushManager and installs a click
 * listener. A click subscribes or unsubscribes through the subscription helper. On success a toast
 * is shown and the parent notifications fragment rechecks its limit info. On failure an error
 * toast is shown, or the fragment is told when the subscription limit is hit, and the switch is
 * set back.
 */
package de.quaneza.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.quaneza.R;
import de.quaneza.backend.push.VSPushSubscriptionHelper;
import de.quaneza.ui.fragments.VSHelper;
import de.quaneza.ui.fragments.VSNotificationsFragment;

import java.util.List;

public class VSFavoritDragAdapter extends ArrayAdapter<CFPublisherModel>
{

	private LayoutInflater mInflater;
	private ImageLoader bitmapLoader;

	private final VSPushSubscriptionHelper subscriptionHelper;
	/**
	 * The fragment is notified after each successful change and when the subscription limit is
	 * reached.
	 */
	private final VSNotificationsFragment parentFragment;

	public VSFavoritDragAdapter(List<CFPublisherModel> objects, VSPushSubscriptionHelper pushSubscriptionHelper, VSNotificationsFragment notificationsFragment, Context c)
	{
		// Resource 0 is passed because getView inflates its own layout.
		super(c, 0);

		this.subscriptionHelper = pushSubscriptionHelper;
		this.parentFragment = notificationsFragment;
		bitmapLoader = ImageLoader.getInstance();
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addAll(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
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
			convertView = mInflater.inflate(R.layout.listitem_favorit_publisher_drag, parent, false);
			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_publisher_title);
			holder.tvVideoDescription = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.ivPublisher = (ImageView) convertView.findViewById(R.id.iv_publisher);
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.bg = convertView.findViewById(R.id.rl_bg);
			holder.swPush = (SwitchCompat) convertView.findViewById(R.id.sw_notification);

			convertView.setTag(holder);
		}

		final CFPublisherModel publisherModel = getItem(position);
		final CFPublisher publisherItem = publisherModel.getData();
		// Bind the data efficiently with the holder.

		if (publisherItem.getName() != null && holder.tvTitle != null)
		{
			holder.tvTitle.setText(publisherItem.getName());
		}

		if (publisherItem.getImage_url() != null && holder.ivPublisher != null)
		{
			bitmapLoader.displayImage(publisherItem.getImage_url(), holder.ivPublisher);
		}
		else if (holder.ivPublisher != null)
		{
			bitmapLoader.cancelDisplayTask(holder.ivPublisher);
			holder.ivPublisher.setImageDrawable(null);
		}

		if (publisherItem.getCategory() != null)
		{
			int color = VSHelper.getCategoryColor(publisherItem, getContext());
			holder.bg.setBackgroundColor(color);

			holder.tvTitle.setTextColor(color);
		}
		else
		{
			holder.bg.setBackgroundColor(getContext().getResources().getColor(R.color.category_default));
			holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.main_text_color));
		}

		// Setting the state here doesn't reach the listener below, which reacts to clicks, not to
		// checked changes.
		holder.swPush.setChecked(PushManager.getInstance().hasSubscription(publisherItem));
		holder.swPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// By the time of the click the switch has already toggled, so isChecked is the
				// state the user asked for.
				boolean val = ((CompoundButton)view).isChecked();
				if (val) {
					subscriptionHelper
							.subscribe(publisherModel)
							.done(new UIDoneCallback<Void>((Activity) getContext()) {
								@Override
								public void done(Void aVoid) {
									Toast.makeText(getContext(), getContext().getString(R.string.push_subscription_enabled), Toast.LENGTH_SHORT).show();
									parentFragment.checkShowPushLimitInfo();
								}
							})
							.fail(new UIFailCallback<Exception>((Activity) getContext()) {
								@Override
								public void fail(Exception result) {
									// A limit error goes to the fragment instead of a toast; every
									// failure still unchecks the switch.
									if (result instanceof VSPushSubscriptionHelper.SubscriptionLimitExceededException) {
										parentFragment.onSubscriptionLimitReached();
									}
									else {
										Toast.makeText(getContext(), getContext().getString(R.string.error_publisher_subscription), Toast.LENGTH_SHORT).show();
									}
									// Revert the switch since subscribing failed.
									((CompoundButton)view).setChecked(false);
								}
							});
				}
				else {
					subscriptionHelper
							.unsubscribe(publisherModel)
							.done(new UIDoneCallback<Void>((Activity) getContext()) {
								@Override
								public void done(Void aVoid) {
									Toast.makeText(getContext(), getContext().getString(R.string.push_subscription_disabled), Toast.LENGTH_SHORT).show();
									parentFragment.checkShowPushLimitInfo();
								}
							})
							.fail(new UIFailCallback<Exception>((Activity) getContext()) {
								@Override
								public void fail(Exception result) {
									Toast.makeText(getContext(), getContext().getString(R.string.error_publisher_unsubscription), Toast.LENGTH_SHORT).show();
									// Revert the switch since unsubscribing failed.
									((CompoundButton)view).setChecked(true);
								}
							});
				}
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
		TextView tvVideoDescription;
		ImageView ivPublisher;
		ImageView ivVideo;
		View bg;
		SwitchCompat swPush;
	}

}
