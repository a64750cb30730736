/*
 * Turns an API function name, an HTTP method and name/value pairs into an Apache HttpUriRequest
 * for the legacy backend. The host comes from an app string resource read when the class loads, so
 * the application context must exist before first use. API calls go under the host plus api/, and
 * REST calls under the host plus restapi/. Each request it builds asks for gzip and carries the
 * given User-Agent.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.enums.CFHttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class CFRequestFactory {

	public static enum ApiType {API, REST_API}

	private static String host = CFApplication.getAppContext().getString(R.string.legacy_api_host);
	/**
	 * The host is joined without a separator, so the resource value needs a trailing slash;
	 * function login then yields <host>api/login.
	 */
	private static String apiUrl = host + "api/";
	public static final String TWITTER_CALLBACK = apiUrl + "twitterCallback";
	public static final String GOOGLE_CALLBACK = apiUrl + "google_callback";

	public HttpUriRequest getHttpAPIRequest(ApiType apiType, String functionName, CFHttpMethod method, List<NameValuePair> parameters, String httpUserAgent) throws URISyntaxException, UnsupportedEncodingException{
		return createRequest(apiType, method, functionName, parameters, httpUserAgent);
	}

	private HttpUriRequest createRequest(ApiType apiType, CFHttpMethod method, String apiFunction, List<NameValuePair> params, String httpUserAgent) throws URISyntaxException, UnsupportedEncodingException{
		HttpUriRequest result = null;

		String baseApiUrl;
		// Any type other than REST_API falls back to the api/ base.
		switch(apiType) {
			case REST_API:
				baseApiUrl = host + "restapi/";
				break;
			case API:
			default:
				baseApiUrl = apiUrl;
		}

		if (method == CFHttpMethod.GET){
			HttpGet get = new HttpGet();
			result = get;
			StringBuilder requestString = new StringBuilder(baseApiUrl + apiFunction);

			// A null list adds no query, while an empty list still appends a bare "?".
			if (params!=null){
				String parameters = URLEncodedUtils.format(params, "UTF-8");
				requestString.append("?").append(parameters);
			}
			get.setURI(new URI(requestString.toString()));
			get.addHeader("Accept-Encoding", "gzip");
			get.addHeader("User-Agent", httpUserAgent);
		}
		else if (method == CFHttpMethod.POST){
			HttpPost post = new HttpPost();
			result = post;

			StringBuilder requestString = new StringBuilder(baseApiUrl + apiFunction);

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			// Pairs named sessionkey or response are put in the URL query, and every pair not
			// named response is put in the form body, so a sessionkey pair appears in both.
			if(params != null){
				for(NameValuePair nvp : params){
					if(nvp.getName().equals("sessionkey"))
						getParams.add(nvp);
					if(nvp.getName().equals("response"))
						getParams.add(nvp);
					else
						postParams.add(nvp);
				}
			}

			if (getParams.size() > 0){
				String parameters = URLEncodedUtils.format(getParams, "UTF-8");

				requestString.append("?").append(parameters);
			}


			if(postParams.size() > 0){
				// The form body uses the library's default charset, while the query string above
				// is encoded as UTF-8.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams);
				post.setEntity(entity);
			}

			post.setURI(new URI(requestString.toString()));
			post.addHeader("Accept-Encoding", "gzip");
			post.addHeader("User-Agent", httpUserAgent);
		}
		else if (method == CFHttpMethod.DELETE){
			HttpDelete delete = new HttpDelete();
			result = delete;
			delete.addHeader("Accept-Encoding", "gzip");
			delete.addHeader("User-Agent", httpUserAgent);
		}
		else if (method == CFHttpMethod.PUT){
			HttpPut put = new HttpPut();
			result = put;
			put.addHeader("Accept-Encoding", "gzip");
			put.addHeader("User-Agent", httpUserAgent);
		}

		// For a method matching none of the branches, null is returned.
		return result;
	}

}
