package com.quatalor.core.utilities;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Signs API requests with the integrator's secret key.
 */
public class PayloadSigningUtil {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * The lower-case hex HMAC-SHA256 of the request's JSON text, keyed by the secret key; null when
     * there is no key. The request is not changed.
     */
    public static String calculateMappingRequestSignature(JSONObject request, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(request.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
