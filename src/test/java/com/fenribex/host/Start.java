package com.fenribex.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenribex.MainActivity;
import com.fenribex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android does: the launcher activity (with a VIEW
 * intent when -Durl= is given) hands over to MainActivity, whose window is saved as a PNG
 * (-Dscreenshot=, default target/start.png) and whose open section is printed.
 * Run: mvn -q test -Dtest=Start [-Durl=https://example.com/file.zip]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		String url = System.getProperty("url");
		if (url != null && !url.isEmpty()) {
			launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		MainActivity activity = App.start(launch);
		App.idle(1000);

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		String path = System.getProperty("screenshot", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		System.out.println("Open section: " + section.getClass().getSimpleName() + "; screenshot: " + path);
	}
}
