/*
 * Lets the user take a photo with the camera or pick one from the gallery, optionally crop it, and
 * hands the result as a scaled bitmap to the subclass. choosePicture must run first: it sets the
 * image view and launching activity and starts the picker. Results come back through
 * onActivityResult or the onResult methods, which load the image into photo and then ask via
 * askDoCrop whether to crop or keep it. A crop runs through doCrop and returns as
 * CROP_FROM_CAMERA, after which the view is updated and onPhotoSelectionFinished is called.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.core.backend.CropOption;
import de.cyreno.android.libs.clientbackend.core.backend.CropOptionAdapter;
import de.cyreno.android.libs.common_ui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CFPictureFragment extends CFFragment {

	/**
	 * Side length in pixels of the square bitmap made from intent results; images of any aspect
	 * ratio are stretched to 640 by 640.
	 */
	protected static final int PICTURE_SCALE_VALUE = 640;

	protected Bitmap photo;
	
	/**
	 * Shared across the whole flow: set to the camera output file before capture, replaced by a
	 * picked or returned uri, used as crop input in doCrop, and cleared by the crop chooser's
	 * cancel.
	 */
	protected Uri mImageCaptureUri;
	
	/**
	 * Request codes that route picker and crop results back to onActivityResult; they must stay
	 * distinct.
	 */
	public static final int PICK_FROM_CAMERA = 11116;
	public static final int CROP_FROM_CAMERA = 22226;
	public static final int PICK_FROM_FILE	 = 33336;

	/**
	 * When choosePicture sets this, pickers and crop apps are started through this activity, so
	 * their results arrive at its onActivityResult and can be passed on to the onResult methods.
	 */
	private Activity activity;
	private AlertDialog dialog;
	private ImageView imageView;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bitmapStored;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			if(resultCode == Activity.RESULT_OK){     
				// Reads as data == null || (no data uri && no "data" bitmap extra). When the
				// camera returns nothing usable, the image is loaded from the EXTRA_OUTPUT file
				// uri and shrunk to a fifth of its size.
				if(data == null || data.getData() == null && (data.getExtras() == null || data.getExtras().getParcelable("data") == null))
					bitmapStored= storeTempBitmap(mImageCaptureUri);
				else
					bitmapStored = storeTempBitmap(data);
				// photo already holds the image here; askDoCrop only decides whether it is cropped
				// or kept.
				if (bitmapStored)
					askDoCrop(data);
			}
			break;
		case CROP_FROM_CAMERA:
			if(resultCode == Activity.RESULT_OK) {   
				bitmapStored = storeTempBitmap(data);
				if (bitmapStored) {
					// On a failed load, photo keeps its old value and neither the view nor the
					// subclass is touched.
					imageView.setImageBitmap(photo);
					onPhotoSelectionFinished(photo);
				}
			} 
			break;
		case PICK_FROM_FILE:
			if(resultCode == Activity.RESULT_OK){
				// The picked uri is kept so doCrop can pass it as crop input.
				mImageCaptureUri = data.getData();
				bitmapStored = storeTempBitmap(data);
				if (bitmapStored)
					askDoCrop(data);
			}
			break;
		}

	}
	
	/**
	 * Same handling as the PICK_FROM_CAMERA case of onActivityResult, for results that are
	 * delivered elsewhere and passed in here.
	 */
	public void onResultPICK_FROM_CAMERA(Intent data) {
		boolean bitmapStored;
		if(data == null || data.getData() == null && (data.getExtras() == null || data.getExtras().getParcelable("data") == null))
			bitmapStored= storeTempBitmap(mImageCaptureUri);
		else
			bitmapStored = storeTempBitmap(data);
		if (bitmapStored)
			askDoCrop(data);
	}
	
	public void onResultPICK_FROM_FILE(Intent data) {
		mImageCaptureUri = data.getData();
		boolean bitmapStored = storeTempBitmap(data);
		if (bitmapStored)
			askDoCrop(data);
	}
	
	/**
	 * Unlike the CROP_FROM_CAMERA case, this only refreshes photo; updating the image view and
	 * calling onPhotoSelectionFinished are left to the caller.
	 */
	public void onResultCROP_FROM_CAMERA(Intent data) {
		storeTempBitmap(data);
	}
	
	/**
	 * Prefers the data uri over a "data" bitmap extra and scales either one to PICTURE_SCALE_VALUE
	 * square. It returns true only when photo was replaced. An I/O error or OutOfMemoryError
	 * returns false and leaves photo unchanged; out of memory also shows the tooBig toast.
	 */
	private boolean storeTempBitmap(Intent data) {
		boolean succeded = false;
		Bundle extras = data.getExtras();
		Uri imageUri = data.getData();
		Bitmap bmp = null;
		try {
			if (imageUri != null) {
				// A returned uri replaces mImageCaptureUri, so a later crop works on this image.
				mImageCaptureUri = imageUri;
				bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
				photo = Bitmap.createScaledBitmap(bmp, PICTURE_SCALE_VALUE, PICTURE_SCALE_VALUE, true);
				succeded = true;
			} else if (extras != null) {
				bmp = extras.getParcelable("data");
				if (bmp != null) {
					photo = Bitmap.createScaledBitmap(bmp, PICTURE_SCALE_VALUE, PICTURE_SCALE_VALUE, true);
					succeded = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tooBig), Toast.LENGTH_SHORT).show();
		} finally {
			// The source is freed once it has been scaled. The identity check keeps photo alive if
			// createScaledBitmap returns its input, which can happen when the source is already
			// 640 by 640.
			if (bmp != null && bmp != photo)
				bmp.recycle();
		}
		return succeded;
	}

	/**
	 * Scales the image to a fifth of each dimension: a 3000 by 2000 photo becomes 600 by 400. A
	 * null uri or a failed load returns false and leaves photo as it was.
	 */
	private boolean storeTempBitmap(Uri imageUri) {
		boolean succeded = false;
		Bitmap bmp = null;
		if (imageUri != null) {
			try {
				bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
				photo = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 5, bmp.getHeight() / 5, true);
				succeded = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tooBig), Toast.LENGTH_SHORT).show();
			} finally {
				// The scaled copy is always smaller than the source, so the source can be freed
				// without an identity check.
				if (bmp != null)
					bmp.recycle();
			}
		}
		return succeded;
	}
	
	/**
	 * Looks for apps that handle the crop action. With none it shows a toast. With one it starts
	 * that app directly. With several it lists their labels and icons in a dialog. Any app that is
	 * started uses CROP_FROM_CAMERA.
	 */
	protected void doCrop() {
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		final List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();

		if (size == 0) {
			Toast.makeText(getActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
		} else {
			intent.setData(mImageCaptureUri);
			// Requests a square 300 by 300 crop returned inline; return-data makes the result
			// arrive as the "data" extra that storeTempBitmap reads.
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			if (size == 1) {
				// Copies the intent with an explicit component, so the single matching app starts
				// without a system chooser.
				final Intent i = new Intent(intent);
				final ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				if (activity != null)
					activity.startActivityForResult(i, CROP_FROM_CAMERA);
				else
					startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title  = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon  = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					// Each option gets its own copy of the base intent aimed at one app, so the
					// click handler can launch the chosen entry by its index.
					co.appIntent= new Intent(intent);
					co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName,
							res.activityInfo.name));
					cropOptions.add(co);
				}

				final CropOptionAdapter adapter = new CropOptionAdapter(getActivity().getApplicationContext(), cropOptions);

				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int item ) {
						if (activity != null)
							activity.startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
						else
							startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);

					}
				});
				builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						// Cancelling deletes the image behind a non-content mImageCaptureUri and clears it. An
						// IllegalArgumentException from a uri the resolver rejects is only logged.
						if (mImageCaptureUri != null) {
							if (!ContentResolver.SCHEME_CONTENT.equals(mImageCaptureUri.getScheme())) {
								try {
									getActivity().getContentResolver().delete(mImageCaptureUri, null, null );
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
							}
							mImageCaptureUri = null;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	protected abstract void onPhotoSelectionFinished(Bitmap photo);
	
	/**
	 * The first item crops via doCrop. The second reloads from data, or from mImageCaptureUri when
	 * data is null, then shows photo and passes it on. If the reload fails, the photo loaded
	 * earlier is used.
	 */
	protected void askDoCrop(final Intent data) {
        final String[] items = {getActivity().getResources().getString(R.string.photoScale), getActivity().getResources().getString(R.string.photoSave)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
            	if (item == 0)
            		doCrop();
            	else {
        			if(data == null)
        				storeTempBitmap(mImageCaptureUri);
        			else
        				storeTempBitmap(data);
        			imageView.setImageBitmap(photo);
        			onPhotoSelectionFinished(photo);
            	}
            }
        } );

        dialog = builder.create();
        dialog.show();
    }
	
    protected void choosePicture(ImageView view, Activity context) {
    	this.imageView = view;
    	this.activity = context;
    	final String[] items;
    	
    	// Without a camera feature only the gallery is offered.
    	if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
    		items = new String[] {getActivity().getResources().getString(R.string.photoCamera), getActivity().getResources().getString(R.string.photoGallery)};
    	else
    		items = new String[] {getActivity().getResources().getString(R.string.photoGallery)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.photoTitle));
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                
            	// Index 0 means the camera only when both items are shown; with the single gallery
            	// item, every click takes the else branch.
            	if (items.length == 2 && item == 0) {
        			Intent intent  = new Intent("android.media.action.IMAGE_CAPTURE");
        			// A timestamped name gives each capture its own file; its uri is the fallback
        			// source when the camera returns no data.
        			File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        			mImageCaptureUri = Uri.fromFile(file);
        			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        			try{
        				if (activity != null)
        					activity.startActivityForResult(intent, PICK_FROM_CAMERA);
        				else
        					startActivityForResult(intent, PICK_FROM_CAMERA);
        				
        			} catch (ActivityNotFoundException e) {
        				e.printStackTrace();
        			}
        		}
        		else {
        			Intent intent = new Intent();

        			intent.setType("image/*");
        			intent.setAction(Intent.ACTION_GET_CONTENT);
        			if (activity != null)
        				activity.startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
        			else
        				startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
        		}
            }
        } );

        dialog = builder.create();
        dialog.show();
	}
}
