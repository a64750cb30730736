/*
 * Stores completed in-app purchases as JSON in a private SharedPreferences file, one entry per
 * purchase, and reconciles them with the backend. savePurchase writes an entry on a background
 * task and can then refresh the feature matrix. syncPurchases posts the stored ids with
 * SelectPurchasesCall, keeps the stored purchases whose ids come back, sends up to 100 of them
 * with SyncPurchasesCall and resolves with the feature matrix parsed from that response.
 */
package de.cyreno.android.libs.clientbackend.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapPurchase;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.SelectPurchasesCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.SyncPurchasesCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSelectPurchasesResponse;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class PersistentPurchasesManager {

    /**
     * Every value in this file is read back as a purchase JSON string by getAllPurchases.
     */
    private static final String PREFERENCE_FILE = "savedPurchases";

    private SharedPreferences preferences;
    private Context context;

    public PersistentPurchasesManager(Context context) {
        // Only the application context is kept, since it is used later from a background task and
        // network callbacks.
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static class PersistentPurchase {
        /**
         * Name of a string resource per store SKU; the SKU gold gives iap_id_gold.
         */
        private static final String XML_IDENTIFIER = "iap_id_%s";

        public static int getXmlIdentifier(Context context, String openIabSku) {
            // Returns 0 when no such resource exists.
            return context.getResources().getIdentifier(String.format(XML_IDENTIFIER, openIabSku), "string", context.getPackageName());
        }


        /**
         * Public fields and the no-argument constructor let Jackson write and read this object as
         * JSON.
         */
        public String id;
        public String product_id;
        public long purchased_at;

        public PersistentPurchase() {}

        public PersistentPurchase(Context context, IapPurchase purchase) {
            // Order id 123 becomes android-123; syncPurchases sends and matches ids in this form.
            this.id = "android-" + purchase.getOrderId();
            // Maps the store product id to the backend product id through the iap_id_ string; a
            // missing resource makes getString throw.
            this.product_id = context.getString(getXmlIdentifier(context, purchase.getProductId()));
            this.purchased_at = purchase.getPurchaseTime();
        }

        public void saveToPreferences(SharedPreferences preferences) {
            ObjectMapper mapper = new ObjectMapper();
            String json;
            try {
                json = mapper.writeValueAsString(this);
            } catch (IOException e) {
                // If serialization fails, the purchase is simply not stored.
                return;
            }

            // Keyed by purchase time as text, so two purchases with the same time overwrite each
            // other; apply writes to disk asynchronously.
            preferences.edit().putString(String.valueOf(purchased_at), json).apply();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PersistentPurchase that = (PersistentPurchase) o;

            return purchased_at == that.purchased_at && id.equals(that.id) && product_id.equals(that.product_id);
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + product_id.hashCode();
            // Folds the 64-bit time into 32 bits by xoring its high and low halves.
            result = 31 * result + (int) (purchased_at ^ (purchased_at >>> 32));
            return result;
        }
    }

    public Promise<Void,Exception,Void> savePurchase(IapPurchase purchase) {
        return savePurchase(purchase, true);
    }

    public Promise<Void,Exception,Void> savePurchase(final IapPurchase purchase, final boolean sync) {
        final SimpleDeferred dfd = new SimpleDeferred();

        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                // Runs off the main thread; the purchase is stored before either branch below
                // settles the promise.
                new PersistentPurchase(context, purchase).saveToPreferences(preferences);

                if(! sync) {
                    dfd.resolve();
                } else {
                    // With sync, the promise waits for the feature matrix refresh, resolves
                    // without passing on its model, and forwards a failure to dfd.
                    FeatureMatrixManager.updateFeatureMatrix(context)
                            .done(new DoneCallback<CFFeatureMatrixModel>() {
                                @Override
                                public void onDone(CFFeatureMatrixModel featureMatrixModel) {
                                    dfd.resolve();
                                }
                            })
                            .fail(new FailDelegation<>(dfd));
                }
                return null;
            }
        }.execute();

        // Returned before the task runs, so callers must use the promise to know when saving is
        // done.
        return dfd.promise();
    }

    public Promise<CFFeatureMatrixModel,Exception,Void> syncPurchases() {
        Promise<CFFeatureMatrixModel, Exception, Void> promise;

        List<PersistentPurchase> purchases = getAllPurchases();

        if(purchases.isEmpty()) {
            // With nothing stored, the select call is skipped, but an empty list is still posted
            // and its response still supplies the feature matrix.
            promise = syncPurchases(new ArrayList<String>());
        } else {
            final Deferred<CFFeatureMatrixModel,Exception,Void> dfd = new DeferredObject<>();

            List<String> purchaseIds = new ArrayList<>();
            for(PersistentPurchase purchase : purchases) {
                purchaseIds.add(purchase.id);
            }

            // Sends every stored id and receives back the list of ids to sync; only those go into
            // the second call.
            new SelectPurchasesCall(purchaseIds).post()
                    .done(new DoneCallback<ApiHttpResponse>() {
                        @Override
                        public void onDone(ApiHttpResponse response) {
                            CFSelectPurchasesResponse purchasesResponse = JSONUtils.parseJsonObject(response.getContent(), CFSelectPurchasesResponse.class);
                            List<String> ids;

                            // A response that parses to null is treated as an empty id list.
                            if (purchasesResponse == null) {
                                ids = new ArrayList<>();
                            } else {
                                ids = purchasesResponse.getPurchase_ids();
                            }

                            syncPurchases(ids)
                                    .done(new DoneDelegation<>(dfd))
                                    .fail(new FailDelegation<>(dfd));
                        }
                    })
                    .fail(new FailDelegation<>(dfd));
            promise = dfd.promise();
        }

        return promise;
    }

    private Promise<CFFeatureMatrixModel,Exception,Void> syncPurchases(List<String> purchaseIds) {
        final Deferred<CFFeatureMatrixModel,Exception,Void> dfd = new DeferredObject<>();

        List<PersistentPurchase> purchases = new ArrayList<>();

        for(PersistentPurchase purchase : getAllPurchases()) {
            // Keeps only stored purchases whose id the server returned; returned ids with no local
            // entry are ignored.
            if(purchaseIds.contains(purchase.id)) {
                purchases.add(purchase);
            }
        }

        // At most 100 purchases are sent, oldest first: with 150 matches, they are sorted by
        // purchased_at ascending and the 50 newest are left out.
        if(purchases.size() > 100) {
            Collections.sort(purchases, new Comparator<PersistentPurchase>() {
                @Override
                public int compare(PersistentPurchase lhs, PersistentPurchase rhs) {
                    return Long.valueOf(lhs.purchased_at).compareTo(rhs.purchased_at);
                }
            });

            purchases = purchases.subList(0, 100);
        }

        new SyncPurchasesCall(purchases).post()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse response) {

                        try {
                            // Builds the model from the feature_matrix member of the response
                            // JSON; reflection errors while instantiating it reject the promise.
                            CFFeatureMatrixModel featureMatrixModel = CFFeatureMatrixModel.createFromWrappedJson(
                                    CFFeatureMatrixModel.class, CFFeatureMatrix.class, response.getContent(), "feature_matrix");

                            dfd.resolve(featureMatrixModel);
                        } catch (IllegalAccessException e) {
                            dfd.reject(e);
                        } catch (InstantiationException e) {
                            dfd.reject(e);
                        }
                    }
                })
                .fail(new FailDelegation<>(dfd));

        return dfd.promise();
    }

    public List<PersistentPurchase> getAllPurchases() {
        Map<String,?> savedPurchases = preferences.getAll();
        List<PersistentPurchase> persistentPurchases = new ArrayList<>();

        for(Map.Entry<String,?> stringEntry : savedPurchases.entrySet()) {
            // Each stored value is cast to String and parsed back into a PersistentPurchase; the
            // list is rebuilt from the preferences on every call.
            String json = (String) stringEntry.getValue();
            PersistentPurchase persistentPurchase = JSONUtils.parseJsonObject(json, PersistentPurchase.class);
            persistentPurchases.add(persistentPurchase);
        }

        return persistentPurchases;
    }
}
