package com.draronia.abbus.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照、相册取图与图片压缩.
 * <p>
 * The screens take a photo into SDCARD_ROOT_PATH + "/draronia/cameraTmp.jpg" with request code
 * 100, or pick one from the gallery with request code 200, and read the result through
 * getImagePath. An instance does the same with cropping to a square icon and hands the cropped
 * bitmap to its OnReceiverBmpListener.
 */
public class CameraTools {

	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/** Request codes of the screens' own camera and gallery intents. */
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_GALLERY = 200;

	/** Request codes of this class's instance calls. */
	private static final int REQUEST_CAMERA_WITH_DATA = 3023;
	private static final int REQUEST_PHOTO_PICKED_WITH_DATA = 3021;

	/** Side of the cropped icon, in pixels. */
	private static final int ICON_SIZE = 180;

	/** Bounds for compressImageFromFile. */
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;

	/** compressImage lowers the JPEG quality until the bytes are at most this size. */
	private static final int MAX_UPLOAD_BYTES = 100 * 1024;

	public interface OnReceiverBmpListener {
		/**
		 * The cropped picture, or null when none came back.
		 */
		void onReceivedData(Bitmap bmp);
	}

	private Activity mActivity;
	private OnReceiverBmpListener mListener;

	/**
	 * Only keeps its arguments, so it may be built in the activity's constructor.
	 */
	public CameraTools(Activity activity, OnReceiverBmpListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	private static File getCameraTmpFile() {
		return new File(SDCARD_ROOT_PATH + "/draronia/", "cameraTmp.jpg");
	}

	/**
	 * Takes a photo into cameraTmp.jpg, then crops it.
	 */
	public void doTakePhotoWithCrop() {
		createPath(SDCARD_ROOT_PATH + "/draronia/");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraTmpFile()));
		try {
			mActivity.startActivityForResult(intent, REQUEST_CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			UIUtils.showShortToast(mActivity, "未找到相机");
		}
	}

	/**
	 * Picks a picture from the gallery, cropped by the picker.
	 */
	public void doPickPhotoFromGalleryWithCrop() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent);
		try {
			mActivity.startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			UIUtils.showShortToast(mActivity, "图片未取到");
		}
	}

	private void doCropPhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		putCropExtras(intent);
		try {
			mActivity.startActivityForResult(intent, REQUEST_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// No crop screen: the photo itself, scaled to the icon size, is used.
			mListener.onReceivedData(getImageByPath(file.getAbsolutePath(), ICON_SIZE));
		}
	}

	private static void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
	}

	/**
	 * To be called from the activity's onActivityResult with every result; only this class's own
	 * request codes are handled, and only when resultCode is RESULT_OK.
	 */
	public void calledOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA_WITH_DATA) {
			doCropPhoto(getCameraTmpFile());
		} else if (requestCode == REQUEST_PHOTO_PICKED_WITH_DATA) {
			Bitmap bmp = null;
			if (data != null) {
				bmp = data.getParcelableExtra("data");
				if (bmp == null && data.getData() != null) {
					String path = getPathFromUri(data.getData(), mActivity);
					if (path != null) {
						bmp = getImageByPath(path, ICON_SIZE);
					}
				}
			}
			mListener.onReceivedData(bmp);
		}
	}

	/**
	 * The file behind a camera (100) or gallery (200) result: for the camera, cameraTmp.jpg when
	 * it exists; for the gallery, the path of the picked picture. Null when there is none or the
	 * request code is another.
	 */
	public static String getImagePath(int requestCode, Intent data, Activity activity) {
		if (requestCode == REQUEST_CAMERA) {
			File file = getCameraTmpFile();
			return file.exists() ? file.getAbsolutePath() : null;
		} else if (requestCode == REQUEST_GALLERY) {
			if (data == null || data.getData() == null) {
				return null;
			}
			return getPathFromUri(data.getData(), activity);
		}
		return null;
	}

	/**
	 * A file: uri gives its path; a content: uri gives the media store's file path for it.
	 */
	private static String getPathFromUri(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Makes the folder and its parents. True when the folder exists afterwards.
	 */
	public static boolean createPath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * The picture scaled so that its longer side is at most maxPx, keeping its proportions.
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap getImageByPath(String path, int maxPx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= maxPx) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= maxPx) {
			return bitmap;
		}
		float scale = (float) maxPx / Math.max(w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * The picture decoded at a power-of-two reduction that brings it near 480x800. Null when the
	 * file cannot be decoded.
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		int be = 1;
		if (w > h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, be);
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picture at path as JPEG bytes for upload: reduced by compressImageFromFile, then the
	 * quality lowered in steps of 10 until the bytes are at most 100 KB (or the quality is 10).
	 * Null when path is empty or cannot be decoded.
	 */
	public static byte[] compressImage(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = compressImageFromFile(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * The bitmap as JPEG bytes at full quality. Null gives null.
	 */
	public static byte[] bitMapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The picture decoded at the largest power-of-two reduction that keeps it at least
	 * reqWidth x reqHeight. A size of 0 or less (a view not laid out yet) means no reduction.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
