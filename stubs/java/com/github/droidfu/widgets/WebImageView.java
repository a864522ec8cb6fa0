// Small replacement for droid-fu's WebImageView (not available here), as the app uses it: an
// ImageView that downloads its URL off the main thread. Until the image is in, it shows the
// progress drawable (or else the no-image drawable); on failure the error drawable (or else the
// no-image drawable). The crop strategy, if any, is applied to the downloaded bitmap.
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WebImageView extends ImageView {

	private static final String TAG = "WebImageView";
	private static final int TIMEOUT_MILLIS = 15000;

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private String mImageUrl;
	private Drawable mNoImageDrawable;
	private ScaleType mNoImageScaleType;
	private Drawable mProgressDrawable;
	private Drawable mErrorDrawable;
	private CropStrategy mCropStrategy;
	/** The scale type for everything but a no-image drawable given its own. */
	private final ScaleType mImageScaleType;
	private boolean mLoaded;
	/** Bumped by each load and reset, so that an older download that ends late is dropped. */
	private int mGeneration;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageScaleType = getScaleType();
	}

	public WebImageView(Context context, String imageUrl, boolean autoLoad) {
		this(context, imageUrl, null, null, autoLoad);
	}

	public WebImageView(Context context, String imageUrl, Drawable progressDrawable,
			Drawable errorDrawable, boolean autoLoad) {
		super(context);
		mImageScaleType = getScaleType();
		mImageUrl = imageUrl;
		mProgressDrawable = progressDrawable;
		mErrorDrawable = errorDrawable;
		if (autoLoad) {
			loadImage();
		}
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setNoImageDrawable(int resId) {
		setNoImageDrawable(resId, null);
	}

	/** scaleType null keeps the view's own. */
	public void setNoImageDrawable(int resId, ScaleType scaleType) {
		mNoImageDrawable = getContext().getDrawable(resId);
		mNoImageScaleType = scaleType;
		if (!mLoaded) {
			showNoImage();
		}
	}

	public void setProgressImageDrawable(int resId) {
		mProgressDrawable = getContext().getDrawable(resId);
	}

	public void setErrorImageDrawable(int resId) {
		mErrorDrawable = getContext().getDrawable(resId);
	}

	public void setCropStrategy(CropStrategy cropStrategy) {
		mCropStrategy = cropStrategy;
	}

	/** Forgets the URL and any image loaded or loading, and shows the no-image drawable. */
	public void reset() {
		mGeneration++;
		mImageUrl = null;
		mLoaded = false;
		showNoImage();
	}

	public void loadImage() {
		final int generation = ++mGeneration;
		final String url = mImageUrl;
		final CropStrategy crop = mCropStrategy;
		mLoaded = false;
		if (TextUtils.isEmpty(url)) {
			showError();
			return;
		}
		if (mProgressDrawable != null) {
			show(mProgressDrawable, mImageScaleType);
		} else {
			showNoImage();
		}
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null && crop != null) {
					bitmap = crop.crop(bitmap);
				}
				final Bitmap result = bitmap;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration) {
							return;
						}
						if (result == null) {
							showError();
						} else {
							setScaleType(mImageScaleType);
							setImageBitmap(result);
							mLoaded = true;
						}
					}
				});
			}
		});
	}

	private void showNoImage() {
		show(mNoImageDrawable, mNoImageScaleType != null ? mNoImageScaleType : mImageScaleType);
	}

	private void showError() {
		if (mErrorDrawable != null) {
			show(mErrorDrawable, mImageScaleType);
		} else {
			showNoImage();
		}
	}

	private void show(Drawable drawable, ScaleType scaleType) {
		setScaleType(scaleType);
		setImageDrawable(drawable);
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Turns a downloaded bitmap into the one shown. */
	public interface CropStrategy {
		Bitmap crop(Bitmap source);
	}

	/** Rounds the corners with the given radius, in pixels of the bitmap. */
	public static class RoundedRectangle implements CropStrategy {

		private final float mRadius;

		public RoundedRectangle(float radius) {
			mRadius = radius;
		}

		@Override
		public Bitmap crop(Bitmap source) {
			int w = source.getWidth();
			int h = source.getHeight();
			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(output).drawRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, paint);
			return output;
		}
	}

	/** Keeps the largest centred circle. */
	public static class CircleCropStrategy implements CropStrategy {

		@Override
		public Bitmap crop(Bitmap source) {
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			matrix.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
			shader.setLocalMatrix(matrix);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(shader);
			new Canvas(output).drawCircle(side / 2f, side / 2f, side / 2f, paint);
			return output;
		}
	}
}
