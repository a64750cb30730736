package de.cyreno.android.libs.clientbackend.shiny.api;

import android.util.Log;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.AccessForbiddenException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.AlreadyConnectedToTwitterException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiVersionGoneException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.EmailAddressTakenException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.EmailBlacklistedException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.IllegalEmailCharactersException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.IllegalEmailException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.InvalidLoginDataException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.NoUserFoundException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UnknownServerException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserAccountDeactivatedException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserLoginExpiredException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserTestingTimeExpiredException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.Wrapped404Exception;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.AbstractHttpRequest;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.GetHttpRequest;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.PostHttpRequest;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.PutHttpRequest;
import de.cyreno.android.libs.clientbackend.shiny.errors.LiveStreamNotActivatedException;
import de.cyreno.android.libs.clientbackend.shiny.errors.LiveStreamNotSupportedException;
import de.cyreno.android.libs.clientbackend.shiny.errors.LiveStreamRegionLockException;
import de.cyreno.android.libs.clientbackend.shiny.errors.LiveStreamTemporarilyUnavailableException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * api connector
 */
public class ApiConnector {

    /**
     * Created on the first getInstance() call. Later calls return the same instance with the same
     * thread pool.
     */
    private static ApiConnector instance;
    private PreApiRequestHandler preApiRequestHandler;

    /**
     * The interface PreApiRequestHandler
     */
    public interface PreApiRequestHandler {
        /**
         * Runs before every request. If the returned promise fails, the request is never executed
         * and its promise is rejected with that failure.
         */
        Promise<Void, Exception, Void> onPreApiRequest(AbstractHttpRequest request);
    }

    /**
     * Public instance get instance.
     * @return the instance
     */
    public static ApiConnector getInstance() {
        if (instance == null) {
            instance = new ApiConnector();
        }
        return instance;
    }


    /**
     * set the cf app header.
     * @param appheader the appheader
     */
    public static void setCfApplicationHeader(final String appheader) {
        cfApplicationHeader = appheader;
    }

    /**
     *
     * @return appheader
     */
    public static String getCfApplicationHeader() {
        return cfApplicationHeader;
    }

    /**
     * AppId which will be added to every request parameter map
     * @param appId appId to set
     */
    public static void setCfAppId(String appId) {
        cfAppId = appId;
    }

    /**
     * Convenience method to add the app id to a request's parameter map
     * @param params parameter map which is going to be used for request
     */
    public static void addAppIdToParams(Map<String, String> params) {
        if (params != null) {
            // Overwrites any existing "app" entry. A null map is ignored. Until setCfAppId() is
            // called, the default value is sent.
            params.put("app", cfAppId);
        }
    }

    /**
     *
     * @return existing host
     */
    public static String getHost() {
        return host;
    }

    /**
     * @param params parameters
     * @return a parameterized url appence
     */
    public static String buildParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        // An empty map gives an empty string, otherwise a string with a "?" prefix, e.g. {q="a b"}
        // gives "?q=a+b". params must not be null.
        if (params.size() > 0) {
            sb.append("?");
            sb.append(buildParamStringForPost(params));
        }

        return sb.toString();
    }

    /**
     *
     * @param params the params
     * @return url parameter string in plain [key=value&]* -format with escaped strings
     */
    public static String buildParamStringForPost(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        // Pairs follow the map's key iteration order. Every value must be non-null, since
        // URLEncoder.encode rejects null.
        if (params.size() > 0) {
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }

                try {
                    sb.append(String.format("%s=%s",
                            URLEncoder.encode(key, "UTF-8"),
                            URLEncoder.encode(params.get(key), "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support.
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * If api response error.
     *
     * @param httpResponse the http response
     * @return true, if api response error refers to an api error
     */
    public static boolean isResponseApiError(ApiHttpResponse httpResponse) {
        //check if error happened

        JsonNode node = httpResponse.getContent();
        // A missing "error-code", or a value of 0, means success.
        boolean isError = node.has("error-code")
                && node.get("error-code").getIntValue() != 0;

        return isError;
    }

    /**
     * Creates the api error.
     *
     * @param httpResponse the http response
     * @return the api exception refering to an error code
     */
    public static ApiException createApiError(ApiHttpResponse httpResponse) {

        // Call this only after isResponseApiError() returned true; otherwise "error-code" may be
        // absent and get() returns null.
        int error_code = httpResponse.getContent().
                get("error-code").getIntValue();

        ApiException e;

        // Codes 1 to 15 are API error codes, while 404 and 410 reuse HTTP status numbers. Any
        // other nonzero code becomes UnknownServerException.
        switch (error_code) {
            case 1:
                e = new UserLoginExpiredException(httpResponse);
                break;
            case 2:
                e = new UserTestingTimeExpiredException(httpResponse);
                break;
            case 3:
                e = new InvalidLoginDataException(httpResponse);
                break;
            case 4:
                e = new UserAccountDeactivatedException(httpResponse);
                break;
            case 5:
                e = new EmailAddressTakenException(httpResponse);
                break;
            case 6:
                e = new AlreadyConnectedToTwitterException(httpResponse);
                break;
            case 7:
                e = new NoUserFoundException(httpResponse);
                break;
            case 8:
                e = new AccessForbiddenException(httpResponse);
                break;
            case 9:
                e = new EmailBlacklistedException(httpResponse);
                break;
            case 10:
                e = new IllegalEmailException(httpResponse);
                break;
            case 11:
                e = new IllegalEmailCharactersException(httpResponse);
                break;
            case 12:
                e = new LiveStreamNotSupportedException(httpResponse);
                break;
            case 13:
                e = new LiveStreamTemporarilyUnavailableException(httpResponse);
                break;
            case 14:
                e = new LiveStreamRegionLockException(httpResponse);
                break;
            case 15:
                e = new LiveStreamNotActivatedException(httpResponse);
                break;
            case 410:
                e = new ApiVersionGoneException(httpResponse);
                break;
            case 404:
                e = new Wrapped404Exception(httpResponse);
                break;
            default:
                e = new UnknownServerException(httpResponse);
                break;
        }

        return e;
    }

    public static void setPrintLogs() {
    }

    /**
     * Sets the sessionkey for all api calls.
     *
     * @param sessionkey the sessionkey  to set
     */
    public static void setSessionkey(String sessionkey) {
        // Static, so the key is shared by every caller of every instance.
        ApiConnector.sessionkey = sessionkey;
    }

    /**
     * Checks if debug mode is active.
     *
     * @return true, if is debug mode
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Activates debug mode.
     *
     * @param debugMode the new debug mode
     */
    public static void setDebugMode(boolean debugMode) {
        ApiConnector.debugMode = debugMode;
    }

    /**
     * Gets the sessionkey.
     *
     * @return the sessionkey
     */
    public String getSessionkey() {
        return sessionkey;
    }

    /**
     * Request.
     *
     * @param method the method
     * @param path   the path
     * @return the api http response
     */
    public Promise<ApiHttpResponse, Exception, Void>
    request(REQUEST_METHOD method, String path) {
        return request(method, path, null);
    }

    /**
     * Request.
     *
     * @param method the method
     * @param path   the path
     * @param params the params
     * @return the api http response
     */
    public Promise<ApiHttpResponse, Exception, Void>
    request(REQUEST_METHOD method, String path,
            Map<String, String> params) {

        if (!HOST_CHECK.matcher(path).matches()) {
            path = host + path;
        }

        AbstractHttpRequest req;
        switch (method) {
            case POST:
                req = new PostHttpRequest(path, null, params);
                break;
            case PUT:
                req = new PutHttpRequest(path, null, params);
                break;
            case GET:
            // Any method other than POST or PUT is sent as GET.
            default:
                req = new GetHttpRequest(path, params);
                break;
        }

        final AbstractHttpRequest request = req;
        return request(request);
    }

    public Promise<ApiHttpResponse, Exception, Void>
    request(final AbstractHttpRequest request) {

        // This promise is returned at once. It settles later, either on a pool thread or in the
        // callback of the pre-request hook.
        final Deferred<ApiHttpResponse, Exception, Void> requestDeferred = new DeferredObject<>();
        if (preApiRequestHandler == null) {
            executeRequest(request, requestDeferred);
        } else {
            preApiRequestHandler.onPreApiRequest(request).done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    executeRequest(request, requestDeferred);
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception result) {
                    // Rejecting the request itself lets callbacks registered on it see the hook's
                    // failure too.
                    request.reject(result);
                    requestDeferred.reject(result);
                }
            });
        }

        return requestDeferred.promise();
    }

    private void executeRequest(final AbstractHttpRequest request, final Deferred<ApiHttpResponse, Exception, Void> requestDeferred) {

        // Request logging follows CFApplication.isDebug(), not the static debugMode flag.
        if (CFApplication.isDebug()) {
            Log.d("api", String.format("[%s] %s", request.getMethod().name(), request));
            request.setDebugEnabled(true);
        }

        // An HTTP response with a nonzero "error-code" rejects with the mapped ApiException.
        // Transport failures are passed through unchanged.
        request.done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                if (isResponseApiError(result)) {
                    requestDeferred.reject(createApiError(result));
                } else {
                    requestDeferred.resolve(result);
                }
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                requestDeferred.reject(result);
            }
        });
        // At most MAX_PARALLEL_CONNECTIONS requests run at once; further requests wait in the
        // pool's queue.
        executorService.submit(request);
    }


    /**
     * shortcut to get().
     *
     * @param url    the url
     * @param params the params
     * @return the api http response
     */
    public Promise<ApiHttpResponse, Exception, Void> get(String url,
                                                         Map<String, String> params) {
        return request(REQUEST_METHOD.GET, url, params);
    }

    /**
     * shortcut to post().
     *
     * @param url    the url
     * @param params the params
     * @return the api http response
     */
    public Promise<ApiHttpResponse, Exception, Void> post(String url,
                                                          Map<String, String> params) {
        return request(REQUEST_METHOD.POST, url, params);
    }

    /**
     * shortcut to put().
     *
     * @param url    the url
     * @param params the params
     * @return the api http response
     */
    public Promise<ApiHttpResponse, Exception, Void> put(String url,
                                                         Map<String, String> params) {
        return request(REQUEST_METHOD.PUT, url, params);
    }

    private static final int MAX_PARALLEL_CONNECTIONS = 8;
    private static final Pattern HOST_CHECK = Pattern.compile("(^https?://.*)");
    private static String host = CFApplication.getAppContext().getString(R.string.api_host);

    private static String cfAppId = "";
    // Variable containing key information for api sessions.
    private static String sessionkey = null;
    private static boolean debugMode = false;
    private static String cfApplicationHeader;

    /**
     * The fixed pool lives as long as this instance, and the shown code never shuts it down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(MAX_PARALLEL_CONNECTIONS);

    /**
     * The Enum REQUEST_METHOD.
     */
    public enum REQUEST_METHOD {
        GET, POST, PUT
    }

    private ApiConnector() {
    }

    public void setPreApiRequestHandler(PreApiRequestHandler preApiRequestHandler) {
        this.preApiRequestHandler = preApiRequestHandler;
    }
}
