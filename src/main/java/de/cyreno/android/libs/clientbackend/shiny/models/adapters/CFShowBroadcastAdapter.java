/*
 * Links a show to a broadcast through the broadcast embedded in the show's data. It can also load
 * the show's next broadcast from the cache controller, keyed by the show id. A
 * FileNotFoundException from the cache means there is no next broadcast, and the promise resolves
 * to null. Any other failure rejects the promise.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFShowNextBroadcast;

import java.io.FileNotFoundException;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFShowBroadcastAdapter extends AbstractCFBroadcastReferencingAdapter<CFShowModel> {

	public CFShowBroadcastAdapter(CFShowModel model){
		super(model);
	}
	
	@Override
	protected String getReferencedModelId() {
		// The referenced broadcast is the one nested in the show data, not the next one returned
		// by fetchNextBroadcast.
		return this.getModel().getData().getBroadcast().getId();
	}
	
	/**
	 * gets the next broadcast running of a show.
	 * the returned value can be null.
	 * @return null, if there is no next broadcast or the broadcast model
	 */
	public Promise<CFBroadcastModel, Exception, Void> fetchNextBroadcast(){
		final Deferred<CFBroadcastModel, Exception, Void> broadcast_dfd = new DeferredObject<CFBroadcastModel, Exception, Void>(); 
		CacheController.getInstance().get(CFShowNextBroadcast.class, this.getModel().getId()).done(new DoneCallback<CFShowNextBroadcast>() {
			@Override
			public void onDone(CFShowNextBroadcast cfShowNextBroadcast) {
				broadcast_dfd.resolve(cfShowNextBroadcast.getBroadcast());
			}
		}).fail(new FailCallback<Exception>() {
			@Override
			public void onFail(Exception e) {
				// Only this exception type counts as "no next broadcast"; all other errors are
				// passed on as a rejection.
				if(e instanceof FileNotFoundException) broadcast_dfd.resolve(null);
				else broadcast_dfd.reject(e);
			}
		});
		return broadcast_dfd.promise();
	}
}
