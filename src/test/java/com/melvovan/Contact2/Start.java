/*
 * Drives the app once from its launcher to its main screen under Robolectric, logging in with the
 * account and password from the system properties (t1 and 1234 by default). After each screen it
 * draws the window into a PNG and writes the screen's texts to a file in target/, and also prints
 * the texts.
 */
package com.melvovan.Contact2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.view.View;

import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric from its launcher against the stand-in server, types the
 * account and password given (-Daccount=, -Dpassword=) and writes each screen it reaches to target/
 * as a PNG and its visible texts. Run: mvn test -Dtest=Start -Daccount=t1 -Dpassword=1234
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		String user = System.getProperty("account", "t1");
		LoginActivity login = openLogin();
		show(login, "login");
		MainActivity main = login(login, user, System.getProperty("password", "1234"));
		// Gives the background loading started by login time to finish before the main screen is
		// captured.
		Thread.sleep(1500);
		waitUntil(() -> true);
		show(main, "main-" + user);
	}

	static void show(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// Drawing into a real bitmap needs the native graphics mode set on this class.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		try (FileWriter w = new FileWriter("target/" + name + ".txt")) {
			w.write(texts(v));
		}
		System.out.println("== " + name + " ==\n" + texts(v));
	}
}
