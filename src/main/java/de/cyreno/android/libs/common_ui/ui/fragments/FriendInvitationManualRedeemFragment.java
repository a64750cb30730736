/*
 * Lets the user type a referral link and redeem it for this install. The redeem button sends the
 * text with a PUT through UpdateInstallReferrerCall. On success, the install from the response is
 * stored in InvitationManager and the feature matrix is refreshed; after the refresh settles, a
 * success toast appears and the hosting activity closes. On failure, the server's validation
 * message is shown when one can be parsed, otherwise a generic error.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.UpdateInstallReferrerCall;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiException;
import de.cyreno.android.libs.clientbackend.shiny.data.CFValidationError;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class FriendInvitationManualRedeemFragment extends CFFragment {

    /**
     * Set in onViewCreated; read by the redeem click and by onResume.
     */
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friend_invitation_manual_redeem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = (EditText) view.findViewById(R.id.link_input);

        view.findViewById(R.id.button_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is sent exactly as entered, with no trimming and no check for an
                // empty value.
                new UpdateInstallReferrerCall(getActivity(), input.getText().toString()).put()
                        .done(new DoneCallback<ApiHttpResponse>() {
                            @Override
                            public void onDone(ApiHttpResponse result) {
                                // The install is stored before the feature matrix refresh starts,
                                // so InvitationManager reflects the redemption even if that
                                // refresh fails.
                                InvitationManager.getInstance(getActivity()).setInstallFromResponse(result);
                                // Uses always rather than done, so the success toast and closing
                                // happen whether the feature matrix refresh resolves or rejects;
                                // the state and both results are ignored.
                                FeatureMatrixManager.updateFeatureMatrix(getActivity()).always(new UIAlwaysCallback<CFFeatureMatrixModel, Exception>(getActivity()) {
                                    @Override
                                    protected void always(Promise.State state, CFFeatureMatrixModel doneResponse, Exception rejectResponse) {
                                        Toast.makeText(getActivity(), getString(R.string.friend_invitation_redeem_success), Toast.LENGTH_LONG).show();
                                        // Closes the hosting activity, leaving the redemption
                                        // screen.
                                        getActivity().finish();
                                    }
                                });
                            }
                        }).fail(new UIFailCallback<Exception>(FriendInvitationManualRedeemFragment.this.getActivity()) {
                    @Override
                    public void fail(Exception result) {
                        // Only an ApiException with error code 12 is parsed as a validation error;
                        // any other failure goes straight to the generic toast.
                        if ((result instanceof ApiException) && ((ApiException) result).getApiErrorCode() == 12) {
                            try {
                                // Shows the `de` localized message of the first error in the
                                // parsed wrapper.
                                CFValidationError error = JSONUtils.parseJsonObject(((ApiException) result).getJsonResponse(), CFValidationError.MultiWrapper.class).errors.get(0);
                                Toast.makeText(getActivity(), error.getLocalized_messages().de, Toast.LENGTH_LONG).show();
                                // Returns so the generic failure toast is not shown as well.
                                return;
                            } catch (RuntimeException ignore) {
                            }
                        }
                        Toast.makeText(getActivity(), getString(R.string.friend_invitation_redeem_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the input on every resume, including when the user returns to the screen.
        input.requestFocus();
    }
}
