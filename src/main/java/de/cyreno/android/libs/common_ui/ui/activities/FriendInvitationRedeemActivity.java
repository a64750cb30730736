/*
 * Hosts FriendInvitationManualRedeemFragment as the single content of CFSingleFragmentActivity and
 * sets up a titled action bar with an up button.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.fragments.FriendInvitationManualRedeemFragment;

/**
 * Lets the user redeem an invitation link by hand.
 */
public class FriendInvitationRedeemActivity extends CFSingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs a theme with an action bar: getSupportActionBar returns null otherwise and these
        // calls would throw.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.friend_invitation_title);
    }

    @Override
    protected Fragment createContentFragment() {
        return new FriendInvitationManualRedeemFragment();
    }

}
