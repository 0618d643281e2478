/*
 * Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): asks the device's camera for
 * one photo into the app's cache dir (through PictureProvider) and answers RESULT_OK with the extra "pictures",
 * the cached file names (relative to getCacheDir()) that util_Photo.readCachedImage reads.
 */
package com.tormevel.flexlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class PictureActivity extends Activity {

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = savedInstanceState == null ? null : savedInstanceState.getString("name");
		if (name == null) {
			name = "picture_" + System.currentTimeMillis() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, PictureProvider.uri(this, name));
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(camera, 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File file = new File(getCacheDir(), name);
		if (resultCode == RESULT_OK && file.length() > 0) {
			ArrayList<String> pictures = new ArrayList<String>();
			pictures.add(name);
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("pictures", pictures));
		} else {
			file.delete();
		}
		finish();
	}
}
