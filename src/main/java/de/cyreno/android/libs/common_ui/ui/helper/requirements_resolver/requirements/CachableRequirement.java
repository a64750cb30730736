/*
 * Base for requirements that fetch one cached model by a string id from the params bundle.
 * requestRequirements gives startRequirementTasks a fresh list to fill. Subclasses override that
 * method, call super to get the main model's promise, and chain their related fetches on it.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.MissingParameterException;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.ModelRequirement;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class CachableRequirement<T extends Cachable> implements ModelRequirement {
	@Override
	public List<Promise<?, Exception, ?>> requestRequirements(Bundle params) {
        List<Promise<?, Exception, ?>> promises = new ArrayList<Promise<?, Exception, ?>>();
        startRequirementTasks(promises, params);

		return promises;
	}

    protected Promise<T, Exception, Void> startRequirementTasks(List<Promise<?, Exception, ?>> promises, Bundle params) {
        Promise<T, Exception, Void> requirementPromise;

        // Without a bundle there is nothing to read, so the result is a promise already rejected
        // with the name params.
        if (params == null) {
            requirementPromise = new DeferredObject<T, Exception, Void>().reject(new MissingParameterException("params")).promise();
        } else {
            String id = null;
            if ((id = params.getString(getIdKey())) == null) {
                requirementPromise = new DeferredObject<T, Exception, Void>().reject(new MissingParameterException(getIdKey())).promise();
            } else {

                // The shared CacheController instance looks up the model by the subclass's class
                // and id.
                requirementPromise = CacheController.getInstance().get(getCachableClass(), id);
            }

            // Both the cache fetch and the missing-id rejection enter the list, so a resolver sees
            // either outcome.
            promises.add(requirementPromise);
        }
        return requirementPromise;
    }


	protected abstract Class<T> getCachableClass();
	/**
	 * Bundle key holding the string id; also the name reported when it is missing.
	 */
	protected abstract String getIdKey();
}
