/*
 * Serializes the persisted purchases to JSON with Jackson and sends them with the device UUID as a
 * signed parameter map. Serialization and signing run on every getParams() call. A failure in
 * either step degrades the request rather than throwing: serialization errors leave an empty
 * purchases value, and signing errors leave the map unsigned.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Sends the persisted purchases to api/iap/v2/purchases.
 */
public class SyncPurchasesCall extends AbstractApiCall {

    /**
     * Jackson writes the list in iteration order, so the JSON array keeps the caller's order.
     */
    private final List<PersistentPurchasesManager.PersistentPurchase> purchases;

    public SyncPurchasesCall(final List<PersistentPurchasesManager.PersistentPurchase> purchases){
        this.purchases = purchases;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();

        // Starts empty so the put below still has a value when serialization throws.
        String json_purchases = "";
        try {
            json_purchases = mapper.writeValueAsString(purchases);
        } catch (IOException e) {
            //Fall back to empty string
        }

        params.put("purchases", json_purchases);
        // "0" marks purchases as plain JSON, unlike TrackingEventCall, which sends compressed data
        // with "1".
        params.put("gzipped", "0");
        // The UUID is looked up from the application context on each call, not supplied by the
        // caller.
        params.put("device_uuid", UUIDManager.getUUID(CFApplication.getAppContext()));

        try {
            // Signing runs after all parameters are added, so the helper receives the complete
            // map; its returned map replaces params.
            params = ApiSignatureHelper.addSignature(params, CFApplication.getAppContext());
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            //Fall back to unsigned request
        }
        return params;
    }

    @Override
    protected String getPath() {
        return "api/iap/v2/purchases";
    }
}
