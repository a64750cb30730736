/*
 * Builds a DefaultHttpClient for the backend calls with these settings: HTTP/1.1, ISO-8859-1 as
 * the default content charset, Expect: 100-continue, and 30-second connect and read timeouts. A
 * thread-safe connection manager lets one instance serve several threads. HTTPS on port 443 uses
 * the default SSL factory with browser-compatible hostname checking, and HTTP uses port 80. A
 * custom retry handler decides for each IOException whether a failed attempt is repeated.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class CFHTTPClient {

	public static DefaultHttpClient getCFHTTPClient(){
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Both timeouts are in milliseconds: 30000 allows 30 seconds to open a connection and 30
        // seconds of silence while reading.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
         
        SchemeRegistry schReg = new SchemeRegistry();
        HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
        schReg.register(new Scheme("https", socketFactory, 443));
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);


        DefaultHttpClient unsecureClient = new DefaultHttpClient(conMgr, params);
        HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {

            // executionCount counts the attempts made so far, so after the first failure it is 1
            // and a retry may follow. At 2 the handler stops, so a request runs at most twice.
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                boolean retry = true;

                if (executionCount >= 2){
                    // Do not retry if over max retry count,
                    return false;
                }
                // Interrupted or timed-out I/O is repeated.
                if (exception instanceof InterruptedIOException){
                    // Timeout
                    exception.printStackTrace();
                    retry = true;
                }
                else if (exception instanceof SocketTimeoutException){
                    exception.printStackTrace();
                    retry = true;
                }
                else if (exception instanceof UnknownHostException){
                    // Unknown hosts, refused connections and SSL failures are not repeated,
                    // because a second attempt would meet the same condition.
                    retry = false;
                }
                else if (exception instanceof ConnectException){
                    retry = false;
                }
                else if (exception instanceof SSLException){
                    retry = false;
                }
                else{
                    // Other I/O errors are repeated only for requests that cannot carry an entity,
                    // such as GET; entity-enclosing requests like POST and PUT are not resent.
                    HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                    if (!(request instanceof HttpEntityEnclosingRequest)){
                        // Retry only requests without a body
                        retry = true;
                    }
                    else{
                        retry = false;
                    }
                }
                return retry;
            }
        };

        unsecureClient.setHttpRequestRetryHandler(myRetryHandler);
        return unsecureClient;
	}

}
