/*
 * Runs GET calls against the backend API and turns each response into an InputStream for the
 * caller to read and close. A call converts the parameter map to pairs and builds the request
 * through CFRequestFactory. It then checks that a network is active, executes the request on the
 * shared client and unpacks the body. Failures are not thrown: offline yields a stream holding the
 * text noConnection, a 302 yields the redirect target as the stream content, and exceptions during
 * an API call yield null.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.cyreno.android.libs.clientbackend.core.enums.CFHttpMethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CFServerConnector {

	Context context;

	DefaultHttpClient unsecureClient;

	CFRequestFactory requestFactory = new CFRequestFactory();

	/**
	 * The client is supplied by the caller and may be shared; the context serves the network check
	 * and supplies the package name.
	 */
	public CFServerConnector(Application context, DefaultHttpClient httpclient){
		this.unsecureClient = httpclient;
		this.context = context;
	}


	public InputStream makeApiCall(String function, Map<String, String> parameters){
		return executeRequestToApi(function, parameters, CFHttpMethod.GET, CFRequestFactory.ApiType.API);
	}

	/**
	 * Pair order follows the map's iteration order; a null map is filtered out by the caller
	 * before this point.
	 */
	private List<NameValuePair> convertParameters(Map<String, String> parameters){
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()){
			result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	/**
	 * A null response maps to the noConnection stream and a missing entity to null. A
	 * Content-Encoding containing gzip wraps the body in a GZIPInputStream, which reads the gzip
	 * header at once and can throw IOException on a body that is not gzip.
	 */
	private synchronized InputStream handleResponse(HttpResponse response) throws IllegalStateException, IOException{
		InputStream result = null;

		if (response==null){
			result = fireNoConnectionIntent();
		}
		else{
			Header ce = response.getFirstHeader("Content-Encoding");
			String contentEncoding = "";
			if (ce!=null){
				contentEncoding = ce.getValue();
			}
			HttpEntity entity = response.getEntity();
			if (entity == null){
				return null;
			}
			result = contentEncoding.contains("gzip")
					? new GZIPInputStream(entity.getContent())
					: entity.getContent();
		}

		return result;
	}

	/**
	 * Checks if a valid network connection is available
	 * @return True if a connection is available
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}




	/**
	 * Sends nothing; offline is signalled only by the bytes of the text noConnection, which the
	 * caller has to compare against.
	 */
	public InputStream fireNoConnectionIntent(){
		InputStream result = null;
		result =  new ByteArrayInputStream("noConnection".getBytes());
		return result;
	}

	private InputStream executeRequestToApi(String function, Map<String, String> parameters, CFHttpMethod method, CFRequestFactory.ApiType apiType){
		List<NameValuePair> paramList = null;
		if (parameters!=null){
			paramList = convertParameters(parameters);
		}
		HttpUriRequest request = null;
		try{
			// The app package name serves as the User-Agent. The request is built before the
			// network check, so a bad URI throws even when offline and ends in the catch below.
			request = requestFactory.getHttpAPIRequest(apiType, function, method, paramList, context.getPackageName());
			if (!isNetworkAvailable()){
				return fireNoConnectionIntent();
			}

			HttpResponse response = unsecureClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Example: a 302 with two Location headers returns the last one's value as bytes, and
            // a 302 with none returns null.
            if (statusCode == 302) {
                // Redirects return the target location as the stream content
                Header[] headers = response.getHeaders("Location");
                if (headers!=null && headers.length!=0){
                    String newUrl = headers[headers.length-1].getValue();
                    return new ByteArrayInputStream(newUrl.getBytes());
                }
                return null;
            }
            InputStream responseStream = handleResponse(response);
            return responseStream;
		}
		catch(Exception e){
            if (request != null) {
                request.abort();
            }
		}

		return null;
	}

    /**
     * Fetches an absolute URL with a plain GET, skipping the network check and the 302 handling
     * used for API calls; an IOException is printed and gives null.
     */
    public InputStream callback(String url){
        InputStream in = null;

        try {
            HttpUriRequest request = new HttpGet(url);
            HttpResponse response = unsecureClient.execute(request);
            in = handleResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }
}
