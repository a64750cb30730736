/*
 * Resolves the app's activity classes to names through getClassName and hands them out by getter.
 * The base helper's getters are overridden, so any code asking this helper for the web view,
 * comment details, in-app purchase or TV show screen gets the activity listed here.
 */
package de.quaneza;

import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapOverviewActivity;
import de.quaneza.ui.activities.VSCommentDetailActivity;
import de.quaneza.ui.activities.VSPublisherActivity;
import de.quaneza.ui.activities.VSTvShowActivity;
import de.quaneza.ui.activities.VSWebViewActivity;
import de.quaneza.ui.activities.video.VSVideoDetailActivity;
import de.quaneza.ui.activities.video.VSVideoMoreActivity;

/**
 * The app's screen names: its own screens, and its versions of the web view and comment details.
 */
public class VSAppIntentHelper extends CFIntentHelper {

    /**
     * Instance fields, computed when each helper is constructed.
     */
    private String VS_PUBLISHER_ACTIVITY = getClassName(VSPublisherActivity.class);
    private String VS_VIDEO_ACTIVITY = getClassName(VSVideoDetailActivity.class);
    private String VS_VIDEO_MORE_ACTIVITY = getClassName(VSVideoMoreActivity.class);
    private String VS_WEB_VIEW_ACTIVITY = getClassName(VSWebViewActivity.class);
    private String VS_COMMENT_DETAILS_ACTIVITY = getClassName(VSCommentDetailActivity.class);
    private String IAP_ACTIVITY = getClassName(DefaultIapOverviewActivity.class);
    private String TV_SHOW_ACTIVITY = getClassName(VSTvShowActivity.class);

    /**
     * Getters without an override exist only on this class, so callers need a VSAppIntentHelper,
     * as returned by VSApplication.getIntentHelper.
     */
    public String getVS_PUBLISHER_ACTIVITY() {
        return VS_PUBLISHER_ACTIVITY;
    }

    public String getVS_VIDEO_ACTIVITY() {
        return VS_VIDEO_ACTIVITY;
    }

    public String getVS_VIDEO_MORE_ACTIVITY() {
        return VS_VIDEO_MORE_ACTIVITY;
    }

    @Override
    public String getCYRENO_WEB_VIEW_ACTIVITY() {
        return VS_WEB_VIEW_ACTIVITY;
    }

    @Override
    public String getCOMMENT_DETAILS_ACTIVITY() {
        return VS_COMMENT_DETAILS_ACTIVITY;
    }

    @Override
    public String getIAP_ACTIVITY() {
        return IAP_ACTIVITY;
    }

    @Override
    public String getTV_SHOW_ACTIVITY() {
        // Used by VSShowReminderReceiver to open the show screen from a reminder.
        return TV_SHOW_ACTIVITY;
    }
}
