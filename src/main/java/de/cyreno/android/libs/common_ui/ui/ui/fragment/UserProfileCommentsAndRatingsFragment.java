/*
 * Shows one of a user's recent comment lists (their last comments, last mentions, or comments
 * rated negatively or positively), chosen by mType. When onUserModelLoaded runs, it requests the
 * matching list asynchronously, wraps the raw data in models and resolves the show each item
 * refers to, then fills mAdapter and sets the footer. The adapter is created in onCreate and
 * attached in onActivityCreated, with a LOAD_COMMENTS footer until results arrive. Tapping a row
 * opens the comment details screen for that row's show, or shows a toast when no show was
 * resolved.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.AbstractCFShowReferencingAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentRatingShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentSingleRatingModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastCommentsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastMentionsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastNegativeCommentRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastPositiveCommentRatingsModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.UserProfileCommentsAndRatingsAdapter;

import java.util.List;

import org.jdeferred.DoneCallback;

public class UserProfileCommentsAndRatingsFragment extends UserProfileSubInfoFragment {

	/**
	 * Created in onCreate and attached as list adapter in onActivityCreated; onUserModelLoaded
	 * clears it and fillAdapterWithData appends to it.
	 */
	private UserProfileCommentsAndRatingsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new UserProfileCommentsAndRatingsAdapter(getActivity(), R.layout.user_profile_comment_cell);
	}

	@Override
	protected void onUserModelLoaded() {
		// Cleared before the new request so a repeated load does not add rows after those of an
		// earlier one.
		mAdapter.clear();

		// Any type other than the four below sends no request and replaces the loading footer with
		// NO_RESULT at once.
		switch (mType) {
		case TOTAL_COMMENTS:
			// Comments and mentions both arrive as CFComment lists and share loadShowsForComments;
			// the two rating cases share loadShowsForCommentRatings.
			userModel.getLastComments().done(new DoneCallback<CFUserLastCommentsModel>() {
				@Override
				public void onDone(CFUserLastCommentsModel cfUserLastCommentsModel) {

					loadShowsForComments(cfUserLastCommentsModel.getData().getComments());
				}
			});
			break;

		case TOTAL_MENTIONS:
			userModel.getLastMentions().done(new DoneCallback<CFUserLastMentionsModel>() {
				@Override
				public void onDone(CFUserLastMentionsModel cfUserLastMentionsModel) {
					loadShowsForComments(cfUserLastMentionsModel.getData().getMentions());
				}
			});
			break;

		case TOTAL_NEGATIVE_COMMENT_RATING:
			userModel.getLastNegativeRatedComments().done(new DoneCallback<CFUserLastNegativeCommentRatingsModel>() {
				@Override
				public void onDone(CFUserLastNegativeCommentRatingsModel negativeRatings) {
					loadShowsForCommentRatings(negativeRatings.getData().getCommentRatings());
				}
			});
			break;

		case TOTAL_POSITIVE_COMMENT_RATING:
			userModel.getLastPositiveRatedComments().done(new DoneCallback<CFUserLastPositiveCommentRatingsModel>() {
				@Override
				public void onDone(CFUserLastPositiveCommentRatingsModel positiveRatings) {
					loadShowsForCommentRatings(positiveRatings.getData().getCommentRatings());
				}
			});
			break;

		default:
			super.setFooterState(CFListFragment.FooterState.NO_RESULT);
			break;
		}
	}

	/**
	 * Wraps each CFCommentRating in a CFCommentSingleRatingModel, then has
	 * CFCommentRatingShowAdapter resolve the shows those models reference; the resulting row
	 * adapters reach fillAdapterWithData through a UIDoneCallback built with the activity.
	 */
	private void loadShowsForCommentRatings(List<CFCommentRating> commentRatings) {

		List<CFCommentSingleRatingModel> commentRatingModels = CFCommentSingleRatingModel.getModelListOfDataList(CFCommentSingleRatingModel.class, commentRatings);

		CFCommentRatingShowAdapter.getReferencedShows(CFCommentRatingShowAdapter.class, commentRatingModels).done(new UIDoneCallback<List<CFCommentRatingShowAdapter>>(getActivity()) {
			@Override
			public void done(List<CFCommentRatingShowAdapter> cfCommentRatingShowAdapters) {
				fillAdapterWithData(cfCommentRatingShowAdapters);
			}
		});

	}

	/**
	 * Same pipeline as loadShowsForCommentRatings, but for plain comments wrapped in
	 * CFCommentModel and resolved by CFCommentShowAdapter.
	 */
	private void loadShowsForComments(List<CFComment> comments) {
		List<CFCommentModel> commentModels = CFCommentModel.getModelListOfDataList(CFCommentModel.class, comments);

		CFCommentShowAdapter.getReferencedShows(CFCommentShowAdapter.class, commentModels).done(new UIDoneCallback<List<CFCommentShowAdapter>>(getActivity()) {
			@Override
			public void done(List<CFCommentShowAdapter> cfCommentShowAdapters) {
				fillAdapterWithData(cfCommentShowAdapters);
			}
		});

	}

	/**
	 * Accepts either row type, since both extend AbstractCFShowReferencingAdapter.
	 */
	private void fillAdapterWithData(List<? extends AbstractCFShowReferencingAdapter> showAdapters) {
		mAdapter.addAll(showAdapters);
		// At least one row hides the footer (NOTHING); an empty result replaces the loading footer
		// with NO_RESULT, e.g. 0 rows gives the no-result footer.
		if (showAdapters.size() > 0) {
			super.setFooterState(CFListFragment.FooterState.NOTHING);
		}
		else {
			super.setFooterState(CFListFragment.FooterState.NO_RESULT);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stays until fillAdapterWithData or the default branch of onUserModelLoaded sets another
		// footer state.
		super.setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);

		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view from super is not returned; this fragment inflates its own comment list layout.
		return inflater.inflate(R.layout.generic_comments_list_fragment, null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are CFCommentShowAdapter or CFCommentRatingShowAdapter, as filled above, so the
		// else branch treats every non-comment row as a rating row.
		AbstractCFShowReferencingAdapter showReferencingAdapter = (AbstractCFShowReferencingAdapter) l.getItemAtPosition(position);

		CFCommentModel comment;

		if (showReferencingAdapter instanceof CFCommentShowAdapter) {
			CFCommentShowAdapter showAdapter = (CFCommentShowAdapter) showReferencingAdapter;
			comment = showAdapter.getModel();
		}
		else {
			CFCommentRatingShowAdapter showAdapter = (CFCommentRatingShowAdapter) showReferencingAdapter;
			// A rating row holds the rated comment only as a dump; a CFCommentModel is built from
			// it and put into the CacheController instance, so both row types pass a
			// CFCommentModel on.
			comment = new CFCommentModel(showAdapter.getModel().getData().getComment_dump());
			CacheController.getInstance().put(comment);
		}

		// Null when the referenced show could not be resolved; the row then shows a toast instead
		// of opening details.
		CFShowModel show = (CFShowModel) showReferencingAdapter.getReferencedModel();

		if (show != null) {
			Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());

			// Show and comment travel together in the intent's parameter bundle for the comment
			// details activity.
			CFBundleHelper.addParamBundleToIntent(commentIntent, show, comment);

			startActivity(commentIntent);
		}
		else {
			Toast notFoundToast = Toast.makeText(getActivity(), getString(R.string.user_profile_show_not_found_toast), Toast.LENGTH_SHORT);
			notFoundToast.show();
		}
	}
}
