/*
 * Shows FriendInvitationFragment through CFSingleFragmentActivity and gives the action bar the
 * invitation title and an up arrow.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.fragments.FriendInvitationFragment;

public class FriendInvitationActivity extends CFSingleFragmentActivity {

    public static Intent getStartIntent(Context context) {
        Intent i = new Intent(context, FriendInvitationActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, starting this activity while an instance is already on
        // top of the task reuses that instance instead of stacking another one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every creation, unlike the fragment setup in the base class, which is
        // skipped after recreation.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.friend_invitation_title);
    }

    @Override
    protected Fragment createContentFragment() {
        return new FriendInvitationFragment();
    }

}
