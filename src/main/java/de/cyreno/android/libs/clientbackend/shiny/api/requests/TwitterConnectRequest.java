/*
 * Handles a redirect-to-login flow. run sends a GET that does not follow redirects. On a 302 the
 * Location is shown in a LoginWebViewDialog on the UI thread, and the promise settles later
 * through LoginDialogListener; any other status resolves at once with the response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.requests;

import android.app.Activity;

import com.github.kevinsawicki.http.HttpRequest;

import de.cyreno.android.libs.clientbackend.api.dialog.CFDialogListener;
import de.cyreno.android.libs.clientbackend.api.dialog.LoginWebViewDialog;
import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.errors.IntendedCancelException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class TwitterConnectRequest extends AbstractHttpRequest {

	private Activity activity;

	public TwitterConnectRequest(Activity activity) {
		super(ApiConnector.REQUEST_METHOD.GET, ApiConnector.getHost() + "api/twitterAuth");
		this.activity = activity;
	}

	/**
	 * Callbacks from the login dialog. Each one settles the outer request's promise, either
	 * resolving it or rejecting it.
	 */
	private class LoginDialogListener implements CFDialogListener {
		@Override
		public void onComplete(String values) {
			URL callbackUrl;
			try {
				// The dialog reports a URL string, which is fetched directly with
				// HttpURLConnection and wrapped as the response.
				callbackUrl = new URL(values);
				HttpURLConnection connection = (HttpURLConnection) callbackUrl.openConnection();
				try {
					// start request
					ApiHttpResponse response = new ApiHttpResponse(connection.getResponseCode(), connection.getResponseMessage(), connection.getInputStream());
					resolve(response);
				} finally {
					// close connection
					connection.disconnect();
				}
			} catch (IOException e) {
				reject(e);
			}
		}

		@Override
		public void onError(BackendResponse error) {
			// The backend error code and message are carried over into an HttpResponseException.
			reject(new HttpResponseException(error.getError_code(), error.getMessage()));
		}

		@Override
		public void onCancel() {
			// Cancelling the dialog rejects with a dedicated exception type, so callers can tell a
			// cancel from a failure.
			reject(new IntendedCancelException());
		}
	}

	private void openLoginDialog(final String url) {
		// The dialog must be created on the UI thread, while run executes on whatever thread calls
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new LoginWebViewDialog(activity, url, new LoginDialogListener()).show();
			}
		});
	}

	@Override
	protected void beforeRequest(HttpRequest request) {

	}

	@Override
	public void run() {
		// Unlike the base class, the true flag lets the library encode the parameters.
		HttpRequest request = HttpRequest.get(getRequestUrl(), getQueryParams(), true);
		// the redirect target is opened in a login dialog instead of being followed
		request.followRedirects(false);
		request.headers(getHeaders());

		beforeRequest(request);

		int code;
		try {
			// A failure to connect is rejected here, before any redirect handling.
			code = request.code();
		} catch (Exception e) {
			request.disconnect();
			reject(e);
			return;
		}
		if (code == 302) {
			// The connection is closed before the dialog opens; the flow continues only through
			// the listener.
			final String url = request.header("Location");
			// close connection
			request.disconnect();
			openLoginDialog(url);
		} else {
			try {
				// start request
				ApiHttpResponse response = new ApiHttpResponse(request.code(), request.message(), request.stream());
				resolve(response);
			} catch (Exception e) {
				reject(e);
			} finally {
				// close connection
				if (request != null) {
					request.disconnect();
				}
			}
		}
	}


}
