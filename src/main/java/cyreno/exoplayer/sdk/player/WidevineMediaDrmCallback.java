/*
 * Sends the raw request bytes of both DRM request kinds to one fixed url by HTTP POST and returns
 * the full response body as the answer.
 */
package cyreno.exoplayer.sdk.player;

import android.media.MediaDrm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Posts the DRM requests to the licence server given to the constructor and returns its answer.
 * An answer other than 2xx throws an IOException, which the DRM session reports as its error.
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

    /**
     * Provisioning and key requests both go to this one url.
     */
    private final String licenceServerUrl;

    public WidevineMediaDrmCallback(String licenceServerUrl) {
        this.licenceServerUrl = licenceServerUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        return post(request.getData());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        return post(request.getData());
    }

    private byte[] post(byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(licenceServerUrl).openConnection();
        try {
            // setDoOutput must be set before getOutputStream, which opens the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at end of stream; a 10000-byte body
            // needs at least three reads, e.g. 4096, 4096 and 1808.
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toByteArray();
        } finally {
            // Runs on success and on any IOException.
            connection.disconnect();
        }
    }
}
