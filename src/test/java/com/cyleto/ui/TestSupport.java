package com.cyleto.ui;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.cyleto.clas.functions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.RopeService;

/** Starts the web service stand-in and joins the app's screens as a user would. */
public class TestSupport {

	static String get(String path) throws Exception {
		RopeService.start(8321);
		try (InputStream in = new URL(MainActivity.seviceURL + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String login(String number, String password) throws Exception {
		return get("loginj.aspx?username=" + URLEncoder.encode(number, "UTF-8") + "&password=" + password + "&sign="
				+ functions.Md5(number + password).toUpperCase());
	}

	/** a service address where nothing listens */
	static String deadURL() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return "http://localhost:" + free.getLocalPort() + "/";
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void save(String file, String text) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String read(String file) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (InputStream in = context.openFileInput(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** a registered account that signed in: its reply saved as lastuserdata, MainActivity open */
	static MainActivity signedIn(String number) throws Exception {
		RopeService.start(8321);
		if (!RopeService.accounts.containsKey(number))
			RopeService.newAccount(number, "secret1").put("class1", "三年二班");
		save(MainActivity.lastuserdata, login(number, "secret1"));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
