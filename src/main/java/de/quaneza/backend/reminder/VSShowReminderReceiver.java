/*
 * Builds the intent a reminder notification opens: the TV show screen named by the app's intent
 * helper, carrying the broadcast model as its param bundle.
 */
package de.quaneza.backend.reminder;

import android.content.Intent;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.ui.ShowReminderReceiver;
import de.quaneza.VSApplication;

/**
 * A broadcast reminder's notification opens the broadcast's details.
 */
public class VSShowReminderReceiver extends ShowReminderReceiver {

    @Override
    public Intent getNotificationIntent(CFBroadcastModel bModel) {
        // Requires the application context to be a VSApplication; any other class makes the cast
        // throw.
        CFIntentHelper intentHelper = ((VSApplication) ctx.getApplicationContext()).getIntentHelper();
        Intent intent = intentHelper.getIntent(intentHelper.getTV_SHOW_ACTIVITY(), ctx);
        CFBundleHelper.addParamBundleToIntent(intent, bModel);
        return intent;
    }
}
