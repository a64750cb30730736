/*
 * Displays one waiting-list ticket's face value, share count and fulfilled flag, and shares a text
 * containing the ticket id through the system chooser. The ticket travels as a serialized string
 * in the fragment arguments. The one-argument constructor writes it and onCreate reads it back, so
 * a recreated fragment rebuilds the same ticket.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFTicket;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFTicketModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;

/**
 * Shows the user's live TV waiting-list ticket and lets them share it to move up.
 */
public class PreregistrationSharingFragment extends CFFragment {

    private static final String KEY_TICKET = "ticket";

    private CFTicketModel ticketModel;

    /**
     * Used when the system recreates the fragment; the ticket comes back from the arguments.
     */
    public PreregistrationSharingFragment() {
    }

    /**
     * The model is serialized now, so later changes to the passed model never reach this fragment,
     * which works on its own deserialized model.
     */
    public PreregistrationSharingFragment(CFTicketModel ticketModel) {
        Bundle args = new Bundle();
        args.putString(KEY_TICKET, ticketModel.serializeForDatabase());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding KEY_TICKET, as set by the other constructor or restored with the
        // fragment.
        ticketModel = new CFTicketModel();
        ticketModel.deserializeFromDatabase(getArguments().getString(KEY_TICKET));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preregistration_sharing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Final so the click listener below uses the same ticket.
        final CFTicket ticket = ticketModel.getData();
        ((TextView) view.findViewById(R.id.ticket_face_value)).setText(getString(R.string.preregistration_ticket_face_value, ticket.getFace_value()));
        ((TextView) view.findViewById(R.id.ticket_share_count)).setText(getString(R.string.preregistration_ticket_share_count, ticket.getShare_count()));
        // GONE, not INVISIBLE, so an unfulfilled ticket leaves no empty space.
        view.findViewById(R.id.ticket_fulfilled).setVisibility(ticket.isIs_fulfilled() ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.preregistration_share_text, ticket.getId()));
                shareIntent.setType("text/plain");
                // The chooser lets the user pick an app on every share instead of a remembered
                // default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
            }
        });
    }
}
