/*
 * Downloads an image on a worker thread and shows it through the UI thread. run() fetches and
 * decodes the URL with getImageFromUrl, which yields null on any failure, and only when a drawable
 * comes back does it post a runnable to the given Handler that sets the bitmap on the ImageView.
 */
package com.soltebex.tasks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.soltebex.sdk.util.MNGDebugLog;

import java.io.InputStream;
import java.net.URL;

public class MNGLoadingImageTask extends Thread {
	private final static String TAG = MNGLoadingImageTask.class.getSimpleName();
	private ImageView mImage;
	private String mUrl;
	private Handler mUIHandler;
	
	public MNGLoadingImageTask(String url, ImageView image, Handler handler) {
		mUrl = url;
		mImage = image;
		mUIHandler = handler;
	}
	@Override
	public void run() {
		super.run();
		Drawable result = getImageFromUrl(mUrl);
		if (result != null) {
			// The bitmap is pulled out here, on the worker thread, so the posted runnable needs
			// only this final local.
			final Bitmap bitmap = ((BitmapDrawable)result).getBitmap();
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					mImage.setImageBitmap(bitmap);
					
				}
			});
		}
	}
	
	 private Drawable getImageFromUrl(String url) {
	        Drawable result = null;
	        InputStream stream = null;
	        try {
	            MNGDebugLog.d(TAG, "loading image from url " + url);
	            URL urlResource = new URL(url);
	            stream = (InputStream) urlResource.getContent();
	            result = Drawable.createFromStream(stream, "src");
	        } catch (Exception e) {
	        	MNGDebugLog.e(TAG,"failed to load image "+e.toString());
	        } finally {
	            if (stream != null) {
	                try {
	                    stream.close();
	                } catch (Exception e) {
	                    MNGDebugLog.e(TAG, "failed to close image stream " + e.toString());
	                }
	            }
	        }
	        return result;
	    }
}
