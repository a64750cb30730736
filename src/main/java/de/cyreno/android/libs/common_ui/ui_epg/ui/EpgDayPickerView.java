/*
 * Horizontal strip of day buttons around a base time, used to move the EPG to another day.
 * initializeEpgDayPicker stores the base time and builds one DayPickerItem for each day offset
 * within bounds taken from resources. Each item listens for EPG time changes and colors itself as
 * selected, today or normal. Tapping an item asks EpgBroadcastManager to change the time. Items
 * more than seven days out instead open a purchase dialog, unless the feature matrix enables them;
 * the matrix arrives over FeatureMatrixManager's event bus while the view is attached.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgDayPickerView extends HorizontalScrollView {

    /**
     * Every DayPickerItem registers its time receiver under this key; setupView unregisters it
     * before rebuilding the items.
     */
    private static final String EPG_EVENT_KEY = "EpgDayPickerView";

    private long mCurrentTime;
    private LinearLayout mParentView;
    private final SimpleDateFormat dateShortDayFormat;
    private AlertDialog dialog;

    /**
     * Written by onEvent from the event bus and read in the click handler, hence volatile; it
     * stays false until a feature matrix update arrives.
     */
    private volatile boolean proOneEnabled = false;

    public EpgDayPickerView(Context context) {
        super(context);

        this.dateShortDayFormat = new SimpleDateFormat("EEE", Locale.GERMAN);
        init();
    }

    public EpgDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dateShortDayFormat = new SimpleDateFormat("EEE", Locale.GERMAN);
        init();
    }

    public EpgDayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.dateShortDayFormat = new SimpleDateFormat("EEE", Locale.GERMAN);
        init();
    }

    public void init() {
        this.mParentView = new LinearLayout(getContext());
        this.mParentView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mParentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The dialog is built once per view and shown only when a restricted day is tapped.
        this.dialog = createPurAlertDialog();
    }

    /**
     * The positive button expects the view's context to be an Activity whose application is a
     * CFMainApplication. It starts the IAP activity through the app's intent helper and reorders
     * an existing instance to the front.
     */
    private AlertDialog createPurAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.pur_feature)
                .setPositiveButton(R.string.pur_feature_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // >> Start IAP Activity
                        Activity activity = (Activity) EpgDayPickerView.this.getContext();
                        CFMainApplication mApp = (CFMainApplication) activity.getApplication();
                        Intent intent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getIAP_ACTIVITY(), activity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                })
                        // user cancelled the dialog
                .setNegativeButton(R.string.lbl_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void setupView() {
        // Each item registered a receiver under EPG_EVENT_KEY in its init, so unregistering before
        // the views are removed keeps old items from reacting to time changes.
        EpgBroadcastManager.getInstance(getContext()).unregisterReceivers(EPG_EVENT_KEY);

        mParentView.removeAllViews();

        final Calendar cal = Calendar.getInstance();
        boolean todayFound = false;
        DayPickerItem aDayPickerItem;
        final Resources res = getContext().getResources();
        int daysToPast = res.getInteger(R.integer.epg_daypicker_days_to_past);
        int daysToFuture= res.getInteger(R.integer.epg_daypicker_days_to_future);
        // Offsets run from -daysToPast up to daysToFuture - 1; with values 2 and 3 the items get
        // offsets -2, -1, 0, 1 and 2. Each offset is stored as the item's day index.
        for (int i = 0 - daysToPast; i < daysToFuture; i++) {

            // The calendar is reset to the base time on every pass because add is relative;
            // without the reset the offsets would accumulate.
            cal.setTimeInMillis(mCurrentTime);
            cal.add(Calendar.DAY_OF_YEAR, i);

            aDayPickerItem = new DayPickerItem(getContext());
            aDayPickerItem.setDayIndex(i);
            aDayPickerItem.setDate(new Date(cal.getTimeInMillis()));

            // Only the first day that matches today gets the today and selected flags. These flags
            // do not color the item; coloring happens when a time change reaches the item's
            // receiver.
            if (!todayFound && DateHelper.isToday(cal.getTime())) {
                aDayPickerItem.setIsToday(true);
                aDayPickerItem.setIsSelected(true);
                todayFound = true;
            } else {
                aDayPickerItem.setIsToday(false);
                aDayPickerItem.setIsSelected(false);
            }

            aDayPickerItem.getDayNumber().setText(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
            aDayPickerItem.getDayName().setText(dateShortDayFormat.format((cal.getTime())));

            // Each listener captures that day's timestamp, which keeps the clock time of the base
            // time.
            aDayPickerItem.setOnClickListener(new OnDayItemClickListener(getContext(), cal
                    .getTimeInMillis()));

            mParentView.addView(aDayPickerItem);
        }
    }

    /**
     * This must be called before the strip shows any days; calling it again rebuilds every item
     * around the new base time.
     */
    public void initializeEpgDayPicker(long time) {
        this.mCurrentTime = time;

        setupView();
    }

    public class OnDayItemClickListener implements OnClickListener {
        private Context mContext;
        private long mTime;

        /**
         * Tapping a day other than today moves to 20:15:00.000 on that day, while today keeps its
         * exact time. For example, a base time of Monday 14:30 makes Wednesday's item request
         * Wednesday 20:15.
         */
        public OnDayItemClickListener(Context context, long time) {
            this.mContext = context;

            // set time to 20:15 if a day other than today is selected
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            if (DateHelper.isToday(cal.getTime())) {
                mTime = time;
            } else {
                cal.set(Calendar.HOUR_OF_DAY, 20);
                cal.set(Calendar.MINUTE, 15);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                this.mTime = cal.getTimeInMillis();
            }

        }

        @Override
        public void onClick(View v) {
            final DayPickerItem dayPickerItem = (DayPickerItem) v;
            // Only indexes above 7 are gated, so past days, today and the next seven days always
            // request the time change; mTime was fixed when the listener was created.
            if (dayPickerItem.getDayIndex() > 7 && !proOneEnabled) {
                dialog.show();
            } else {
                EpgBroadcastManager.getInstance(mContext).notifyTimeChangeRequested(mTime);
            }
        }

    }

    /**
     * A single day button. setupView fills mDate and the flags right after construction; only the
     * time receiver sets the background color.
     */
    public static class DayPickerItem extends LinearLayout {

        private Date mDate;
        private boolean mIsSelected;
        private boolean mIsToday;
        private TextView dayNumber;
        private TextView dayName;
        private ViewGroup itemBg;

        private int dayIndex;

        public DayPickerItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DayPickerItem(Context context) {
            super(context);
            init();
        }

        private void init() {
            inflate(getContext(), R.layout.epg_day_picker_item, this);

            this.itemBg = (ViewGroup) findViewById(R.id.daypicker_bg);
            this.dayNumber = (TextView) findViewById(R.id.day_number);
            this.dayName = (TextView) findViewById(R.id.day_name);

            // Every item registers under the same key, so each item in the strip receives every
            // time change.
            EpgBroadcastManager.getInstance(getContext()).registerTimeUpdateReceiver(EPG_EVENT_KEY, new MyTimeChangeBroadcastReceiver());
        }

        public Date getDate() {
            return mDate;
        }

        public void setDate(Date date) {
            this.mDate = date;
        }

        /**
         * Returns the item's own selection flag instead of the View's selected state.
         */
        @Override
        public boolean isSelected() {
            return mIsSelected;
        }

        public void setIsSelected(boolean dayIsSelected) {
            this.mIsSelected = dayIsSelected;
        }

        public boolean isToday() {
            return mIsToday;
        }

        public void setIsToday(boolean dayIsToday) {
            this.mIsToday = dayIsToday;
        }

        public TextView getDayNumber() {
            return dayNumber;
        }

        public TextView getDayName() {
            return dayName;
        }

        public void setDayIndex(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        private class MyTimeChangeBroadcastReceiver extends EpgBroadcastManager.TimeChangedBroadcastReceiver {

            @Override
            protected void onTimeChanged(long newTime) {
                // Today is recomputed on each event, so the today color follows the real date. The
                // active color takes precedence over the today color when the new time falls on
                // this item's date.
                mIsToday = DateHelper.isToday(mDate);
                if (DateHelper.isSameDay(new Date(newTime), mDate)) {
                    mIsSelected = true;
                    itemBg.setBackgroundColor(getResources().getColor(R.color.epg_day_picker_bg_active));
                } else {
                    mIsSelected = false;
                    if (mIsToday) {
                        itemBg.setBackgroundColor(getResources().getColor(R.color.epg_day_picker_bg_today));
                    } else {
                        itemBg.setBackgroundColor(getResources().getColor(R.color.epg_day_picker_bg_normal));
                    }
                }
            }
        }
    }

    /**
     * Event bus subscriber for feature matrix updates; proOneEnabled follows the matrix's
     * isNoads_enabled flag.
     */
    public void onEvent(FeatureMatrixManager.FeatureMatrixUpdatedEvent event) {
        proOneEnabled = event.getFeatureMatrix().isNoads_enabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // registerSticky delivers the last posted update right away, so the flag is set on attach;
        // the isRegistered check prevents a second registration.
        if (!FeatureMatrixManager.EVENT_BUS.isRegistered(this)) {
            FeatureMatrixManager.EVENT_BUS.registerSticky(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        FeatureMatrixManager.EVENT_BUS.unregister(this);
        super.onDetachedFromWindow();
    }

}
