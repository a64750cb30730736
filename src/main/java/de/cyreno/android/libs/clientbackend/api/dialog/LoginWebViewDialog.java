package de.cyreno.android.libs.clientbackend.api.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;

/**
 * Shows a login page (e.g. Twitter's authorization) in a WebView. When the navigation reaches the
 * backend's callback, the callback URL goes to the listener instead of being loaded; a load error
 * goes to onError and a cancel (back key, touch outside) to onCancel. Exactly one of the three is
 * called.
 */
public class LoginWebViewDialog extends Dialog {

    /**
     * Path of the backend's login callback; the host differs between the API stacks.
     */
    private static final String CALLBACK_PATH = "api/twitterCallback";

    private final String url;
    private final CFDialogListener listener;
    private boolean finished = false;

    public LoginWebViewDialog(Activity activity, String url, CFDialogListener listener) {
        super(activity);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!finished) {
                    finished = true;
                    listener.onCancel();
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Ends the dialog with the callback URL. The listeners request that URL themselves, which
     * blocks, so they are called off the UI thread.
     */
    private boolean handleCallback(WebView view, final String callbackUrl) {
        if (!callbackUrl.contains(CALLBACK_PATH)) {
            return false;
        }
        view.stopLoading();
        if (!finished) {
            finished = true;
            dismiss();
            new Thread() {
                @Override
                public void run() {
                    listener.onComplete(callbackUrl);
                }
            }.start();
        }
        return true;
    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleCallback(view, url);
        }

        /**
         * Redirects do not pass shouldOverrideUrlLoading on every WebView version, so the start of
         * each page is checked too.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!handleCallback(view, url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!finished) {
                finished = true;
                dismiss();
                BackendResponse error = new BackendResponse();
                error.setError_code(errorCode);
                error.setMessage(description);
                listener.onError(error);
            }
        }
    }
}
