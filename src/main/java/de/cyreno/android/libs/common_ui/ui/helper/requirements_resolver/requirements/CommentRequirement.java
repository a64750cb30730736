/*
 * Requires a comment, fetched through the shared cache by the string under "comment_id", plus any
 * of its user, show, conversation and ratings. Each chosen extra gets a deferred whose promise
 * joins the list right away and is filled only after the comment resolves. User and show come
 * through adapters, while conversation and ratings come through the comment model's own getters. A
 * failed comment fetch is passed to every chosen extra's deferred.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentUserAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentConversationModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

import java.util.Arrays;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CommentRequirement extends CachableRequirement<CFCommentModel> {
    private List<REQUIRE_RELATED> related_requirements;

    public CommentRequirement() {
        // An empty array means only the comment itself is fetched.
        this(new REQUIRE_RELATED[0]);
    }

    public CommentRequirement(REQUIRE_RELATED... related_requirements) {
        // Only membership is tested later, so the order and repeats of the arguments do not
        // matter.
        this.related_requirements = Arrays.asList(related_requirements);

    }

    @Override
    protected Class<CFCommentModel> getCachableClass() {
        return CFCommentModel.class;
    }

    @Override
    protected String getIdKey() {
        return "comment_id";
    }

    @Override
    protected Promise<CFCommentModel, Exception, Void> startRequirementTasks(List<Promise<?, Exception, ?>> promises, Bundle params) {
        // Super runs first, so the comment promise leads the list and the extras follow in the
        // order of the checks below: CommentRequirement(RATINGS, USER) gives comment, user,
        // ratings, the order they appear in among the resolver's results.
        Promise<CFCommentModel, Exception, Void> comment_dfd = super.startRequirementTasks(promises, params);

        if (related_requirements.contains(REQUIRE_RELATED.USER)) {
            // Created before the comment settles, so the resolver counts the user fetch from the
            // start.
            final Deferred<CFUserModel, Exception, ?> user_dfd = new DeferredObject<CFUserModel, Exception, Object>();
            promises.add(user_dfd.promise());

            // The user adapter reads the reference from the fetched comment; its result or failure
            // is handed to user_dfd.
            comment_dfd.done(new DoneCallback<CFCommentModel>() {
                @Override
                public void onDone(CFCommentModel commentModel) {
                    new CFCommentUserAdapter(commentModel)
                            .fetchReferencedModel()
                            .done(new DoneDelegation<CFUserModel>(user_dfd))
                            .fail(new FailDelegation<CFUserModel>(user_dfd));

                }
            }).fail(new FailDelegation<CFCommentModel>(user_dfd));
        }
        if (related_requirements.contains(REQUIRE_RELATED.SHOW)) {
            final Deferred<CFShowModel, Exception, ?> show_dfd = new DeferredObject<CFShowModel, Exception, Object>();
            promises.add(show_dfd.promise());

            // Same chain as the user branch, with the show adapter and show_dfd.
            comment_dfd.done(new DoneCallback<CFCommentModel>() {
                @Override
                public void onDone(CFCommentModel commentModel) {
                    new CFCommentShowAdapter(commentModel)
                            .fetchReferencedModel()
                            .done(new DoneDelegation<CFShowModel>(show_dfd))
                            .fail(new FailDelegation<CFShowModel>(show_dfd));

                }
            }).fail(new FailDelegation<CFCommentModel>(show_dfd));
        }
        if (related_requirements.contains(REQUIRE_RELATED.CONVERSATION)) {
            final Deferred<CFCommentConversationModel, Exception, ?> conversation_dfd = new DeferredObject<CFCommentConversationModel, Exception, Object>();
            promises.add(conversation_dfd.promise());

            // Here the comment model itself supplies the conversation promise, with no adapter;
            // both outcomes go to conversation_dfd.
            comment_dfd.done(new DoneCallback<CFCommentModel>() {
                @Override
                public void onDone(CFCommentModel commentModel) {

                    commentModel.getConversation()
                            .done(new DoneDelegation<CFCommentConversationModel>(conversation_dfd))
                            .fail(new FailDelegation<CFCommentConversationModel>(conversation_dfd));

                }
            }).fail(new FailDelegation<CFCommentModel>(conversation_dfd));
        }
        if (related_requirements.contains(REQUIRE_RELATED.RATINGS)) {
            final Deferred<CFCommentRatingsModel, Exception, ?> ratings_dfd = new DeferredObject<CFCommentRatingsModel, Exception, Object>();
            promises.add(ratings_dfd.promise());

            // Ratings follow the conversation pattern through getRatings.
            comment_dfd.done(new DoneCallback<CFCommentModel>() {
                @Override
                public void onDone(CFCommentModel commentModel) {

                    commentModel.getRatings()
                            .done(new DoneDelegation<CFCommentRatingsModel>(ratings_dfd))
                            .fail(new FailDelegation<CFCommentRatingsModel>(ratings_dfd));

                }
            }).fail(new FailDelegation<CFCommentModel>(ratings_dfd));
        }


        return comment_dfd;
    }

    /**
     * Selects which related models startRequirementTasks fetches along with the comment.
     */
    public enum REQUIRE_RELATED {
        USER, SHOW, CONVERSATION, RATINGS;
    }

    ;

}
