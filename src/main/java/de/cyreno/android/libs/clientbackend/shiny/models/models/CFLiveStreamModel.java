/*
 * Loads a live stream entity for the channel with the model's id. The request carries signed
 * parameters that include access level, timestamp and device UUID. fetchStreamPackage() then opens
 * the entity's stream URL on a background thread. It reads the cookies from Set-Cookie and works
 * out an expiry time from the URL's exp token, with a four-minute fallback. Subclasses change only
 * the access level sent to the server.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFLiveStream;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.shiny.live_stream.StreamPackage;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFLiveStreamModel
    extends AbstractCFDataModel<CFLiveStream>
{
    /**
     * Captures the digits after ~exp= that end at the next ~ or at the end of the query. For
     * example, a~exp=123~b gives 123.
     */
    private final static Pattern regExpiry = Pattern.compile(
        "~exp=(\\d+?)(~|$)");

    public CFLiveStreamModel() {
        super();
    }

    public CFLiveStreamModel(CFLiveStream data) {
        super(data);
    }

    @Override
    public void setData(CFLiveStream data, boolean update_expiry) {
        data.setId(getId());
        super.setData(data, update_expiry);
    }

    @Override
    public Class<CFLiveStream> getDataClass() {
        return CFLiveStream.class;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException
    {}

    @Override
    protected Map<String,String> getApiParams() {
        Map<String,String> params = new HashMap<>();
        params.put("access_level", getAccessLevel());
        params.put("channel_id", getId());
        params.put("stream_type", "hls");

        // The timestamp is sent in seconds, so the millisecond clock value is divided by 1000.
        long time = DateHelper.getRealCurrentTime() / 1000;
        params.put("timestamp", String.valueOf(time));
        params.put("device_uuid",
            UUIDManager.getUUID(CFApplication.getAppContext()));

        // addSignature returns the map that is sent. If signing throws either key exception, the
        // unsigned map built above is used.
        try {
            params = ApiSignatureHelper.addSignature(params,
                CFApplication.getAppContext());
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            // on signing errors the parameters are sent unsigned
        }

        return params;
    }

    protected String getAccessLevel() {
        return "open";
    }

    @Override
    protected String getApiPath() {
        return "api/live_stream";
    }

    @Override
    public int getTTL() {
        return -1;
    }

    /**
     * One shared thread for all instances, so stream fetches run one at a time in submission
     * order.
     */
    private static ExecutorService service =
        Executors.newSingleThreadExecutor();

    /**
     * Resolves with the open content stream, the cookies, an expiry in milliseconds and the URL.
     * IOException and IllegalStateException reject the promise.
     */
    public Promise<StreamPackage, Exception, Void> fetchStreamPackage() {
        final Deferred<StreamPackage, Exception, Void> package_dfd =
            new DeferredObject<>();
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url =
                        new URL(getData().getLive_stream_url());

                    long expiry;
                    // A URL with no query string is matched against the empty string, which leads
                    // to the fallback expiry.
                    final Matcher expiryMatcher =
                        regExpiry.matcher(url.getQuery() != null
                            ? url.getQuery() : "");
                    if (expiryMatcher.find()) {
                        // The exp token is read as seconds and converted to milliseconds, e.g. 123
                        // gives 123000. With no token, expiry is now plus 240000 ms.
                        expiry = Long.parseLong(expiryMatcher.group(1))
                            * 1000;
                    }
                    else {
                        expiry = System.currentTimeMillis() + 4 * 60
                            * 1000;
                    }

                    final HttpURLConnection connection =
                        (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);

                    try {
                        // Several Set-Cookie headers are joined with ; into one string, and an
                        // empty string is used when there are none.
                        List<String> cookieHeaders = connection
                            .getHeaderFields().get("Set-Cookie");
                        String cookies = cookieHeaders == null ? ""
                            : TextUtils.join(";", cookieHeaders);
                        InputStream contentStream =
                            connection.getInputStream();
                        package_dfd.resolve(new StreamPackage(
                            contentStream, cookies, expiry,
                            getData().getLive_stream_url()));
                    }
                    finally {
                        connection.disconnect();
                    }

                } catch (IOException | IllegalStateException e) {
                    package_dfd.reject(e);
                }
            }
        });
        return package_dfd.promise();
    }
}
