/*
 * Uploads a bitmap as a multipart POST. run replaces the base flow: it compresses the bitmap to a
 * temporary JPEG on external storage, sends it as the "avatar" part to the URL with the query
 * string appended, and resolves with the response whatever its status. The temporary file is
 * deleted after the request, whether or not the request fails.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.requests;

import android.graphics.Bitmap;
import android.os.Environment;

import com.github.kevinsawicki.http.HttpRequest;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class SendAvatarRequest extends AbstractHttpRequest {
	
	private final Bitmap bitmap;

	public SendAvatarRequest(Bitmap bitmap) {
		super(ApiConnector.REQUEST_METHOD.POST, ApiConnector.getHost() + "api/sendAvatar");
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(getRequestUrl() + ApiConnector.buildParamString(getQueryParams()));

			// The folder is created when it is missing, because FileOutputStream cannot create
			// parent directories.
			File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/cyreno/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File avatarFile = new File(folder.getAbsolutePath() + "/temp_avatar.jpg");

			FileOutputStream fos = new FileOutputStream(avatarFile);
			try {
				// 90 is the JPEG quality on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			// build request
			HttpRequest request = HttpRequest.post(url);

			ApiHttpResponse response;
			try {
				request.part("avatar", avatarFile.getName(), "image/jpeg", avatarFile);
				// start request
				response = new ApiHttpResponse(request.code(), request.message(), request.stream());
			} catch (Exception e) {
				reject(e);
				return;
			} finally {
				// close connection
				request.disconnect();
				avatarFile.delete();
			}
			resolve(response);
		} catch (IOException e) {
			e.printStackTrace();
			reject(e);
		}
	}

	@Override
	protected void beforeRequest(HttpRequest request) {

	}

}
