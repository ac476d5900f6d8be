package de.torviro.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: builds the example activity, loads the page given as -Durl=... (Robolectric's WebView
 * plays the page-load callbacks and the page's offer of a download), and prints what was logged.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	@Test
	public void run() {
		String url = System.getProperty("url", "https://example.org/");
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		shadowOf(activity.wv.getObject()).performSuccessfulPageLoadClientCallbacks();
		activity.wv.loadUrl(url);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity.wv.getObject()).getDownloadListener().onDownloadStart(url, "ExampleApp", null, "text/html", 0);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A")) System.out.println(item.msg);
	}
}
