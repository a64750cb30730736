/*
 * One button signs the user up: a logged-out user gets the login dialog, otherwise a ticket is
 * requested for the "livetv" tag. A created ticket is posted as a FragmentEvent on
 * PreregistrationActivity's static event bus, leaving the screen change to whoever listens there.
 * A failed request only shows a toast.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFTicketModel;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.TicketInteractionManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.CFUIHelper;
import de.cyreno.android.libs.common_ui.ui.ui.activities.PreregistrationActivity;

/**
 * Puts the user on the live TV waiting list. The new ticket switches the activity to the sharing
 * screen.
 */
public class PreregistrationSignUpFragment extends CFFragment {

    /**
     * The tag sent with each subscription request.
     */
    private static final String TICKET_TAG = "livetv";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preregistration_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the app's Application to be a CFMainUserApplication; any other class
                // makes this cast throw.
                final CFMainUserApplication application = (CFMainUserApplication) getActivity().getApplication();
                // A ticket belongs to a user, so a logged-out user is asked to log in first.
                if (!application.hasActingUser()) {
                    CFUIHelper.displayLoginDialog(getActivity(), cfIntentHelper, R.string.loginRequiredDefaultText);
                    return;
                }

                // A new manager is built on each tap for the user acting at that moment, so the
                // ticket goes to whoever is logged in when the button is pressed.
                new TicketInteractionManager(application.getActingUser()).subscribeForTag(TICKET_TAG)
                        .done(new UIDoneCallback<CFTicketModel>(getActivity()) {
                            @Override
                            public void done(CFTicketModel ticketModel) {
                                // The fragment does not change screens itself; it only hands the
                                // ticket to the bus.
                                PreregistrationActivity.eventBus.post(new PreregistrationActivity.FragmentEvent(ticketModel));
                            }
                        })
                        .fail(new UIFailCallback<Exception>(getActivity()) {
                            @Override
                            public void fail(Exception e) {
                                // The exception is dropped; the user sees one fixed message.
                                Toast.makeText(getActivity(), getString(R.string.preregistration_sign_up_failed), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
