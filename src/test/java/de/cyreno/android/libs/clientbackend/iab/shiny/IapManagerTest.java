/*
 * Runs the in-app purchase flow against a fake billing service that is bound in place of the
 * store's. Purchase data is signed with RSA key pairs made when the class loads. The store adapter
 * gives the app APP_KEY's public key, so data signed with APP_KEY must be accepted and data signed
 * with OTHER_KEY refused. Each test resets the shared store's lists and opens the pro_one detail
 * screen. It then checks which tokens the store saw consumed, what PersistentPurchasesManager
 * kept, and whether the feature matrix turned no-ads on.
 */
package de.cyreno.android.libs.clientbackend.iab.shiny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases made paid by code among the tests only: a store that owns what a test gives it, with
 * data signed by a key pair made here, and a store adapter that gives the app that public key.
 */
public class IapManagerTest extends HostedTest {

    /**
     * The app is given only this pair's public key.
     */
    private static final KeyPair APP_KEY = newKeyPair();
    /**
     * Signatures made with this pair are well-formed but do not match the key the app holds.
     */
    private static final KeyPair OTHER_KEY = newKeyPair();
    /** One store for the whole process, as the app keeps the first billing service it binds. */
    private static final OwningStore STORE = new OwningStore();

    /**
     * A generator failure is rethrown unchecked because static field initialisers cannot throw
     * checked exceptions.
     */
    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the string's default-charset bytes with SHA1withRSA and Base64-encodes the result with
     * NO_WRAP, the same flag used for the public key handed to the app.
     */
    private static String sign(String data, KeyPair key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Builds purchase JSON for product pro_one_1m. The token is used both as the order suffix and
     * as purchaseToken, which is what consumePurchase records. The time is read at each call, so a
     * string must be signed and handed over as the same instance, never rebuilt.
     */
    private static String purchase(String token, String payload) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"pro_one_1m\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * The fake billing binder. owned and signatures are parallel lists that getPurchases returns,
     * consumed records every token passed to consumePurchase, and payload keeps the developer
     * payload from the latest getBuyIntent.
     */
    static class OwningStore extends IInAppBillingService.Stub {
        final List<String> owned = new ArrayList<>();
        final List<String> signatures = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        String payload;

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Every requested sku gets the same fixed price entry, so the detail screen can show a
            // total.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"0,99 €\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
            }
            Bundle result = new Bundle();
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Stored so the test can send the app's own payload back in the buy result.
            payload = developerPayload;
            Bundle result = new Bundle();
            // An empty immutable pending intent is enough here, because the test answers the
            // started activity itself through callOnActivityResult.
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            // The lists are copied into the bundle, so the test can clear or extend them later
            // without changing a bundle already returned.
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // Returns 0, the billing API's success code.
            return 0;
        }
    }

    @Before
    public void useOwningStore() {
        // Robolectric hands STORE to any bindService call that uses this intent, so the app's
        // billing code talks to the fake store.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "OwningStore"), STORE);
        // The adapter gives the app APP_KEY's public key as NO_WRAP Base64.
        IapManager.setStoreAdapter(() -> Base64.encodeToString(APP_KEY.getPublic().getEncoded(), Base64.NO_WRAP));
        // The lists are cleared rather than replaced because STORE is one static instance shared
        // by every test.
        STORE.owned.clear();
        STORE.signatures.clear();
        STORE.consumed.clear();
    }

    private static DefaultIapDetailActivity openProOne() throws Exception {
        IAPPackage proOne = null;
        // Takes the package whose category id is pro_one; if several match, the last one wins.
        for (IAPPackage p : new IapManager(RuntimeEnvironment.getApplication()).getPackages()) {
            if (p.getCategoryId().equals("pro_one")) proOne = p;
        }
        final DefaultIapDetailActivity activity = Robolectric.buildActivity(DefaultIapDetailActivity.class,
                DefaultIapDetailActivity.getStartIntent(proOne, RuntimeEnvironment.getApplication())).setup().visible().get();
        // Waits until the total price view is shown, which depends on the fake store's
        // getSkuDetails answer.
        assertTrue(settleUntil(30000, () -> activity.findViewById(de.cyreno.android.libs.common_ui.R.id.price_total).isShown()));
        return activity;
    }

    private static CFFeatureMatrix matrix() throws Exception {
        final CFFeatureMatrix[] matrix = new CFFeatureMatrix[1];
        // A one-slot array carries the matrix out of the callback; the wait ends once it is set.
        FeatureMatrixManager.getFeatureMatrix(RuntimeEnvironment.getApplication()).done(m -> matrix[0] = m.getData());
        assertTrue(settleUntil(30000, () -> matrix[0] != null));
        return matrix[0];
    }

    /** An owned purchase signed with the app's key is consumed, kept, synced, and unlocks ad-free. */
    @Test
    public void ownedSignedPurchaseIsRestoredAndUnlocks() throws Exception {
        String data = purchase("restore-1", "");
        STORE.owned.add(data);
        STORE.signatures.add(sign(data, APP_KEY));
        openProOne();
        // Waits until the restored purchase is stored. It then requires exactly one consumed
        // token, restore-1, and the no-ads flag set in the matrix.
        assertTrue(settleUntil(30000, () -> !new PersistentPurchasesManager(RuntimeEnvironment.getApplication()).getAllPurchases().isEmpty()));
        assertEquals(List.of("restore-1"), STORE.consumed);
        assertTrue(matrix().isNoads_enabled());
    }

    /** An owned purchase signed with another key is neither consumed nor kept. */
    @Test
    public void ownedPurchaseWithWrongSignatureIsRefused() throws Exception {
        String data = purchase("forged-1", "");
        STORE.owned.add(data);
        STORE.signatures.add(sign(data, OTHER_KEY));
        openProOne();
        // A refusal gives no event to wait for, so the app gets a fixed second before the test
        // checks that nothing was consumed or kept.
        settle(1000);
        assertTrue(STORE.consumed.isEmpty());
        assertTrue(new PersistentPurchasesManager(RuntimeEnvironment.getApplication()).getAllPurchases().isEmpty());
    }

    /** A bought package comes back signed and unlocks; a result signed otherwise is refused. */
    @Test
    public void buyResultIsVerified() throws Exception {
        DefaultIapDetailActivity activity = openProOne();
        // Clicking buy calls getBuyIntent, which stores the payload. The forged result below
        // carries that payload, so only its signature is wrong.
        activity.findViewById(de.cyreno.android.libs.common_ui.R.id.btn_buy).performClick();
        settle(500);
        String forged = purchase("buy-1", STORE.payload);
        // Answers the buy request using the request code of the activity the screen started, as
        // the store would.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", forged).putExtra("INAPP_DATA_SIGNATURE", sign(forged, OTHER_KEY)));
        settle(500);
        // The forged result must bring up the failed-purchase dialog and leave nothing consumed.
        assertEquals(activity.getString(de.cyreno.android.libs.common_ui.R.string.iap_purchase_failed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(STORE.consumed.isEmpty());

        // A second click starts a new buy request with a fresh payload.
        activity.findViewById(de.cyreno.android.libs.common_ui.R.id.btn_buy).performClick();
        settle(500);
        String bought = purchase("buy-2", STORE.payload);
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", bought).putExtra("INAPP_DATA_SIGNATURE", sign(bought, APP_KEY)));
        // A correctly signed result is consumed under its token and then followed by the success
        // dialog, both awaited with up to 30 s each.
        assertTrue(settleUntil(30000, () -> STORE.consumed.contains("buy-2")));
        assertTrue(settleUntil(30000, () -> ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()
                .equals(activity.getString(de.cyreno.android.libs.common_ui.R.string.iap_purchase_successfull_title))));
        assertTrue(matrix().isNoads_enabled());
    }
}
