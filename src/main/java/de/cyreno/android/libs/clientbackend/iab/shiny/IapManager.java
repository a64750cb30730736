/*
 * Wraps the Play in-app billing service, API version 3, so that buying, consuming and listing
 * products return jdeferred promises. Packages and a store adapter are set in static state before
 * the first instance is built; that first constructor checks them and builds a UID lookup map once
 * per process. A purchase runs from purchaseSku, which launches the store's buy intent and parks
 * its deferred, to onActivityResult, which verifies the signed result and settles that deferred.
 * consumePurchase then tells the store and persists the purchase, and startSetup consumes each
 * verified purchase the store still reports as owned.
 */
package de.cyreno.android.libs.clientbackend.iab.shiny;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.android.vending.billing.IInAppBillingService;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.iab.IabServiceManager;
import de.cyreno.android.libs.clientbackend.iab.IapException;
import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapProduct;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapPurchase;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.errors.IntendedCancelException;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.AlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * In-App-Billing Manager. This class deals with buying and consuming SKUs.
 * Configure correctly by adding SKUs to the correct entries in the store xml files as well as be sure
 * to configure the IAB service component.
 */
@SuppressWarnings({ "unused", "FieldCanBeLocal", "WeakerAccess" })
public class IapManager {
    // Success code of the billing service; fetchAvailablePurchases and purchaseSku compare against
    // the literal 0 instead, which is the same value.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int API_VERSION = 3;

    // Shared by all instances; supplies the Base64 licence key read by verifySignature and must be
    // set before the first constructor call, which throws otherwise.
    private static StoreAdapter storeAdapter;
    // Filled only through registerPackages, in call order; a package passed twice is kept twice.
    private static final List<IAPPackage> registeredPackages = new ArrayList<IAPPackage>();
    // Built once from registeredPackages by the first constructor, so packages registered later
    // are not found by getPackageByUid; a repeated UID keeps the later package.
    private static final Map<String, IAPPackage> packageIdMap = new HashMap<String, IAPPackage>();
    // Set only after testInitialization returns, so a failed check runs again in the next
    // constructor.
    private static boolean isInitialized = false;
    // Maps an activity's class name to the deferred and developer payload of its running buy flow,
    // so at most one purchase per activity class is pending; a new purchase from the same class
    // replaces the older entry.
    private static Map<String, Pair<Deferred<IapPurchase, Exception, Void>, String>> pendingPurchases = new ConcurrentHashMap<String, Pair<Deferred<IapPurchase, Exception, Void>, String>>(1);

    private final int buyRequestCode;
    private final String packageName;
    // Saves consumed purchases; created per instance from the constructor's context.
    private PersistentPurchasesManager purchasesManager;

    // Throws a RuntimeException when no store adapter is set or a registered purchase lacks its
    // XML entry.
    public IapManager(Context context) {
        // A resource id is reused as the request code, cut to the 16 bits the support library's
        // activities accept. onActivityResult only handles results carrying this code.
        buyRequestCode = R.id.iap_buy_request_code & 0xffff;

        if (!isInitialized) {
            testInitialization(context);
            // Build ID Map
            for (IAPPackage pack : registeredPackages) {
                packageIdMap.put(pack.getUid(), pack);
            }
            isInitialized = true;
        }

        // The application's package name is what every billing call identifies the app by.
        packageName = context.getApplicationContext().getPackageName();
        purchasesManager = new PersistentPurchasesManager(context);
    }

    // Must run before the first IapManager is created for the packages to be checked and reachable
    // by UID; getPackages and parseActivePurchases still see later additions.
    public static void registerPackages(IAPPackage... packages) {
        Collections.addAll(registeredPackages, packages);
    }

    public static void setStoreAdapter(StoreAdapter sa) {
        storeAdapter = sa;
    }

    /**
     * Parse the CFFeatureMatrix and return which packages are active.
     *
     * @return list of pair of IAPPackage and their corresponding ProductCategory
     */
    public static List<Pair<IAPPackage, CFFeatureMatrix.ProductCategory>> parseActivePurchases(CFFeatureMatrixModel featureMatrixModel) {
        // Result follows registration order and holds only packages whose category id appears in
        // the matrix; it is empty when none match.
        List<Pair<IAPPackage, CFFeatureMatrix.ProductCategory>> purchases = new ArrayList<Pair<IAPPackage, CFFeatureMatrix.ProductCategory>>();

        // We'll need this data in a map, so we convert it.
        Map<String, CFFeatureMatrix.ProductCategory> categories = new HashMap<String, CFFeatureMatrix.ProductCategory>();
        for (CFFeatureMatrix.ProductCategory category : featureMatrixModel.getData().getProduct_categories()) {
            // A repeated category_id keeps the last category in the matrix.
            categories.put(category.category_id, category);
        }

        for (IAPPackage pack : registeredPackages) {
            if (categories.containsKey(pack.getCategoryId())) {
                purchases.add(new Pair<IAPPackage, CFFeatureMatrix.ProductCategory>(pack, categories.get(pack.getCategoryId())));
            }
        }
        return purchases;
    }

    // A zero XML identifier means no resource entry exists for that Play Store id, which is fatal,
    // while an empty package list only logs a warning.
    private void testInitialization(Context context) {
        if (storeAdapter == null) {
            throw new RuntimeException("IapManager has no store adapter! Set it via IapManager.setStoreAdapter(...)");
        }
        if (registeredPackages.isEmpty()) {
            Log.w("iap", "There are no IAPs registered");
        }

        for (IAPPackage iapPackage : registeredPackages) {
            List<InAppPurchase> inAppPurchases = iapPackage.getInAppPurchases();

            for (InAppPurchase inAppPurchase : inAppPurchases) {
                int xmlIdentifier = PersistentPurchasesManager.PersistentPurchase.getXmlIdentifier(context, inAppPurchase.getPlayStoreId());
                if (xmlIdentifier == 0) {
                    throw new RuntimeException(String.format("Missing XML entry for IAP <%s=>%s>", iapPackage.getClass().getSimpleName(), inAppPurchase.getPlayStoreId()));
                }
            }
        }
    }

    /**
     * Call this method when this manager should be initialized. This method will try to consume all
     * consumable purchases.
     *
     * @return A Promise for doing stuff with the error if there is one.
     */
    public Promise<Void, Exception, Void> startSetup() {
        // Resolved on every path inside the service callback, including remote errors, non-OK
        // codes and failed consumes; only the service lookup's failure path, handed to
        // FailDelegation, can settle it otherwise.
        final SimpleDeferred dfd = new SimpleDeferred();

        IabServiceManager.getInstance().getService()
                .done(new DoneCallback<IInAppBillingService>() {
                    @Override
                    public void onDone(final IInAppBillingService result) {
                        Bundle ownedItems;
                        try {
                            // A null continuation token asks for the first page of owned items,
                            // and no further page is requested.
                            ownedItems = result.getPurchases(API_VERSION, packageName, "inapp", null);
                        } catch (RemoteException e) {
                            // A remote error resolves rather than rejects, leaving owned purchases
                            // for a later setup.
                            dfd.resolve();
                            return;
                        }

                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            final ArrayList<String> ownedSkus =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            final ArrayList<String> purchaseDataList =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            final ArrayList<String> signatureList =
                                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            final List<Promise> consumes = new ArrayList<Promise>();

                            if (ownedSkus.isEmpty()) {
                                // No owned SKUs => nothing to do
                                dfd.resolve();
                            } else {
                                // Verify and consume each signature
                                for (int i = 0; i < purchaseDataList.size(); ++i) {
                                    String purchaseData = purchaseDataList.get(i);
                                    String signature = signatureList.get(i);
                                    if (verifySignature(purchaseData, signature)) {
                                        // Signature is okay, consume it
                                        IapPurchase purchase = JSONUtils.parseJsonObject(purchaseData,
                                                IapPurchase.class);
                                        // Each consume also saves the purchase through the
                                        // PersistentPurchasesManager.
                                        consumes.add(consumePurchase(purchase));
                                    }
                                }

                                // Nothing verified => nothing to consume
                                if (consumes.isEmpty()) {
                                    dfd.resolve();
                                    return;
                                }

                                // Resolve dfd when all consumed
                                final DefaultDeferredManager dm = new DefaultDeferredManager();
                                // always instead of done, so a rejected consume still resolves dfd
                                // rather than leaving setup pending.
                                dm.when(consumes.toArray(new Promise[consumes.size()]))
                                        .always(new AlwaysCallback<MultipleResults, OneReject>() {
                                            @Override
                                            public void onAlways(Promise.State state, MultipleResults resolved, OneReject rejected) {
                                                dfd.resolve();
                                            }
                                        });
                            }
                        } else {
                            // If the response code is anything other than BILLING_RESPONSE_RESULT_OK there is nothing to do.
                            dfd.resolve();
                        }
                    }
                })
                .fail(new FailDelegation<Void>(dfd));

        return dfd.promise();
    }

    /**
     * Request details from the Play Store for the given SKUs.
     *
     * @return a promise containing a list of details for given SKUs
     */
    public Promise<List<IapProduct>, Exception, Void> fetchAvailablePurchases(Set<String> skus) {
        final Deferred<List<IapProduct>, Exception, Void> dfd = new DeferredObject<List<IapProduct>, Exception, Void>();
        // Copied into an ArrayList because the Bundle key takes one; the Set has already dropped
        // duplicate SKUs.
        final ArrayList<String> querySkus = new ArrayList<String>(skus);

        IabServiceManager.getInstance().getService()
                .done(new DoneCallback<IInAppBillingService>() {
                    @Override
                    public void onDone(IInAppBillingService result) {
                        Bundle queryBundle = new Bundle();
                        queryBundle.putStringArrayList("ITEM_ID_LIST", querySkus);
                        Bundle skuDetails;
                        try {
                            skuDetails = result.getSkuDetails(API_VERSION,
                                    packageName, "inapp", queryBundle);
                        } catch (RemoteException e) {
                            // Remote errors reject here, unlike startSetup, which resolves on
                            // them.
                            dfd.reject(e);
                            return;
                        }

                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            List<IapProduct> products = new ArrayList<IapProduct>();
                            // Each DETAILS_LIST entry is a JSON string mapped onto IapProduct.
                            for (String responseString : responseList) {
                                products.add(JSONUtils.parseJsonObject(responseString, IapProduct.class));
                            }

                            dfd.resolve(products);
                        } else {
                            // A non-zero code becomes an IapException carrying that code.
                            dfd.reject(new IapException(response));
                        }
                    }
                })
                .fail(new FailDelegation<List<IapProduct>>(dfd));


        return dfd.promise();
    }

    public Promise<List<IapProduct>, Exception, Void> fetchAvailablePurchases(IAPPackage pack) {
        // A HashSet, so purchases sharing a Play Store id are queried once; product order follows
        // the service's reply, not the package's list.
        Set<String> skus = new HashSet<String>();
        for (InAppPurchase purchase : pack.getInAppPurchases()) {
            skus.add(purchase.getPlayStoreId());
        }

        return fetchAvailablePurchases(skus);
    }

    /**
     * Starts the buy flow on the given IapProduct
     */
    public Promise<IapPurchase, Exception, Void> purchaseSku(final IapProduct product, final Activity caller) {
        final Deferred<IapPurchase, Exception, Void> dfd = new DeferredObject<IapPurchase, Exception, Void>();
        // The caller's class name keys pendingPurchases, tying the result to whichever instance of
        // that activity class later calls onActivityResult.
        final String className = caller.getClass().getName();

        IabServiceManager.getInstance().getService()
                .done(new UIDoneCallback<IInAppBillingService>(caller) {
                    @Override
                    public void done(IInAppBillingService result) {
                        // A fresh UUID per buy flow; onActivityResult resolves only when the
                        // returned developer payload equals it.
                        String payload = UUID.randomUUID().toString();
                        Bundle buyIntentBundle;
                        try {
                            buyIntentBundle = result.getBuyIntent(API_VERSION,
                                    packageName, product.getProductId(), "inapp", payload);
                        } catch (RemoteException e) {
                            dfd.reject(e);
                            return;
                        }
                        int response = buyIntentBundle.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            PendingIntent buyIntent =
                                    buyIntentBundle.getParcelable("BUY_INTENT");
                            // Stored before launching the intent so the result can find it;
                            // removed again if the launch throws.
                            pendingPurchases.put(className, new Pair<Deferred<IapPurchase, Exception, Void>, String>(dfd, payload));
                            try {
                                // The result arrives in the caller's own onActivityResult, which
                                // must forward it to onActivityResult here for dfd to settle.
                                caller.startIntentSenderForResult(buyIntent.getIntentSender(),
                                        buyRequestCode, new Intent(),
                                        0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                pendingPurchases.remove(className);
                                dfd.reject(e);
                            }
                        } else {
                            dfd.reject(new IapException(response));
                        }
                    }
                })
                .fail(new FailDelegation<IapPurchase>(dfd));

        return dfd.promise();
    }

    /**
     * Consumes the given purchase and, on success, saves it via the PersistentPurchasesManager.
     */
    public Promise<Void, Exception, Void> consumePurchase(final IapPurchase purchase) {
        final SimpleDeferred dfd = new SimpleDeferred();

        IabServiceManager.getInstance().getService()
                .done(new DoneCallback<IInAppBillingService>() {
                    @Override
                    public void onDone(IInAppBillingService result) {
                        int response;
                        try {
                            // The purchase token, not the SKU, names what is consumed.
                            response = result.consumePurchase(API_VERSION,
                                    packageName, purchase.getPurchaseToken());
                        } catch (RemoteException e) {
                            dfd.reject(e);
                            return;
                        }
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // dfd is settled only after savePurchase finishes, through
                            // AlwaysDelegation.
                            purchasesManager.savePurchase(purchase).always(new AlwaysDelegation<Void>(dfd));
                        } else {
                            dfd.reject(new IapException(response));
                        }
                    }
                })
                .fail(new FailDelegation<Void>(dfd));

        return dfd.promise();
    }

    /**
     * Helper method that does a purchaseSku call and then consumes the purchase.
     *
     * @see #purchaseSku(IapProduct, Activity)
     * @see #consumePurchase(IapPurchase)
     */
    public Promise<Void, Exception, Void> purchaseAndConsume(final IapProduct product, Activity caller) {
        final SimpleDeferred dfd = new SimpleDeferred();

        // Consuming starts only after the purchase resolves; a failed purchase goes to
        // FailDelegation and nothing is consumed.
        purchaseSku(product, caller).done(new DoneCallback<IapPurchase>() {
            @Override
            public void onDone(IapPurchase result) {
                consumePurchase(result).always(new AlwaysDelegation<Void>(dfd));
            }
        }).fail(new FailDelegation<Void>(dfd));

        return dfd.promise();
    }

    /**
     * Process onActivityResults that were started by this wrapper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity caller) {
        // Ignores other request codes, a result code of 0 and activities with no pending purchase;
        // the remove below makes a second delivery for the same flow do nothing.
        if (requestCode == buyRequestCode && resultCode != 0 && pendingPurchases.containsKey(caller.getClass().getName())) {
            Pair<Deferred<IapPurchase, Exception, Void>, String> pendingData = pendingPurchases.remove(caller.getClass().getName());
            Deferred<IapPurchase, Exception, Void> purchaseDeferred = pendingData.first;
            String payload = pendingData.second;

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Verification runs before the result code is checked, so an unverifiable result is
            // always reported as a verification failure.
            if (!verifySignature(purchaseData, dataSignature)) {
                purchaseDeferred.reject(new Exception("verification failed"));
            } else {
                // Signature is okay => proceed with processing (let caller consume, etc.) and resolve Promise
                IapPurchase purchase = JSONUtils.parseJsonObject(purchaseData, IapPurchase.class);
                // Resolves only for RESULT_OK with parseable data whose developer payload equals
                // the UUID sent in purchaseSku; for example, a verified RESULT_OK whose payload
                // differs falls through to an IapException carrying that result code.
                if (resultCode == Activity.RESULT_OK && purchase != null && payload.equals(purchase.getDeveloperPayload())) {
                    purchaseDeferred.resolve(purchase);
                } else if (resultCode == 0) {
                    purchaseDeferred.reject(new IntendedCancelException());
                } else {
                    purchaseDeferred.reject(new IapException(resultCode));
                }
            }
        }
    }

    /**
     * Verifies the signed purchase data against the store adapter's licence key.
     * Any failure, including missing data, counts as an invalid signature.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            // The licence key is a Base64 X.509-encoded RSA public key, rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(storeAdapter.getLicenceKey(), Base64.DEFAULT)));

            // Play signs purchase data with SHA1withRSA.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes() uses the platform default charset to turn the JSON into the bytes that
            // were signed.
            sig.update(signedData.getBytes());

            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (InvalidKeySpecException above) {
        } catch (NoSuchAlgorithmException above) {
        } catch (InvalidKeyException above) {
        } catch (SignatureException above) {
        } catch (NullPointerException above) {
        }

        return false;
    }

    /**
     * Accessor for the packages that were registered via the iap manager.
     *
     * @return a list of IAP packages. The list is a copy and changes won't have an effect.
     */
    public List<IAPPackage> getPackages() {
        return new ArrayList<IAPPackage>(registeredPackages);
    }

    public IAPPackage getPackageByUid(String uid) {
        // Returns null for an unknown UID or before the first IapManager has been constructed.
        return packageIdMap.get(uid);
    }
}
