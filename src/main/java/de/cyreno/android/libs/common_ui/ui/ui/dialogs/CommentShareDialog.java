/*
 * Lets the user share a comment to Cyreno, Twitter or Facebook. onCreateDialog works out the
 * permitted targets from the comment's source and the user's account type and hides the toggles of
 * all other targets. Switching on Twitter or Facebook can start an authorisation flow, and that
 * toggle is switched off again when the flow fails. The positive button passes the toggles that
 * are both checked and permitted to CommentInteractionManager. Facebook permission results come
 * back through onActivityResult into the callbackManager that onCreateDialog creates.
 */
package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.auth.CFActingUserFacebookAuth;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.CommentInteractionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.CommentInteractionManager.SHARE_TARGETS;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.helper.DummyClickListener;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Offers Cyreno, Twitter and Facebook toggles. The positive button shares the comment to the
 * targets that are both checked and permitted.
 */
public class CommentShareDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set only by a constructor; both user and comment are null when the system rebuilds the
     * dialog through the no-argument constructor.
     */
    private final CFActingUser user;
    private final CFCommentModel comment;
    /**
     * A mutable EnumSet, filled anew on each onCreateDialog and read again by onClick.
     */
    private Set<CommentInteractionManager.SHARE_TARGETS> possible_share_targets;
    /**
     * Created in onCreateDialog, so it is null if onActivityResult arrives before any dialog was
     * built.
     */
    private CallbackManager callbackManager;
    private ToggleButton btn_cyreno;
    private ToggleButton btn_twitter;
    private ToggleButton btn_facebook;

    public CommentShareDialog(CFActingUser user, CFCommentModel comment) {
        super();
        this.user = user;
        this.comment = comment;
    }

    /** The system makes the dialog again this way after a rotation or a restart. */
    public CommentShareDialog() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog made again holds no comment to share, so it is closed.
        if (comment == null) {
            // Turning off showsDialog before dismiss keeps onCreateDialog, which reads comment and
            // user without null checks, from running.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result on so the Facebook permission request started by the Facebook toggle
        // can resolve or fail.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogview = inflater.inflate(R.layout.share_comment_dialog, null);
        callbackManager = CallbackManager.Factory.create();

        builder.setTitle(getString(R.string.comment_share_dialog_heading));
        builder.setView(dialogview);

        // Inflate Toggle Buttons
        btn_cyreno = (ToggleButton) dialogview.findViewById(R.id.share_cyreno_button);
        btn_twitter = (ToggleButton) dialogview.findViewById(R.id.share_twitter_button);
        btn_facebook = (ToggleButton) dialogview.findViewById(R.id.share_facebook_button);

        // Inflate Containers
        View container_cyreno = dialogview.findViewById(R.id.share_cyreno_container);
        View container_twitter = dialogview.findViewById(R.id.share_twitter_container);
        View container_facebook = dialogview.findViewById(R.id.share_facebook_container);

        btn_twitter.setOnClickListener(new OnTwitterButtonClickListener());
        btn_facebook.setOnClickListener(new OnFacebookButtonClickListener());
        btn_cyreno.setOnClickListener(new DummyClickListener());

        // Permitted targets depend on the comment's source. E.g. an FB comment may go to Twitter
        // or Cyreno but not to Facebook, and a CC comment not to Cyreno. Twitter is always
        // offered.
        switch (comment.getData().getSource()){
            case CC:
                possible_share_targets = EnumSet.of(SHARE_TARGETS.TWITTER,SHARE_TARGETS.FACEBOOK);
                break;
            case FB:
                possible_share_targets = EnumSet.of(SHARE_TARGETS.TWITTER,SHARE_TARGETS.CYRENO);
                break;
            case TW:
                possible_share_targets = EnumSet.of(SHARE_TARGETS.TWITTER,SHARE_TARGETS.FACEBOOK,SHARE_TARGETS.CYRENO);
                break;
            // Unknown sources are handled like TW: all three targets.
            default:
                possible_share_targets = EnumSet.of(SHARE_TARGETS.TWITTER,SHARE_TARGETS.FACEBOOK,SHARE_TARGETS.CYRENO);
                break;
        }

        // User is not Facebook User? -> Remove Facebook as option
        if(!user.getModel().getData().getUserType().equals(CFUserBasicInfo.USER_TYPES.FB)){
            possible_share_targets.remove(SHARE_TARGETS.FACEBOOK);
        }

        // Show only available share targets
        container_cyreno.setVisibility(possible_share_targets.contains(SHARE_TARGETS.CYRENO) ? View.VISIBLE : View.GONE);
        container_twitter.setVisibility(possible_share_targets.contains(SHARE_TARGETS.TWITTER) ? View.VISIBLE : View.GONE);
        container_facebook.setVisibility(possible_share_targets.contains(SHARE_TARGETS.FACEBOOK) ? View.VISIBLE : View.GONE);

        builder.setNegativeButton(getString(R.string.generic_close_dialog_label), this);
        // Both buttons report to onClick in this class, which tells them apart by button id.
        builder.setPositiveButton(getString(R.string.comment_share_confirm_btn), this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button_id) {
        // Every id other than the negative one is treated as confirm; only positive and negative
        // buttons exist.
        switch (button_id) {
            case Dialog.BUTTON_NEGATIVE:
                // nothing todo
                break;
            default:
                // Can end empty when nothing is checked; shareComment is called even then.
                Set<CommentInteractionManager.SHARE_TARGETS> share_targets = new HashSet<CommentInteractionManager.SHARE_TARGETS>();

                // Example: an FB comment with all toggles checked yields {CYRENO, TWITTER},
                // because FACEBOOK was never permitted.
                if(btn_cyreno.isChecked() && possible_share_targets.contains(SHARE_TARGETS.CYRENO)){
                    share_targets.add(SHARE_TARGETS.CYRENO);
                }

                if(btn_twitter.isChecked() && possible_share_targets.contains(SHARE_TARGETS.TWITTER)){
                    share_targets.add(SHARE_TARGETS.TWITTER);
                }

                if(btn_facebook.isChecked() && possible_share_targets.contains(SHARE_TARGETS.FACEBOOK)){
                    share_targets.add(SHARE_TARGETS.FACEBOOK);
                }

                // A new manager is built for each confirmed share.
                CommentInteractionManager interactionManager  = new CommentInteractionManager(this.user);
                interactionManager.shareComment(comment, share_targets);
                break;
        }

    }

    private class OnFacebookButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only switching the toggle on matters; switching it off starts nothing.
            if (btn_facebook.isChecked()) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // With no current token no request is made and the toggle stays on; a request is
                // only made when a token lacks write permission.
                if (accessToken != null && !CFActingUserFacebookAuth.checkWritePermissions(getActivity(), accessToken)) {
                    // On success the toggle stays on; failure or refusal switches it off.
                    CFActingUserFacebookAuth.requestSharePermissions(CommentShareDialog.this, callbackManager).fail(new UIFailCallback<Exception>() {
                        @Override
                        public void fail(Exception result) {
                            btn_facebook.setChecked(false);
                        }
                    });
                }
            }
        }
    }

    private class OnTwitterButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Asks for a Twitter connection only when the account is not yet authorised; a
            // rejected promise (No, cancel or failed connect) switches the toggle off.
            if(btn_twitter.isChecked() && !user.getSpecialUserInfo().getData().isTwitter_authorized()){
                (new TwitterConnectionDialogFragment(user)).showWithPromise(CommentShareDialog.this.getFragmentManager(),null).fail(new UIFailCallback<Exception>(CommentShareDialog.this.getActivity()) {
                    @Override
                    public void fail(Exception result) {
                        btn_twitter.setChecked(false);
                    }
                });

            }
        }
    }
}
