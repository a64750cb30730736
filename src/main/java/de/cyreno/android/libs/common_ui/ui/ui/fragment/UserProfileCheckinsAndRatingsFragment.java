/*
 * Shows a user's last show ratings or last check-ins, chosen by infoItemType in the params bundle,
 * and opens the referenced TV show when an entry is tapped. onCreate picks the adapter layout for
 * the type, and onActivityCreated shows a loading footer and attaches the adapter. When the user
 * model is loaded, onUserModelLoaded clears the adapter and chains two deferred steps: first fetch
 * the ratings or check-ins and wrap them as models, then resolve the shows they reference.
 * ShowsLoadedDoneCallback receives the resolved list and fills the adapter and footer.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.shiny.data.CFUserCheckins;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserShowRatings;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.AbstractCFShowReferencingAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFShowRatingShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowRatingModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastCheckinsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastShowRatingsModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.UserProfileCheckinsAndRatingsAdapter;

import java.util.List;

import org.jdeferred.DoneCallback;

public class UserProfileCheckinsAndRatingsFragment extends UserProfileSubInfoFragment {

    private static final String TAG = UserProfileCheckinsAndRatingsFragment.class.getSimpleName();

    private UserProfileCheckinsAndRatingsAdapter mAdapter;
    private UserProfileInfoItemType mType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //This fragment needs param-bundle (with type)
        Bundle fragmentArgs = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        // The catch logs and finishes the hosting activity on any failure here: no bundle, a
        // missing or unknown type name, or a type this fragment does not support. In that case
        // mAdapter stays unset.
        try {
            mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, fragmentArgs.getString("infoItemType"));

            //depending on type, get different adaptor
            switch (mType) {
                case RATED_SHOWS:
                    mAdapter = new UserProfileCheckinsAndRatingsAdapter(getActivity(), R.layout.user_profile_ratet_show_list_cell);
                    break;

                case LAST_CHECKINS:
                    mAdapter = new UserProfileCheckinsAndRatingsAdapter(getActivity(), R.layout.user_profile_last_checkin_list_cell);
                    break;

                // Only RATED_SHOWS and LAST_CHECKINS are supported; any other type is thrown and
                // handled by the catch below.
                default:
                    throw new IllegalArgumentException("fragment needs param: 'infoItemType' of value RATED_SHOWS or LAST_CHECKINS");
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            getActivity().finish();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading footer stays until ShowsLoadedDoneCallback replaces it with NOTHING or
        // NO_RESULT.
        super.setFooterState(FooterState.LOAD_COMMENTS);
        setListAdapter(mAdapter);
    }

    //
    // Action if UserModel got loaded
    //
    @Override
    protected void onUserModelLoaded() {
        //Clear list of Adaptors
        mAdapter.clear();

        switch (mType) {
            case RATED_SHOWS:

                // The ratings arrive through a deferred; the list fills only when both this
                // request and the later show lookup complete.
                userModel.getLastShowRatings().done(new DoneCallback<CFUserLastShowRatingsModel>() {
                    @Override
                    public void onDone(CFUserLastShowRatingsModel cfUserLastShowRatingsModel) {

                        Class showRatingModelClass = CFShowRatingModel.class;
                        Class showRatingAdapterClass = CFShowRatingShowAdapter.class;

                        // Turns the raw rating data list into CFShowRatingModel instances, which
                        // are needed for the show lookup that follows.
                        List<CFShowRatingModel> showRatings = AbstractCFDataModel.getModelListOfDataList(
                                showRatingModelClass, cfUserLastShowRatingsModel.getData().getRatings());

                        // Resolves the show referenced by each rating and hands the resulting
                        // adapter objects to ShowsLoadedDoneCallback.
                        CFShowRatingShowAdapter.getReferencedShows(showRatingAdapterClass, showRatings)
                                .done(new ShowsLoadedDoneCallback<CFShowRatingShowAdapter>());
                    }
                });

                break;

            case LAST_CHECKINS:
                userModel.getLastCheckins().done(new DoneCallback<CFUserLastCheckinsModel>() {
                    @Override
                    public void onDone(CFUserLastCheckinsModel cfUserLastCheckinsModel) {

                        Class commentModelClass = CFCommentModel.class;
                        Class commentAdapterClass = CFCommentShowAdapter.class;

                        // Same two-step path as the ratings branch, but with check-in data wrapped
                        // as CFCommentModel.
                        List<CFCommentModel> commentModels = AbstractCFDataModel.getModelListOfDataList(
                                commentModelClass, cfUserLastCheckinsModel.getData().getCheckins());

                        CFCommentShowAdapter.getReferencedShows(commentAdapterClass, commentModels)
                                .done(new ShowsLoadedDoneCallback<CFCommentShowAdapter>());
                    }
                });

                break;

            // Other types load nothing; onCreate has already finished the activity for them.
            default:
                break;
        }
    }

    /**
     * Opens the referenced show
     *
     * @param l        list view
     * @param v        current view
     * @param position current position
     * @param id       row id
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // List items are show-referencing adapter objects, not shows. The show comes from
        // getReferencedModel() and is cast to CFShowModel.
        AbstractCFShowReferencingAdapter referencingAdapter = (AbstractCFShowReferencingAdapter) l.getItemAtPosition(position);
        CFShowModel show = (CFShowModel) referencingAdapter.getReferencedModel();

        // A null show means it could not be resolved; the user gets a short toast instead of
        // navigation.
        if (show != null) {
            //Show show
            Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
            CFBundleHelper.addParamBundleToIntent(userProfileIntent, show);
            startActivity(userProfileIntent);

        } else {
            //Show notice
            Toast notFoundToast = Toast.makeText(getActivity(), getString(R.string.user_profile_show_not_found_toast), Toast.LENGTH_SHORT);
            notFoundToast.show();
        }
    }

    /**
     * Generic over the referencing adapter type so that one callback serves both ratings and
     * check-ins. It is built with the fragment's current activity, which UIDoneCallback receives.
     */
    private class ShowsLoadedDoneCallback<T extends AbstractCFShowReferencingAdapter> extends UIDoneCallback<List<T>> {

        protected ShowsLoadedDoneCallback() {
            super(UserProfileCheckinsAndRatingsFragment.this.getActivity());
        }

        @Override
        public void done(List<T> referencingAdapters) {
            // An empty resolved list shows NO_RESULT and adds nothing; otherwise the items are
            // appended to the adapter onUserModelLoaded cleared.
            if (referencingAdapters.size() > 0) {
                mAdapter.addAll(referencingAdapters);
                UserProfileCheckinsAndRatingsFragment.super.setFooterState(FooterState.NOTHING);
            } else {
                UserProfileCheckinsAndRatingsFragment.super.setFooterState(FooterState.NO_RESULT);
            }
        }
    }
}
