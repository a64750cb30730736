package de.cyreno.android.libs.clientbackend.shiny.user.interaction;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;
import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.CreateCommentCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.CreateCommentReplyCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.DeleteCommentCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.ExternalRepostCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.RateCommentCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TwitterRetweetCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserAllCommentRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.AbstractUserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 ****************************************************************************
 * Provides interaction possibilities for the currently logged in acting user.
 *
 * Other APIs of this interaction manager:
 * Commenting, rating, deleting
 ****************************************************************************
 *
 */
public class CommentInteractionManager extends AbstractUserManager
{
    /**
     * Targets accepted by shareComment.
     */
    public enum SHARE_TARGETS
    {
        FACEBOOK,
        TWITTER,
        CYRENO;
    }

    public CommentInteractionManager(CFActingUser user)
    {
        super(user);
    }

    /**
     * Posts a new comment by the acting user for the provided show with the provided text. Returns a promise fired on finishing the action.
     *
     * @see #deleteComment(CFCommentModel)
     */
    public Promise<Void, Exception, Void> postComment(String text, CFShowModel showModel, boolean share_twitter, boolean share_facebook)
    {
        final SimpleDeferred dfd = new SimpleDeferred();
        // A top-level comment is posted with an empty related-user list.
        final CreateCommentCall call = new CreateCommentCall(text, showModel.getData().getId(), new ArrayList<CFRelatedUser>(), share_twitter, share_facebook);
        call.get().done(new DoneCallback<ApiHttpResponse>()
        {
            @Override
            public void onDone(ApiHttpResponse item)
            {
                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception reject)
            {
                dfd.reject(reject);
            }
        });
        return dfd.promise();
    }

    /**
     * Posts a new comment reply by the acting user for the provided parent comment with the provided text. Returns a promise fired on finishing the action.
     *
     * @see #deleteComment(CFCommentModel)
     */
    public Promise<Void, Exception, Void> replyToComment(String text, CFCommentModel commentModel, List<CFRelatedUser> relatedUsers, boolean share_twitter, boolean share_facebook)
    {
        final SimpleDeferred dfd = new SimpleDeferred();
        final CreateCommentReplyCall call = new CreateCommentReplyCall(text, commentModel.getData().getId(), commentModel.getData().getShow_id(), relatedUsers, share_twitter, share_facebook);
        call.get().done(new DoneCallback<ApiHttpResponse>()
        {
            @Override
            public void onDone(ApiHttpResponse item)
            {
                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception reject)
            {
                dfd.reject(reject);
            }
        });
        return dfd.promise();
    }

    /**
     * Deletes the comment of the provided comment data model and removes it from the cache.
     *
     * @see #postComment(String, CFShowModel, boolean, boolean)
     */
    public Promise<Void, Exception, Void> deleteComment(final CFCommentModel comment)
    {
        final SimpleDeferred dfd = new SimpleDeferred();
        DeleteCommentCall call = new DeleteCommentCall(comment);
        call.get().done(new DoneCallback<ApiHttpResponse>()
        {
            @Override
            public void onDone(ApiHttpResponse item)
            {
                // Only the comment itself leaves the local cache.
                CacheController.getInstance().remove(comment);
                // Note:
                // The delete of the server's CF_User_All_Comment_Ratings model (by deleting the comment) is ignored here

                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception reject)
            {
                dfd.reject(reject);
            }
        });
        return dfd.promise();
    }

    /**
     * Rates the comment with the provided rating value for the user.
     * @param rate_on_twitter If the comment has an associated twitter tweet, the passed rating action will be applied to the tweet also.
     */
    public Promise<Void, Exception, Void> rateComment(final CFCommentModel comment, final int new_rating, boolean rate_on_twitter)
    {
        final SimpleDeferred dfd = new SimpleDeferred();

        // One-element arrays so the anonymous callback below can change the deltas.
        final int[] commentLikesDelta = new int[1];
        // The deltas start as if there were no earlier rating: 1 adds one upvote, -1 adds one
        // downvote, 0 adds nothing. The switch then subtracts the rating being replaced.
        commentLikesDelta[0] = (new_rating == 1) ? 1 : 0;
        final int[] commentDislikesDelta = new int[1];
        commentDislikesDelta[0] = (new_rating == -1) ? 1 : 0;
        RateCommentCall call = new RateCommentCall(comment, new_rating, rate_on_twitter);

        // Start a request parallel to the rating call, without waiting, for the acting user's current comment ratings
        Promise<CFUserAllCommentRatingsModel, Exception, Void> user_ratings_retrieval = CacheController.getInstance().get(CFUserAllCommentRatingsModel.class, user.getModel().getData().getUser_id());

        DefaultDeferredManager deferredManager = new DefaultDeferredManager();
        // when() waits for both promises, and the results keep argument order. Index 1 is
        // therefore the ratings model. If either promise fails, nothing local is changed.
        Promise combinedPromise = deferredManager.when(call.get(), user_ratings_retrieval);
        combinedPromise.done(new DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults results)
            {
                // Get the retrieved user_ratings model result

                CFUserAllCommentRatingsModel ratingsModel = (CFUserAllCommentRatingsModel) results.get(1).getResult();
                CFCommentRating commentRating = ratingsModel.getRatingForComment(comment);

                // Example: the comment was liked and new_rating is -1. That gives likes delta
                // 1-1... rather 0-1 = -1 and dislikes delta +1, so upvotes drop by one and
                // downvotes rise by one. A value outside -1, 0 and 1 matches no case and leaves
                // both deltas at 0.
                if (commentRating != null)
                {
                    // All possible rating mutations also affect the cyreno-ratings of the comment (that's why the deltas were introduced)

                    switch (new_rating)
                    {
                        case -1:
                            // Dislike the comment:
                            // Unlike mutation
                            if (commentRating.isLikes())
                            {
                                commentLikesDelta[0]--;
                            }
                            commentRating.setLikes(false);
                            break;

                        case 0:
                            // Remove the rating:
                            // Unlike or undislike mutation (depending on what there was before)
                            if (commentRating.isLikes())
                            {
                                commentLikesDelta[0]--;
                            }
                            else
                            {
                                commentDislikesDelta[0]--;
                            }
                            ratingsModel.removeRatedComment(comment);
                            break;

                        case 1:
                            // Like the comment:
                            // Undislike mutation
                            if (!commentRating.isLikes())
                            {
                                commentDislikesDelta[0]--;
                            }
                            commentRating.setLikes(true);
                            break;
                    }
                }
                else if (new_rating != 0)
                {
                    // Reached only without an earlier rating and with a non-zero value. A 0
                    // without an earlier rating records nothing, and both deltas stay 0.
                    ratingsModel.addRatedComment(comment, new_rating == 1, user.getModel());
                }

                ratingsModel.notifyDataUpdate();

                // Mutate the comment data
                CFComment commentData = comment.getData();
                // The comment's counts are adjusted locally from the deltas instead of being
                // refetched.
                commentData.setUpvotes(commentData.getUpvotes() + commentLikesDelta[0]);
                commentData.setDownvotes(commentData.getDownvotes() + commentDislikesDelta[0]);
                comment.notifyDataUpdate();

                dfd.resolve();
            }
        }).fail(new FailCallback<OneReject>() {
            @Override
            public void onFail(OneReject oneReject)
            {
                // Rejects with the first failed promise's reject value.
                dfd.reject((Exception) oneReject.getReject());
            }
        });

        return dfd;
    }

    /**
     * Shares the passed comment via the given targets.
     */
    public Promise<Void, Exception, Void> shareComment(CFCommentModel comment, Set<SHARE_TARGETS> share_targets)
    {
        // All chosen share actions run concurrently. The result resolves when every action is done
        // and rejects on the first failure.
        SimpleDeferred dfd = new SimpleDeferred();

        // First group the common targets together
        Set<SHARE_TARGETS> externalRepostTargets = new HashSet<>();

        // Set for all actions needed to share the comment appropriately
        Set<Promise> shareActions = new HashSet<>();

        // -- Cyreno --
        if (share_targets.contains(SHARE_TARGETS.CYRENO))
        {
            // Example: text "hi" by screen name "fan" gives "\"hi\" via @fan". It is posted as a
            // reply with both external share flags off.
            String shareCommentText = String.format("\"%s\" via @%s", comment.getData().getText(), comment.getData().getUser().getUser_screen_name());

            // Add the comment's author as a related user to show him in the post
            List<CFRelatedUser> relatedUsers = comment.getData().getRelated_users();
            CFUserProfileBasicInfo author = comment.getData().getUser();

            // Twitter authors are referenced by their twitter user id, all others by their user id
            if (author.getSource().equals(ChatSystemType.TW.name().toLowerCase()))
            {
                relatedUsers.add(new CFRelatedUser(author.getSource(), author.getUser_id_tw(), author.getUser_screen_name()));
            }
            else
            {
                relatedUsers.add(new CFRelatedUser(author.getSource(), author.getUser_id(), author.getUser_screen_name()));
            }

            // For twitter comments, add a related user for every user mentioned in the comment's text
            if (comment.getData().getSource().equals(ChatSystemType.TW))
            {
                List<String> mentions = CFUtils.findUserMentions(comment.getData().getText());
                for (String mention : mentions)
                {
                    // Attention: user_id is missing for TW! (STUB!)
                    relatedUsers.add(new CFRelatedUser(ChatSystemType.TW.name().toLowerCase(), "0", mention));
                }
            }

            // Send the additional reply
            shareActions.add(replyToComment(shareCommentText, comment, relatedUsers, false, false));
        }

        // -- Twitter --
        if (share_targets.contains(SHARE_TARGETS.TWITTER))
        {
            // Only comments from Twitter can be retweeted natively. Others are reposted through
            // the server.
            if (comment.getData().getSource().equals(ChatSystemType.TW))
            {
                // Use the native twitter retweet interface
                shareActions.add(new TwitterRetweetCall(comment).get());
            }
            else
            {
                // Use the server
                externalRepostTargets.add(SHARE_TARGETS.TWITTER);
            }
        }

        // -- Facebook --
        if (share_targets.contains(SHARE_TARGETS.FACEBOOK))
        {
            // Use the server
            externalRepostTargets.add(SHARE_TARGETS.FACEBOOK);
        }

        // If there was at least one group which action needs the server call, add it
        if (!externalRepostTargets.isEmpty())
        {
            // Twitter and Facebook reposts are batched into a single server call.
            shareActions.add(new ExternalRepostCall(comment, externalRepostTargets).get());
        }

        // Wait for all share actions
        DefaultDeferredManager dm = new DefaultDeferredManager();
        // Only overall success or the first failure matters, so the order of promises in the set
        // is irrelevant.
        Promise pr = dm.when(shareActions.toArray(new Promise[shareActions.size()]));
        pr.done(new DoneCallback<MultipleResults>()
        {
            @Override
            public void onDone(MultipleResults results)
            {
                dfd.resolve();
            }
        })
        .fail(new FailCallback<OneReject>()
        {
            @Override
            public void onFail(OneReject oneReject)
            {
                dfd.reject((Exception) oneReject.getReject());
            }
        });

        return dfd.promise();
    }
}
