/*
 * Keeps the feature matrix, derived from the user's purchases, cached in preferences and refreshed
 * when the purchases change. updateFeatureMatrix syncs purchases, persists the returned matrix,
 * records a hash of the purchase list and posts a sticky event. getFeatureMatrix serves the
 * persisted copy when requiresUpdate reports no purchase change, and syncs otherwise or when
 * nothing is persisted yet.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.data;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.greenrobot.event.EventBus;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public final class FeatureMatrixManager {
	public static final EventBus EVENT_BUS = new EventBus();
	private static final String FEATURE_MATRIX_FILENAME = "featureMatrix";
	private static final String KEY_MATRIX = "matrix";
	/**
	 * Held only in memory and starting at -1, so after a process start requiresUpdate compares
	 * against -1 and, unless the purchase list hash happens to be -1, triggers a sync before the
	 * stored matrix is used.
	 */
	private static int lastPurchasesHash = -1;

	private FeatureMatrixManager() {}

	public static Promise<CFFeatureMatrixModel, Exception, Void> updateFeatureMatrix(final Context context) {
		final Deferred<CFFeatureMatrixModel, Exception, Void> dfd = new DeferredObject<CFFeatureMatrixModel, Exception, Void>();
		final PersistentPurchasesManager purchasesManager = new PersistentPurchasesManager(context);
		purchasesManager.syncPurchases().done(new DoneCallback<CFFeatureMatrixModel>() {
			@Override
			public void onDone(final CFFeatureMatrixModel featureMatrixModel) {
				// Cache the new Model
				saveFeatureMatrix(context, featureMatrixModel);

				// Remember the hash, it lets us know whether the Purchases have changed and the Matrix is not valid anymore
				lastPurchasesHash = purchasesManager.getAllPurchases().hashCode();

				// Resolve this deferred and inform passive listeners of the update
				dfd.resolve(featureMatrixModel);

				// Posted sticky so subscribers that register later still receive the latest matrix
				// from the bus; dfd is resolved first, so its done callbacks run before bus
				// subscribers see the event.
				EVENT_BUS.postSticky(new FeatureMatrixUpdatedEvent(featureMatrixModel.getData()));
			}
		}).fail(new FailDelegation<>(dfd));

		return dfd.promise();
	}

	private static void saveFeatureMatrix(final Context context, final CFFeatureMatrixModel featureMatrixModel) {
		final PreferencesManager preferencesManager = new PreferencesManager(context, FEATURE_MATRIX_FILENAME);
		// The matrix data is stored as its JSON string under one key, which getFeatureMatrix
		// parses back with JSONUtils.
		preferencesManager.setPreference(KEY_MATRIX, featureMatrixModel.getData().getAsJSON());
	}

	public static Promise<CFFeatureMatrixModel, Exception, Void> getFeatureMatrix(final Context context) {
		final Deferred<CFFeatureMatrixModel, Exception, Void> dfd = new DeferredObject<CFFeatureMatrixModel, Exception, Void>();

		if (requiresUpdate(context)) {
			updateFeatureMatrix(context).done(new DoneDelegation<>(dfd)).fail(new FailDelegation<>(dfd));
		} else {
			// Get persisted matrix without syncing first
			final PreferencesManager preferencesManager = new PreferencesManager(context, FEATURE_MATRIX_FILENAME);
			preferencesManager.getPreferenceAsync(KEY_MATRIX, "").done(new DoneCallback<String>() {
				@Override
				public void onDone(final String s) {
					// The empty default passed to getPreferenceAsync doubles as the marker for
					// nothing stored, which leads to a sync.
					if (!s.isEmpty()) {
						final CFFeatureMatrixModel matrixModel = new CFFeatureMatrixModel(JSONUtils.parseJsonObject(s, CFFeatureMatrix.class));
						dfd.resolve(matrixModel);
					} else {
						// No matrix persisted yet, so sync.
						updateFeatureMatrix(context).done(new DoneDelegation<>(dfd)).fail(new FailDelegation<>(dfd));
					}
				}
			}).fail(new FailDelegation<>(dfd));
		}

		return dfd.promise();
	}

	public static boolean requiresUpdate(final Context context) {
		// The matrix needs an update if the Purchases have changed since the last sync
		final PersistentPurchasesManager purchasesManager = new PersistentPurchasesManager(context);
		final List<PersistentPurchasesManager.PersistentPurchase> purchases = purchasesManager.getAllPurchases();
		// Relies on List.hashCode, which combines the elements' hash codes in order, so a changed,
		// added, removed or reordered purchase normally yields a different value.
		return purchases.hashCode() != lastPurchasesHash;
	}

	public static class FeatureMatrixUpdatedEvent {
		private CFFeatureMatrix featureMatrix;

		public FeatureMatrixUpdatedEvent(final CFFeatureMatrix featureMatrix) {
			this.featureMatrix = featureMatrix;
		}

		public CFFeatureMatrix getFeatureMatrix() {
			return featureMatrix;
		}
	}
}
