/*
 * Gets a channel's live stream from the API, stores it as the adapter's referenced model and
 * returns it through a promise. The caller passes the auth flags and stream type. The no-argument
 * fetch uses false, false and "hls". The live stream is identified by the channel's own id. A
 * failed call rejects the returned promise through FailDelegation.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.CFLiveStreamCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFLiveStream;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFLiveStreamModel;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFChannelLiveStreamAdapter extends AbstractCFReferencingAdapter<CFChannelModel, CFLiveStreamModel>{

	public CFChannelLiveStreamAdapter(CFChannelModel channel){
		super(channel);
	}
	
	@Override
	protected Class<CFLiveStreamModel> getReferencedModelClass() {
		return CFLiveStreamModel.class;
	}

	@Override
	protected String getReferencedModelId() {
		// The live stream is looked up under the id of the channel it belongs to.
		return this.getModel().getId();
	}
	
	public Promise<CFLiveStreamModel, Exception, Void> fetchReferencedModel(boolean iapAuth, boolean proTv, String streamType){
		final Deferred<CFLiveStreamModel, Exception, Void> dfd = new DeferredObject<CFLiveStreamModel, Exception, Void>();
		
		CFLiveStreamCall call = new CFLiveStreamCall(this.getModel().getId(), iapAuth, proTv, streamType);
		Promise<ApiHttpResponse, Exception, Void> request = call.get();
		
		request.done(new DoneCallback<ApiHttpResponse>() {
			@Override
			public void onDone(ApiHttpResponse result) {
				// Parses the response body as a single JSON object, not an array.
				CFLiveStreamModel liveStreamModel = new CFLiveStreamModel(JSONUtils.parseJsonObject(result.getContent(), CFLiveStream.class)); 
				//set the referenced model before resolving everything
				CFChannelLiveStreamAdapter.this.setReferencedModel(liveStreamModel);
				dfd.resolve(liveStreamModel);
			}
		}).fail(new FailDelegation<>(dfd));
		
		return dfd.promise();
	}
	
	@Override
	public Promise<CFLiveStreamModel, Exception, Void> fetchReferencedModel() {
		return this.fetchReferencedModel(false, false, "hls");
	}

}
