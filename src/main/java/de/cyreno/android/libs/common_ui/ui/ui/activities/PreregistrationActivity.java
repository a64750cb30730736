/*
 * Chooses between a sharing screen and a sign-up screen, depending on whether the acting user
 * already has a ticket tagged "livetv". Each resume looks that ticket up under a loading dialog
 * and shows the sharing fragment on success, or the sign-up fragment on failure or when no user is
 * acting. Fragments can also switch the screen by posting a FragmentEvent on the static bus, which
 * reaches this activity only between onResume and onPause.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFTicketModel;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.TicketInteractionManager;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.PreregistrationSharingFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.PreregistrationSignUpFragment;
import de.greenrobot.event.EventBus;

import org.jdeferred.Promise;

public class PreregistrationActivity extends CFActivity {

    /**
     * A single static bus, so fragments can post to it without holding a reference to this
     * activity.
     */
    public static final EventBus eventBus = new EventBus();

    public static Intent getStartIntent(Context parent) {
        return new Intent(parent, PreregistrationActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the ticket lookup starts, so events posted while it runs still reach
        // this activity.
        eventBus.register(this);

        final CFMainUserApplication application = (CFMainUserApplication) getApplication();
        if (application.hasActingUser()) {

            //lade vorhandene tickets
            final Promise<CFTicketModel, Exception, Void> promise
                    = new TicketInteractionManager(application.getActingUser())
                    .getTicketByTag("livetv").
                            done(new UIDoneCallback<CFTicketModel>(this) {
                                @Override
                                public void done(CFTicketModel cfTicketModel) {
                                    setFragmentForTicket(cfTicketModel);
                                }
                            })
                            .fail(new UIFailCallback<Exception>(this) {
                                @Override
                                public void fail(Exception e) {
                                    setFragmentForTicket(null);
                                }
                            });

            showLoadingDialog(promise, "Lade Tickets");

        } else {
            setFragmentForTicket(null);
        }
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    private void setFragmentForTicket(CFTicketModel ticketModel) {
        final Fragment fragment;
        // Any null ticket, whether from a failed lookup, a missing user or an event, selects the
        // sign-up fragment.
        if (ticketModel != null) {
            fragment = new PreregistrationSharingFragment(ticketModel);
        } else {
            fragment = new PreregistrationSignUpFragment();
        }
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing under one tag keeps at most one of the two fragments in the content view, even
        // though this runs again on every resume.
        ft.replace(android.R.id.content, fragment, "fragment");
        // The lookup may answer after the state was saved; onResume looks the ticket up again.
        ft.commitAllowingStateLoss();
    }

    /**
     * The bus calls this on the posting thread for each FragmentEvent while the activity is
     * registered.
     */
    public void onEvent(FragmentEvent fragmentEvent) {
        setFragmentForTicket(fragmentEvent.getTicketModel());
    }

    /**
     * Carries the ticket that decides the next fragment; a null ticket leads to the sign-up
     * screen.
     */
    public static class FragmentEvent {

        private final CFTicketModel ticketModel;

        public FragmentEvent(CFTicketModel ticketModel) {
            this.ticketModel = ticketModel;
        }

        public CFTicketModel getTicketModel() {
            return ticketModel;
        }
    }
}
