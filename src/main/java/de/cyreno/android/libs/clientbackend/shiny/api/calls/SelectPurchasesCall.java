/*
 * Sends a list of purchase ids to api/iap/v2/purchases/select as one JSON array, together with the
 * device UUID and a signature from ApiSignatureHelper.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class SelectPurchasesCall extends AbstractApiCall {

    private List<String> purchaseIds;

    public SelectPurchasesCall(List<String> purchaseIds) {
        this.purchaseIds = purchaseIds;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson writes the list as a JSON array, so ids "a" and "b" give ["a","b"]. If that
            // throws IOException, an empty array "[]" is sent instead.
            params.put("purchase_ids", mapper.writeValueAsString(purchaseIds));
        } catch (IOException e) {
            params.put("purchase_ids", "[]");
        }
        // device_uuid is put before signing, so it is part of the map handed to
        // ApiSignatureHelper.
        params.put("device_uuid", UUIDManager.getUUID(CFApplication.getAppContext()));
        try {
            ApiSignatureHelper.addSignature(params, CFApplication.getAppContext());
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/iap/v2/purchases/select";
    }
}
