/*
 * Base for list fragments that show one part of a user profile. onCreate reads the argument bundle
 * and its "infoItemType" into mType. Each onResume resolves a UserRequirement from those
 * arguments, then stores the first result as userModel and calls the subclass hook
 * onUserModelLoaded. onSaveInstanceState puts the arguments back under "params".
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.UserRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;

import org.jdeferred.multiple.MultipleResults;

/**
 * Abstract base class for user profile sub-info fragments that need the loaded user model.
 */
public abstract class UserProfileSubInfoFragment extends CFListFragment {

    protected CFUserModel userModel;
    protected Bundle fragmentArgs;
    protected UserProfileInfoItemType mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentArgs = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        // The argument must name a UserProfileInfoItemType constant exactly; Enum.valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException for a missing one.
        this.mType   = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, fragmentArgs.getString("infoItemType"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resolving restarts on every resume, so onUserModelLoaded can run more than once per
        // fragment.
        RequirementsResolver requirementsResolver = new RequirementsResolver(fragmentArgs, new UserRequirement());

        requirementsResolver.startResolving()
                .done(new UIDoneCallback<MultipleResults>(getActivity()) {
                    @Override
                    public void done(MultipleResults results) {
                        // Index 0 is the result of the only requirement passed, the
                        // UserRequirement.
                        UserProfileSubInfoFragment.this.userModel = (CFUserModel) results.get(0).getResult();
                        onUserModelLoaded();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", fragmentArgs);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called once the user model has been resolved (resolving starts in <code>onResume()</code>).
     */
    protected abstract void onUserModelLoaded();
}
