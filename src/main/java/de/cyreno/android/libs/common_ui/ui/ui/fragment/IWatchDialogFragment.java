/*
 * Shows a bottom-anchored dialog that lets the acting user check in to a TV broadcast and
 * optionally share the check-in on Twitter. onCreate restores the show and broadcast, from saved
 * state or from the arguments. onCreateView then binds the views, positions the window and looks
 * up the acting user, in that order, before initPage fills the toggles from stored preferences and
 * wires the listeners. Clicks either close the dialog, post the check-in and notify the target
 * fragment, or save the Twitter choice and offer to connect an unauthorized account. The
 * do-not-ask toggle writes its preference through the checked-change callback.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.core.data.CFTvShowContainer;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.BroadcastInteractionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFDialogFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;

import org.jdeferred.Promise;

/**
 * Dialog used for checking user in to tv show.
 */
public class IWatchDialogFragment extends CFDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CFActionButton closeBtn;
    private ToggleButton doNotAskSwitcher;
    private ToggleButton twitterRepostSwitcher;
    private ImageView avatar;
    private TextView iwatchMessage;
    private Button postBtn;
    protected ImageLoader imageLoader;
    /**
     * Show whose title and broadcast status build the header message.
     */
    private CFShow mShow;
    private CFActingUser currentUser;
    /**
     * Broadcast that the post button checks in to.
     */
    private CFBroadcast mBroadcast;


    public BackendResponse response;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NO_FRAME, 0);
        imageLoader = ImageLoader.getInstance();

        // load data from saved instance
        if (savedInstanceState != null) {
            mShow = savedInstanceState.getParcelable("show");
            mBroadcast = savedInstanceState.getParcelable("broadcast");
        } else { // load data from passed arguments
            // The fragment must be created with arguments holding "show" and "broadcast"
            // parcelables, under the same keys that onSaveInstanceState writes.
            mShow = getArguments().getParcelable("show");
            mBroadcast = getArguments().getParcelable("broadcast");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.iwatch_dialog_fragment, null);
        closeBtn = (CFActionButton) view.findViewById(R.id.closeDialog);
        postBtn = (Button) view.findViewById(R.id.postIwatchBtn);
        doNotAskSwitcher = (ToggleButton) view.findViewById(R.id.dontasktgl);
        twitterRepostSwitcher = (ToggleButton) view.findViewById(R.id.twRepost);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        iwatchMessage = (TextView) view.findViewById(R.id.iwatchMessage);

        // Anchors the window to the bottom edge, so the y offset set next is measured upward from
        // there.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Raises the dialog 65 dp above the bottom, converted to pixels for the current display.
        params.y = (int) CFUtils.convertDpToPixel(65, getActivity());
        getDialog().getWindow().setAttributes(params);
        // Must run before initPage, which reads preferences and the avatar from currentUser. The
        // cast requires the hosting application to be a CFMainUserApplication.
        currentUser = ((CFMainUserApplication) getActivity().getApplication()).getActingUser();
        initPage();

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("show", mShow);
        outState.putParcelable("broadcast", mBroadcast);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the do-not-ask toggle gets this listener. The Twitter toggle uses a click listener
        // instead, so programmatic setChecked calls on it never reach this method.
        if (buttonView == doNotAskSwitcher) {
            currentUser.getPreferencesManager().setPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_MEMORIZE_SETTINGS, doNotAskSwitcher.isChecked());
        }
    }

    private void closeDialogFragment() {
        // Detaches this fragment in a new transaction. Both the close button and a successful
        // check-in call this.
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeDialog) {
            closeDialogFragment();
        } else if (v.getId() == R.id.postIwatchBtn) {
            final CFBroadcastModel broadcastModel = new CFBroadcastModel(mBroadcast);
            final boolean share_twitter = twitterRepostSwitcher.isChecked();
            // Facebook sharing is never requested from this dialog.
            final boolean share_facebook = false;
            final BroadcastInteractionManager broadcastManager = new BroadcastInteractionManager(currentUser);

            // Only a success callback is attached, so the dialog stays open unless the check-in
            // resolves.
            broadcastManager.checkin(broadcastModel, share_twitter, share_facebook)
                    .done(new UIDoneCallback<Void>(getActivity()) {
                        @Override
                        public void done(Void aVoid) {
                            ((TVShowDetailsFragment) getTargetFragment()).deactivateIwatchButton();
                            closeDialogFragment();
                        }
                    });
        } else if (v.getId() == R.id.twRepost) {
            UserPreferencesManager preferencesManager = currentUser.getPreferencesManager();
            final ToggleButton twBtn = (ToggleButton) v;
            // The new state is stored before the authorization check, so "on" is saved even while
            // the connect prompt is still pending.
            preferencesManager.setPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, twBtn.isChecked());
            // The prompt appears only when sharing is switched on and the account lacks Twitter
            // authorization.
            if (twBtn.isChecked() && !currentUser.getSpecialUserInfo().getData().isTwitter_authorized()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.twitter_not_connected_dialog_heading)
                        .setMessage(R.string.twitter_not_connected_dialog_message)
                        .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Promise<Void, Exception, Void> twitter_connect = currentUser.getSocialMediaServicesManager().connectToTwitter(getActivity());
                                twitter_connect.always(new UIAlwaysCallback<Void, Exception>(getActivity()) {
                                    @Override
                                    protected void always(Promise.State state, Void doneResponse, Exception rejectResponse) {
                                        if (twitterRepostSwitcher != null) {
                                            // always runs on both resolve and reject, so the
                                            // toggle stays on only if the connection succeeded.
                                            // setChecked does not fire the click listener, so the
                                            // stored preference is not rewritten here.
                                            twitterRepostSwitcher.setChecked(state == Promise.State.RESOLVED);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining only unchecks the toggle. The preference saved above
                                // is left as it was.
                                twBtn.setChecked(false);
                            }
                        });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
    }

    /**
     * Init fragment from user preferences.
     */
    private void initPage() {
        //TODO: move somewhere else in Hierarchy?
        UserPreferencesManager preferencesManager = currentUser.getPreferencesManager();

        // Both preferences fall back to false when they have never been stored.
        boolean memorize_setting = preferencesManager.getPreference(
                UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_MEMORIZE_SETTINGS, false);

        boolean share_twitter = preferencesManager.getPreference(
                UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false);

        twitterRepostSwitcher.setChecked(share_twitter);
        twitterRepostSwitcher.setOnClickListener(this);
        // The toggle is set before its listener is attached, so restoring the stored value does
        // not write it straight back.
        doNotAskSwitcher.setChecked(memorize_setting);
        doNotAskSwitcher.setOnCheckedChangeListener(this);
        closeBtn.setOnClickListener(this);
        postBtn.setOnClickListener(this);
        // The avatar is loaded from the user's image URL into the ImageView by Universal Image
        // Loader.
        imageLoader.displayImage(currentUser.getModel().getData().getImage(), avatar);
        // mShow must be non-null, because buildMessage dereferences it immediately.
        iwatchMessage.setText(buildMessage(mShow));
    }

    /**
     * Build message that will show on top of IWatchDialogFragment.
     *
     * @param showmsg Show to pull message for.
     * @return Message string.
     */
    private String buildMessage(CFShow showmsg) {
        CFTvShowContainer showContainer = new CFTvShowContainer();
        showContainer.setShow(showmsg);
        // The status is computed from the show's own broadcast, not from mBroadcast.
        showContainer.setBroadcast(showmsg.getBroadcast());

        // The status alone selects the wording appended below.
        DateHelper.BroadcastStatus status = DateHelper.getShowBroadcastStatus(showContainer);

        CFUserBasicInfo userData = currentUser.getModel().getData();
        StringBuilder sb = new StringBuilder();

        // The screen name and a space always start the message, whatever the status.
        sb.append(userData.getUser_screen_name()).append(" ");
        switch (status) {
            case IN_FUTURE:
                // For example, screen name "tvfan" and title "News" give "tvfan wird sich heute
                // News anschauen".
                sb.append("wird sich heute ").append(showmsg.getTitle()).append(" anschauen");
                break;
            case RUNNING:
                // For the same inputs this gives "tvfan schaut jetzt News".
                sb.append("schaut jetzt ").append(showmsg.getTitle());
                break;
            // Any other status leaves just the screen name and a trailing space.
            default:
                break;
        }

        return sb.toString();
    }
}
