/*
 * Shows the image whose file path comes in an intent extra, decoded by CameraTools with 600 as its
 * size argument. Without the extra, the image view stays as the layout inflated it.
 */
package com.draronia.abbus.bus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.util.CameraTools;

public class PreviewImageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		String imagePath = getIntent().getStringExtra("com.draronia.abbus.bus.CorrectActivity.IMAGEPATH");
		if (imagePath != null) {
			Bitmap bm = CameraTools.getImageByPath(imagePath, 600);
			ImageView imageView = (ImageView) findViewById(R.id.pic);
			imageView.setImageBitmap(bm);
		}
	}
}
