/*
 * Launches the app as a device would. It installs FlexConnectDevice data, either the default or
 * the SQL file named by -Ddata, resolves the launcher activity and follows the screens it opens.
 * With -Dlogin it signs in as well. It then prints the final screen's class, title and texts and
 * draws its window into a PNG. It runs as a JUnit test so that Robolectric supplies the device.
 */
package com.tormevel.flextask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (not a test; the plain test run skips it by its name): puts the FlexConnect stand-in with its data into
 * the Robolectric device, starts the manifest's MAIN/LAUNCHER activity, follows the screens it opens, prints the
 * screen shown with its texts and writes target/start.png. -Ddata=FILE.sql loads other data; -Dlogin=USERNAME
 * signs in on the login screen, as a user would.
 * mvn -B -q test -Dtest=StartApp [-Ddata=FILE.sql] [-Dlogin=jsmith]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("data");
		if (data == null || data.isEmpty()) {
			FlexConnectDevice.install();
		} else {
			// The file is read whole as UTF-8 and handed over as one string.
			FlexConnectDevice.install(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity in the package that matches MAIN with LAUNCHER; when there is
		// none, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
				.get(0);
		// 3000 ms of settling lets the launcher's delay and the start page's gate pass before the
		// chain of started activities is read.
		Activity shown = Screens.follow(Screens.start(main.setClassName(launcher.activityInfo.packageName,
				launcher.activityInfo.name)), 3000);
		String login = System.getProperty("login");
		if (login != null && !login.isEmpty()) {
			// The screen before sign-in is printed too, so both stages appear in the output.
			print(shown);
			((EditText) shown.findViewById(R.id.customer_id)).setText(login);
			((EditText) shown.findViewById(R.id.customer_passcode)).setText("password");
			// Assumes the shown screen is the login screen; otherwise a field lookup gives null
			// and setText throws.
			shown.findViewById(R.id.customer_setup_button).performClick();
			shown = Screens.follow(shown, 3000);
		}
		print(shown);
		View root = shown.getWindow().getDecorView();
		// Width and height are at least 1 because createBitmap rejects a zero size, which a decor
		// view that was never laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create directories.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void print(Activity shown) {
		System.out.println("Shown: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
		System.out.println(Screens.texts(shown.getWindow().getDecorView()));
	}
}
