// Stand-in for MNGWebClient of the MNG ad SDK's core, which the tree's com.soltebex files lack: an
// HTTP POST through HttpURLConnection.
package com.soltebex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class MNGWebClient {
    private MNGWebClient() {
    }

    /**
     * The answer's status code and the value of one of its headers.
     */
    public static class ResponseObject {
        private final int responseCode;
        private final String expires;

        ResponseObject(int responseCode, String expires) {
            this.responseCode = responseCode;
            this.expires = expires;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getExpires() {
            return expires;
        }
    }

    /**
     * Posts body as UTF-8 JSON with the given headers. The answer's header named expiresHeader
     * becomes getExpires() (null when absent).
     */
    public static ResponseObject executeHttpPost(String url, Map<String, String> headers, String body, String expiresHeader) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return new ResponseObject(connection.getResponseCode(), connection.getHeaderField(expiresHeader));
        } finally {
            connection.disconnect();
        }
    }
}
