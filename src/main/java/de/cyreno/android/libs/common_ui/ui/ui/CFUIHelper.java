/*
 * Static UI helpers. The first shows a two-button dialog asking the user to log in and, on
 * confirmation, starts the login activity through a CFIntentHelper. The second turns a
 * CFShowPersonTypes value into its localized role label from string resources.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.enums.CFShowPersonTypes;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;

public class CFUIHelper {

    /**
     * Builds the dialog from the login_request_dialog layout with the given message and shows it
     * at once. message_id must be a string resource id.
     */
    public static void displayLoginDialog(final Activity activity, final CFIntentHelper intentHelper, int message_id) {
        // Stops early for a missing or finishing activity, so no dialog is attached to a window
        // that is going away.
        if (activity == null || activity.isFinishing())
            return;

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, because the dialog supplies the parent when the view is set
        // on it.
        final View layout = inflater.inflate(R.layout.login_request_dialog, null);
        final TextView login_required_message_text_tv = (TextView) layout.findViewById(R.id.login_required_message_text);
        login_required_message_text_tv.setText(activity.getResources().getString(message_id));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout).setPositiveButton(activity.getString(R.string.to_login_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The helper resolves the login activity class into an intent; the boolean
                        // extra "action" set to true travels with it.
                        Intent intent = intentHelper.getIntent(intentHelper.getCFFIRST_LOGIN_ACTIVITY(), activity);
                        intent.putExtra("action", true);
                        // FLAG_ACTIVITY_NEW_TASK makes the login activity start as a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }).setNegativeButton(activity.getString(R.string.generic_close_dialog_label),
                new DialogInterface.OnClickListener() {
                    // Does nothing; AlertDialog dismisses itself when a button is pressed, so the
                    // close button only closes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Looks up one string resource per role type in the context's resources, so the label follows
     * the device locale.
     */
    public static String getTVShowPersonRoleNameFromType(Context ctx, CFShowPersonTypes type) {

        // Every branch below assigns result, so the method never returns this null.
        String result = null;
        // Switching on a null type throws a NullPointerException before any case is tried.
        switch(type){
            case Actor:
                result = ctx.getResources().getString(R.string.person_actor);
                break;
            case ActorVoice:
                result = ctx.getResources().getString(R.string.person_actorvoice);
                break;
            case Anchor:
                result = ctx.getResources().getString(R.string.person_anchor);
                break;
            case Animator:
                result = ctx.getResources().getString(R.string.person_animator);
                break;
            case Assistent:
                result = ctx.getResources().getString(R.string.person_assistent);
                break;
            case Camera:
                result = ctx.getResources().getString(R.string.person_camera);
                break;
            case CameraAssistant:
                result = ctx.getResources().getString(R.string.person_cameraAssistant);
                break;
            case Casting:
                result = ctx.getResources().getString(R.string.person_casting);
                break;
            case Choreography:
                result = ctx.getResources().getString(R.string.person_choreography);
                break;
            case Commentary:
                result = ctx.getResources().getString(R.string.person_commentary);
                break;
            case Conductor:
                result = ctx.getResources().getString(R.string.person_conductor);
                break;
            case Constructions:
                result = ctx.getResources().getString(R.string.person_constructions);
                break;
            case Costumes:
                result = ctx.getResources().getString(R.string.person_costumes);
                break;
            case Cut:
                result = ctx.getResources().getString(R.string.person_cut);
                break;
            case Direction:
                result = ctx.getResources().getString(R.string.person_direction);
                break;
            case DirectionAssistant:
                result = ctx.getResources().getString(R.string.person_directionassistant);
                break;
            case Distribution:
                result = ctx.getResources().getString(R.string.person_distribution);
                break;
            case Effects:
                result = ctx.getResources().getString(R.string.person_effects);
                break;
            case Equipment:
                result = ctx.getResources().getString(R.string.person_equipment);
                break;
            case Function:
                result = ctx.getResources().getString(R.string.person_function);
                break;
            case Guest:
                result = ctx.getResources().getString(R.string.person_guest);
                break;
            case Interpreter:
                result = ctx.getResources().getString(R.string.person_interpreter);
                break;
            case MakeUp:
                result = ctx.getResources().getString(R.string.person_makeup);
                break;
            case Music:
                result = ctx.getResources().getString(R.string.person_music);
                break;
            case Narrator:
                result = ctx.getResources().getString(R.string.person_narrator);
                break;
            case Presentation:
                result = ctx.getResources().getString(R.string.person_presentation);
                break;
            case Producer:
                result = ctx.getResources().getString(R.string.person_producer);
                break;
            case Production:
                result = ctx.getResources().getString(R.string.person_production);
                break;
            case Reporter:
                result = ctx.getResources().getString(R.string.person_reporter);
                break;
            // ScenesStunt maps to the person_stunt resource, whose name differs from the
            // constant's.
            case ScenesStunt:
                result = ctx.getResources().getString(R.string.person_stunt);
                break;
            case Script:
                result = ctx.getResources().getString(R.string.person_script);
                break;
            case Songs:
                result = ctx.getResources().getString(R.string.person_songs);
                break;
            case Sound:
                result = ctx.getResources().getString(R.string.person_sound);
                break;
            case Switcher:
                result = ctx.getResources().getString(R.string.person_switcher);
                break;

            // Synchronisation and TranslationSynchronous have separate labels, although both are
            // about dubbing.
            case Synchronisation:
                result = ctx.getResources().getString(R.string.person_synchronisation);
                break;
            case TranslationSynchronous:
                result = ctx.getResources().getString(R.string.person_translationsynchronous);
                break;

            // Any constant without its own case, including ones added to the enum later, gets the
            // generic unknown-role label instead of failing.
            default:
                result = ctx.getResources().getString(R.string.person_unknown);
                break;

        }

        return result;
    }

}
