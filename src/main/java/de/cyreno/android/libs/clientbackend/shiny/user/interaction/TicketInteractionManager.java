/*
 * Fetches, or subscribes to, a ticket identified by a tag and turns the server's JSON into a
 * CFTicketModel. Both methods build a TicketByTagCall for the tag and differ only in the HTTP
 * verb: subscribeForTag posts and getTicketByTag gets. The response content is parsed with
 * "ticket" passed as the wrapper name. The promise resolves with the model, or rejects with the
 * request's or the parser's exception.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.interaction;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TicketByTagCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFTicket;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFTicketModel;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.AbstractUserManager;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class TicketInteractionManager extends AbstractUserManager {

    public TicketInteractionManager(CFActingUser user) {
        super(user);
    }

    /**
     * Sends the tag with POST; the answer is parsed exactly as in getTicketByTag.
     */
    public Promise<CFTicketModel, Exception, Void> subscribeForTag(String tag) {
        final Deferred<CFTicketModel, Exception, Void> dfd = new DeferredObject<>();
        new TicketByTagCall(tag).post()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse apiHttpResponse) {
                        try {
                            // Creating the model and data classes reflectively can throw these two
                            // checked exceptions; catching them rejects the promise instead of
                            // letting them escape the callback.
                            CFTicketModel ticketModel = AbstractCFDataModel.createFromWrappedJson(CFTicketModel.class, CFTicket.class, apiHttpResponse.getContent(), "ticket");
                            dfd.resolve(ticketModel);
                        } catch (IllegalAccessException | InstantiationException e) {
                            dfd.reject(e);
                        }
                    }
                })
                .fail(new FailDelegation<>(dfd));
        return dfd.promise();
    }

    public Promise<CFTicketModel, Exception, Void> getTicketByTag(String tag) {
        final Deferred<CFTicketModel, Exception, Void> dfd = new DeferredObject<>();
        // Same parsing path as subscribeForTag, but the request is sent with GET.
        new TicketByTagCall(tag).get()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse apiHttpResponse) {
                        try {
                            CFTicketModel ticketModel = AbstractCFDataModel.createFromWrappedJson(CFTicketModel.class, CFTicket.class, apiHttpResponse.getContent(), "ticket");
                            dfd.resolve(ticketModel);
                        } catch (IllegalAccessException | InstantiationException e) {
                            dfd.reject(e);
                        }
                    }
                })
                .fail(new FailDelegation<>(dfd));
        return dfd.promise();
    }
}
