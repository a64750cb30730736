/*
 * Shows the current install's invitation state: a referral link that copies itself when tapped, a
 * share button, progress toward unlocked weeks, and a link to redeem an invitation by hand.
 * Loading goes through the DataFragment delegate. doLoadData fetches the install from
 * InvitationManager and stores it in the install field. doFillView then reads that field to fill
 * the views looked up in onViewCreated. While resumed, the fragment listens on the
 * InvitationManager event bus, so a changed install redraws the progress without a reload.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.FriendInvitationRedeemActivity;
import de.cyreno.android.libs.common_ui.ui.helper.SpanFormatter;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class FriendInvitationFragment extends DataFragment {

    /**
     * Set only by the done callback in doLoadData; doFillView and both click handlers read it, so
     * they rely on a successful load having run first.
     */
    private CFInstall install;

    private ProgressBar progressBar;
    private TextView progressText;
    private View progressContainer;
    private TextView referralUrl;
    private View shareButton;
    private View manualLink;


    /**
     * Supplies the delegate the DataFragment base uses to run doLoadData and doFillView; the other
     * data fragments here make the same choice.
     */
    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        return new AutoLoadingDataFragmentDelegate(this);
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        // The callback is attached before the promise is handed back, so it is registered ahead of
        // any handler the delegate adds, and install is set before those run.
        return InvitationManager.getInstance(CFApplication.getAppContext()).getCurrentInstall().done(new DoneCallback<CFInstall>() {
            @Override
            public void onDone(CFInstall result) {
                install = result;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager does the
        // attaching.
        return inflater.inflate(R.layout.friend_invitation_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view field stays null until this runs, and doFillView and updateInvitationProgress
        // depend on these lookups.
        progressContainer = view.findViewById(R.id.progress_container);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        referralUrl = (TextView) view.findViewById(R.id.invitation_url);
        manualLink = view.findViewById(R.id.manual_share);
        shareButton = view.findViewById(R.id.button_share);

        // Opens the manual redemption screen; doFillView makes this link visible only for installs
        // that have no referrer yet.
        manualLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendInvitationRedeemActivity.class));
            }
        });
    }

    @Override
    public void doFillView(boolean didLoadData) {
        // When no data was loaded, the views are left exactly as they are.
        if (didLoadData) {
            updateInvitationProgress(install);
            String url = install.getReferral_url();

            // Overrides the default URLSpan tap, which would open the URL, so that a tap copies
            // the referral URL to the clipboard and confirms with a toast.
            URLSpan urlSpan = new URLSpan(url) {
                @Override
                public void onClick(View widget) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Reads install at tap time, so after a reload the newest URL is copied rather
                    // than the one captured when the span was made.
                    ClipData clip = ClipData.newPlainText("share url", install.getReferral_url());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getActivity(), getString(R.string.friend_invitation_share_url_clipboard), Toast.LENGTH_SHORT).show();
                }
            };

            SpannableString referral_url = new SpannableString(url);
            // Spans the whole string, 0 to url.length(), so every character of the link responds
            // to taps.
            referral_url.setSpan(urlSpan, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spanned URL is inserted into the friend_invitation_detail_url text as its
            // argument.
            referralUrl.setText(SpanFormatter.format(getString(R.string.friend_invitation_detail_url), referral_url));
            // Without LinkMovementMethod the TextView does not pass taps to the span's onClick,
            // and the copy action would never run.
            referralUrl.setMovementMethod(LinkMovementMethod.getInstance());
            referralUrl.setVisibility(View.VISIBLE);

            // An install that already has a referrer leaves the manual link at its current
            // visibility.
            if (!install.isHas_referrer()) {
                manualLink.setVisibility(View.VISIBLE);
            }

            // Set again on each fill; the new listener replaces the old one. The message text
            // embeds the referral URL and is offered through a chooser as plain text.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.friend_invitation_share_text, install.getReferral_url()));
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.friend_invitation_share_on)));
                }
            });
        }
    }

    /**
     * Load failures are ignored, so the views keep their layout state.
     */
    @Override
    public void onDataFailedToLoad(Exception e) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events are delivered only
        // while the fragment is resumed.
        InvitationManager.eventBus.register(this);
    }

    @Override
    public void onPause() {
        InvitationManager.eventBus.unregister(this);
        super.onPause();
    }

    /**
     * Receives install changes from the event bus and redraws only the progress section, not the
     * URL or the buttons.
     */
    public void onEventMainThread(InvitationManager.InstallDataChangedEvent event) {
        updateInvitationProgress(event.getInstall());
    }

    /**
     * Example: max_referrals 5, weeks_per_share 4 and 3 referrals give a bar max of 5, progress 3,
     * and a current value of "12". The cap of 5 × 4 = 20 is below 52, so it reads as 20 weeks.
     * With 13 × 4 = 52, the cap reads as 1 year instead.
     */
    private void updateInvitationProgress(CFInstall install) {
        int max_shares = install.getUi().max_referrals;
        // Weeks per share comes from a resource, not from the install data.
        int weeks_per_share = getResources().getInteger(R.integer.feature_friend_invitation_weeks_per_share);
        progressBar.setMax(max_shares);
        progressBar.setProgress(install.getReferral_count());

        String currentUnlock = String.valueOf(install.getReferral_count() * weeks_per_share);
        String maxUnlock;

        // A cap of 52 weeks or more is shown as one year rather than as a week count.
        if (max_shares * weeks_per_share >= 52) {
            maxUnlock = getString(R.string.friend_invitation_detail_progress_max_year, 1);
        } else {
            maxUnlock = getString(R.string.friend_invitation_detail_progress_max_week, max_shares * weeks_per_share);
        }

        SpannableString current_span = new SpannableString(currentUnlock);
        current_span.setSpan(new StyleSpan(Typeface.BOLD), 0, currentUnlock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString max_span = new SpannableString(maxUnlock);
        max_span.setSpan(new StyleSpan(Typeface.BOLD), 0, maxUnlock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Four arguments: the bold current weeks, the plural form of "week" chosen for that same
        // number, and the bold cap.
        progressText.setText(SpanFormatter.format(
                getString(R.string.friend_invitation_detail_progress),
                current_span,
                getResources().getQuantityString(R.plurals.week, install.getReferral_count() * weeks_per_share),
                max_span
        ));
        // The container is shown only after its text is filled.
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public long getTTL() {
        // In milliseconds: 5 × 60 × 1000 = 300000.
        return 5 * 60 * 1000;    // Cache for 5 minutes
    }
}
