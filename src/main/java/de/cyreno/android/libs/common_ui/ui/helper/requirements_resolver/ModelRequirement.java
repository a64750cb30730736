/*
 * Given the params bundle, a requirement starts its fetches and returns their promises.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver;

import android.os.Bundle;

import java.util.List;

import org.jdeferred.Promise;

public interface ModelRequirement {
    List<Promise<?, Exception, ?>> requestRequirements(Bundle params);
}
