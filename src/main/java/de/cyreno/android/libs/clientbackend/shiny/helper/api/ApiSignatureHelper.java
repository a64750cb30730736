package de.cyreno.android.libs.clientbackend.shiny.helper.api;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API parameters, so the backend can tell requests of this app apart.
 */
public final class ApiSignatureHelper {

    private static final String SIGNATURE_PARAM = "signature";
    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ApiSignatureHelper() {

    }

    /**
     * Puts the parameter "signature" into params and returns the same map. The signature is the
     * lowercase hex HMAC-SHA256, keyed with R.string.api_signature_key, of every other entry
     * sorted by key and joined as key=value with "&" (raw values, not URL encoded), for example
     * "app=x&device_uuid=y".
     */
    public static Map<String, String> addSignature(Map<String, String> params, Context context) throws InvalidKeyException, NoSuchAlgorithmException {
        Map<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove(SIGNATURE_PARAM);

        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (canonical.length() > 0) {
                canonical.append('&');
            }
            canonical.append(entry.getKey()).append('=').append(entry.getValue());
        }

        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(context.getString(R.string.api_signature_key).getBytes(UTF8), ALGORITHM));
        byte[] digest = mac.doFinal(canonical.toString().getBytes(UTF8));

        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        params.put(SIGNATURE_PARAM, hex.toString());
        return params;
    }
}
