/*
 * Gathers the promises of several model requirements for one params bundle and combines them into
 * a single promise a screen can wait on. The static factories differ only in where the bundle
 * comes from: CFBundleHelper reads it from saved state with an activity or a fragment.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class RequirementsResolver {

	private final Bundle params;
	private final ModelRequirement[] modelRequirements;

	public static RequirementsResolver createFromSavedInstanceState(Bundle savedInstanceState, Activity activity, ModelRequirement... ModelRequirements) {
		return new RequirementsResolver(CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, activity), ModelRequirements);
	}

	public static RequirementsResolver createFromSavedInstanceState(Bundle savedInstanceState, Fragment fragment, ModelRequirement... ModelRequirements) {
		return new RequirementsResolver(CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, fragment), ModelRequirements);
	}

	public RequirementsResolver(Bundle params, ModelRequirement... modelRequirements) {
		this.params = params;
		this.modelRequirements = modelRequirements;
	}

    /**
     * Each call asks every requirement again, so fetches restart; synchronized keeps two calls on
     * one instance from running at once.
     */
    public synchronized Promise<MultipleResults, OneReject, MasterProgress> startResolving() {
        List<Promise> tasks = new ArrayList<Promise>();

        for (ModelRequirement modelRequirement : modelRequirements) {
            List<Promise<?, Exception, ?>> modelTasks = modelRequirement.requestRequirements(params);
            tasks.addAll(modelTasks);
        }

        // With no requirements, or none yielding a promise, this resolves at once with null
        // instead of a MultipleResults, so done handlers must allow null.
        if (tasks.isEmpty()) {
            return new DeferredObject().resolve(null).promise();
        } else {
            DeferredManager deferredManager = new DefaultDeferredManager();
            // The combined promise resolves when all tasks resolve, with results in list order,
            // and rejects on the first rejection.
            return deferredManager.when(tasks.toArray(new Promise[tasks.size()]));
        }
    }
}
