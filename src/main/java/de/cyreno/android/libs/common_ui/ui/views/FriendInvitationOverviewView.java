/*
 * FrameLayout with full width and content height. It inflates the friend invitation overview
 * layout and wires its button to open FriendInvitationActivity.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.FriendInvitationActivity;

public class FriendInvitationOverviewView extends FrameLayout {

    private final TextView description;

    public FriendInvitationOverviewView(Context context) {
        super(context);

        // Params are set before inflating, so a parent that adds this view without params of its
        // own gets full width and wrapped height.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.friend_invitation_overview, this);

        this.description = (TextView) this.findViewById(R.id.friends_invitation_overview_text);

        this.findViewById(R.id.friends_invitation_button).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The Intent is built at click time from the view's own Context.
                getContext().startActivity(new Intent(getContext(), FriendInvitationActivity.class));
            }
        } );

    }

    public void setInstall( CFInstall install ) {

    }

}
