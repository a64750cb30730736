/*
 * Collapsible EPG control header. Tapping the current-time label, or the calendar button where the
 * layout has one, toggles a footer that holds the now and prime time buttons and a day picker. It
 * listens for EPG time changes through EpgBroadcastManager. On each change it updates the time and
 * day-of-month labels and flashes the time label to the app color, then schedules a return to the
 * original color after a short delay. Detaching from the window destroys the animation and shuts
 * down the scheduler used for that delay.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.animation.ColorAnimationSpring;
import de.cyreno.android.libs.common_ui.ui.ui.ExpandCollapseAnimation;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EpgControlView extends FrameLayout {

    /**
     * How long the label keeps the flash color after a time change; another change within this
     * span restarts the delay.
     */
    private static final long FLASH_VISIBLE_TIME = 500; // in ms
    /**
     * Registration key for the time receiver in EpgBroadcastManager; every instance of this view
     * uses the same key.
     */
    private static final String EVENT_KEY = "EpgControlPopupView.TimeChangeEvent";

    /**
     * Only toggle changes this flag, so isShowing reports the last toggle and not a direct show or
     * dismiss call.
     */
    private boolean isExpand;

    private Context mContext;
    private TextView mCurrentTimeLabel;
    private TextView tvCalendar;

    private View epgButtonNow;
    private View epgButton_2015;
    private View epgButton_2230;
    private ImageView epgActionIcon;
    private View epgControlsFooter;

    /**
     * flashAnimation is set to null on detach so a pending reset finds nothing to run; the future
     * lets a new flash cancel the previous reset.
     */
    private ColorAnimationSpring flashAnimation;
    private ScheduledExecutorService flashAnimationResetService;
    private ScheduledFuture flashAnimationResetFuture;

    public EpgControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EpgControlView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        isExpand = false;

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.epg_controls, this, true);

        setFocusable(false);
        setBackgroundResource(android.R.color.transparent);
        createView(v);
    }

    protected void createView(View view) {
        // Receivers under EVENT_KEY are unregistered before this instance registers its own, which
        // matters because every control view shares that key.
        EpgBroadcastManager.getInstance(mContext).unregisterReceivers(EVENT_KEY);
        EpgBroadcastManager.getInstance(mContext).registerTimeUpdateReceiver(EVENT_KEY,
                new MyTimeChangeBroadcastReceiver());

        mCurrentTimeLabel = (TextView) view.findViewById(R.id.epg_controls_currentTime);
        mCurrentTimeLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        View epgBtnCalendar = view.findViewById(R.id.llBtnCalendar);
        // The calendar button is optional in the layout, hence the null check; tvCalendar and
        // epgActionIcon are guarded the same way where they are used.
        if (null != epgBtnCalendar) {
            epgBtnCalendar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        epgButtonNow = view.findViewById(R.id.epg_now_button);
        epgButton_2015 = view.findViewById(R.id.epg_prime_time);
        epgButton_2230 = view.findViewById(R.id.epg_prime_time_2);

        final EpgDayPickerView dayPickerList = (EpgDayPickerView) view
                .findViewById(R.id.dayPicker);
        // The day picker is built around the current clock time, so its day items are placed
        // relative to today's date.
        dayPickerList.initializeEpgDayPicker(System.currentTimeMillis());

        epgControlsFooter = view.findViewById(R.id.epg_controls_footer);
        epgActionIcon = (ImageView) view.findViewById(R.id.imageView2);
        tvCalendar = (TextView) view.findViewById(R.id.tvCalendar);

        // setup flash animation
        final int initialFlashColor;
        // The flash starts from the label's own background color when that is a plain
        // ColorDrawable, otherwise from transparent, and springs toward app_color; the listener
        // paints each intermediate color onto the label.
        final Drawable currentBackground = mCurrentTimeLabel.getBackground();
        if (null != currentBackground && currentBackground instanceof ColorDrawable) {
            initialFlashColor = ((ColorDrawable) currentBackground).getColor();
        } else {
            initialFlashColor = getResources().getColor(android.R.color.transparent);
        }
        final int targetFlashColor = getResources().getColor(R.color.app_color);
        flashAnimation = new ColorAnimationSpring(initialFlashColor, targetFlashColor);
        flashAnimation.setOnColorUpdatedListener(new ColorAnimationSpring.OnColorUpdatedListener() {

            @Override
            public void onColorUpdated(int newColor) {
                mCurrentTimeLabel.setBackgroundColor(newColor);
            }
        });

        // A single-thread scheduler runs the delayed color reset off the UI thread.
        flashAnimationResetService = Executors.newSingleThreadScheduledExecutor();
    }

    public View getEpgButtonNow() {
        return epgButtonNow;
    }

    public View getEpgButton_2015() {
        return epgButton_2015;
    }

    public View getEpgButton_2230() {
        return epgButton_2230;
    }

    public boolean isShowing() {
        return isExpand;
    }

    /**
     * Expands the footer and swaps the action icon; if the layout has no footer, nothing happens.
     */
    public void show() {
        if (null != epgControlsFooter) {
            ExpandCollapseAnimation.expand(epgControlsFooter);

            if (null != epgActionIcon) {
                epgActionIcon.setImageResource(R.drawable.icon_maximized);
            }
        }

    }

    public void dismiss() {
        if (null != epgControlsFooter) {
            ExpandCollapseAnimation.collapse(epgControlsFooter);

            if (null != epgActionIcon) {
                epgActionIcon.setImageResource(R.drawable.icon_minimized);
            }
        }
    }

    /**
     * isExpand is flipped first and show or dismiss then runs for the new value, so the first call
     * expands.
     */
    public void toggle() {
        isExpand = !isExpand;

        if (isExpand) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * The animation is destroyed and set to null before the scheduler is shut down, so a reset
     * task that reads the field afterwards sees null and skips.
     */
    @Override
    protected void onDetachedFromWindow() {
        // cleanup flash animation
        if (null != flashAnimation) {
            flashAnimation.destroy();
        }
        flashAnimation = null;
        flashAnimationResetService.shutdownNow();
        flashAnimationResetFuture = null;

        super.onDetachedFromWindow();
    }

    /**
     * Called by EpgBroadcastManager when the EPG time changes; newTime is in epoch milliseconds,
     * since it is wrapped in a Date.
     */
    private class MyTimeChangeBroadcastReceiver extends EpgBroadcastManager.TimeChangedBroadcastReceiver {

        @Override
        protected void onTimeChanged(long newTime) {
            mCurrentTimeLabel.setText(DateHelper.getFormattedStartDate(new Date(newTime), mContext));

            if (null != tvCalendar) {
                // Shows the two-digit day of the month, so a time on the 7th gives "07".
                tvCalendar.setText(DateHelper.getFormatedDateString(new Date(newTime),
                        new SimpleDateFormat("dd", Locale.ENGLISH)));
            }

            // run flash animation
            if (null != flashAnimation) {
                // toEnd drives the label toward app_color. Any pending reset is cancelled without
                // interrupting one already running, and a new one is scheduled FLASH_VISIBLE_TIME
                // later. For example, changes at 0 ms and 300 ms leave a single reset, at 800 ms.
                flashAnimation.toEnd();

                if (null != flashAnimationResetFuture) {
                    flashAnimationResetFuture.cancel(false);
                }
                flashAnimationResetFuture = flashAnimationResetService.schedule(new Runnable() {

                    @Override
                    public void run() {
                        // This runs on the scheduler thread; the field is read once into a local
                        // so the null check and the toStart call use the same object.
                        final ColorAnimationSpring animation = flashAnimation;
                        if (null != animation) {
                            animation.toStart();
                        }
                    }
                }, FLASH_VISIBLE_TIME, TimeUnit.MILLISECONDS);
            }
        }

    }

}
