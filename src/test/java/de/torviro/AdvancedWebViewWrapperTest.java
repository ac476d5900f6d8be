/*
 * Robolectric tests that drive AdvancedWebViewWrapper through the view it wraps, inside a real
 * activity. Each test fires the callbacks that the view's shadow captured: its WebViewClient,
 * chrome client, download listener and long-click listener. This stands in for a page that loads,
 * fails or offers a file. Subs are raised by posting to the main looper, so the tests read the
 * raised events back from "B4A" log lines only after idling that looper. Other checks read the
 * shadow's record of loads, settings, started intents and download requests.
 */
package de.torviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;
import android.webkit.*;
import android.widget.FrameLayout;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.*;
import de.torviro.example.ExampleActivity;
import im.delight.android.webview.AdvancedWebView;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdvancedWebViewWrapperTest {
	/**
	 * Adds the two subs ExampleActivity lacks, so every event in eventsReachTheSubs has a sub;
	 * missingSubIsLoggedAndNotRaised uses the plain activity on purpose.
	 */
	public static class App extends ExampleActivity {
		public void wv_ondownloadrequested(String url, String name, String mimeType, long length, String disposition, String userAgent) {
			BA.Log("wv_ondownloadrequested: " + url + " " + name + " " + mimeType + " " + length + " " + userAgent);
		}

		public void wv_longclick() {
			BA.Log("wv_longclick");
		}
	}

	/**
	 * JUnit makes a new instance per test, so every test starts with a fresh activity, wrapper and
	 * view. The shadow records only what reaches WebView.setWebViewClient, so client is the view's
	 * own routing client, not one an app sets later.
	 */
	private final App app = Robolectric.buildActivity(App.class).setup().get();
	private final AdvancedWebViewWrapper wv = app.wv;
	private final AdvancedWebView view = wv.getObject();
	private final ShadowWebView web = shadowOf(view);
	private final WebViewClient client = web.getWebViewClient();

	/**
	 * Idling comes first because each sub call is posted to the main looper; without it the list
	 * would miss events not yet run. An empty prefix keeps every B4A line.
	 */
	private static List<String> logged(String prefix) {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("B4A").stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void eventsReachTheSubs() {
		// Calling the captured client directly plays the page's part. The expected order equals
		// the call order because the posted sub calls run first in, first out.
		client.onPageStarted(view, "https://a.org/", null);
		client.onPageFinished(view, "https://a.org/");
		client.onReceivedError(view, -2, "down", "https://a.org/x");
		// The name f.pdf is guessed from the URL's last path segment, since no content disposition
		// is given.
		web.getDownloadListener().onDownloadStart("https://a.org/f.pdf", "UA", null, "application/pdf", 5);
		// This reaches wv_click only if a click listener was set, which depends on App having that
		// sub.
		view.performClick();
		web.getOnLongClickListener().onLongClick(view);
		assertEquals(List.of("wv_onpagestarted: https://a.org/", "wv_onpagefinished: https://a.org/",
				"wv_onpageerror: -2 down https://a.org/x", "wv_ondownloadrequested: https://a.org/f.pdf f.pdf application/pdf 5 UA",
				"wv_click", "wv_longclick"), logged("wv_"));
	}

	@Test
	public void missingSubIsLoggedAndNotRaised() {
		ExampleActivity plain = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		shadowOf(plain.wv.getObject()).getDownloadListener().onDownloadStart("https://a.org/f", "UA", null, "text/plain", 1);
		// Comparing against every B4A line proves that nothing else was logged and that no
		// exception escaped the posted call.
		assertEquals(List.of("lib: NOTFOUND 'wv_ondownloadrequested"), logged(""));
	}

	@Test
	public void designerPutsTheViewInPlaceOfTheBase() {
		// A placeholder child is added first so the base sits at index 1, not 0. That way the
		// check proves the view took the base's exact index and layout params, and the child count
		// stays 2.
		FrameLayout parent = new FrameLayout(app);
		PanelWrapper base = new PanelWrapper();
		base.setObject(new FrameLayout(app));
		parent.addView(new FrameLayout(app));
		parent.addView(base.getObject(), new FrameLayout.LayoutParams(10, 20));
		AdvancedWebViewWrapper designed = new AdvancedWebViewWrapper();
		// _initialize must come before DesignerCreateView; the tag is unused here and passed as
		// null.
		designed._initialize(new BA(app), null, "wv");
		designed.DesignerCreateView(base, null, null);
		assertEquals(List.of(2, designed.getObject(), base.getObject().getLayoutParams()),
				List.of(parent.getChildCount(), parent.getChildAt(1), designed.getObject().getLayoutParams()));
	}

	@Test
	public void loadUrlSendsTheHeadersAndPreventsCaching() {
		wv.addHttpHeader("A", "1");
		wv.addHttpHeader("B", "2");
		wv.removeHttpHeader("B");
		wv.loadUrl("https://a.org/");
		assertEquals(Map.of("A", "1"), web.getLastAdditionalHttpHeaders());
		// With headers present, a permitted URL is reloaded through loadUrl so the headers go
		// along. The method therefore returns true and the next URL shows up as loaded.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://a.org/next"));
		assertEquals("https://a.org/next", web.getLastLoadedUrl());
		wv.loadUrl2("https://a.org/", false);
		assertEquals("https://a.org/", web.getLastLoadedUrl());
		wv.loadUrl2("https://a.org/", true);
		// The timestamp in nocache<millis>=1 changes per run, hence \d+. With an existing query
		// the mark is joined with & instead of ?.
		assertTrue(web.getLastLoadedUrl().matches("https://a\\.org/\\?nocache\\d+=1"));
		wv.loadUrl2("https://a.org/?q=1", true);
		assertTrue(web.getLastLoadedUrl().matches("https://a\\.org/\\?q=1&nocache\\d+=1"));
	}

	/**
	 * Checks all five arguments of the last loadDataWithBaseURL call; the MIME type is always
	 * text/html.
	 */
	private void assertHtml(String html, String baseUrl, String historyUrl, String encoding) {
		ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
		assertEquals(Arrays.asList(html, "text/html", encoding, baseUrl, historyUrl),
				Arrays.asList(data.data, data.mimeType, data.encoding, data.baseUrl, data.historyUrl));
	}

	@Test
	public void loadHtmlPassesItsArguments() {
		wv.loadHtml("1");
		// loadHtml fills in a null base URL, a null history URL and utf-8.
		assertHtml("1", null, null, "utf-8");
		wv.loadHtml2("2", "https://b/");
		assertHtml("2", "https://b/", null, "utf-8");
		wv.loadHtml3("3", "https://b/", "https://h/");
		assertHtml("3", "https://b/", "https://h/", "utf-8");
		wv.loadHtml4("4", "https://b/", "https://h/", "latin1");
		assertHtml("4", "https://b/", "https://h/", "latin1");
	}

	@Test
	public void permittedHostsDecideWhatLoads() {
		// An empty list permits every host, so false lets WebView load the page itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://any.org/"));
		wv.addPermittedHostnames(List.of("https://a.org/x", "http://b.org"));
		wv.addPermittedHostname("c.org");
		assertEquals(List.of("a.org", "b.org", "c.org"), wv.getPermittedHostnames());
		// sub.a.org passes because it ends with ".a.org". evila.org ends with "a.org" but not
		// ".a.org", so it is blocked, true is returned and wv_onexternalpagerequest is raised.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://sub.a.org/"));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://evila.org/"));
		wv.removePermittedHostname("c.org");
		assertTrue(client.shouldOverrideUrlLoading(view, "https://c.org/"));
		assertEquals(List.of("wv_onexternalpagerequest: https://evila.org/", "wv_onexternalpagerequest: https://c.org/"), logged("wv_"));
		// Blocked URLs are reported, never loaded.
		assertNull(web.getLastLoadedUrl());
		wv.clearPermittedHostnames();
		assertFalse(client.shouldOverrideUrlLoading(view, "https://evila.org/"));
	}

	@Test
	public void appClientsGetCallbacksWhileEventsFire() {
		List<String> seen = new ArrayList<>();
		// The view keeps these clients instead of installing them. Its own clients forward to them
		// after raising the events, so both the subs and these callbacks see the load.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				seen.add("finished " + url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				seen.add("title " + title);
			}
		});
		// Makes the shadow play the started, title and finished callbacks on the next loadUrl; the
		// title it reports is the URL.
		web.performSuccessfulPageLoadClientCallbacks();
		wv.loadUrl("https://a.org/");
		assertEquals(List.of("wv_onpagestarted: https://a.org/", "wv_onpagefinished: https://a.org/"), logged("wv_"));
		assertEquals(List.of("title https://a.org/", "finished https://a.org/"), seen);
	}

	@Test
	public void pageSettings() {
		RoboWebSettings settings = (RoboWebSettings) view.getSettings();
		// A one-element array lets the lambda write a result the test can read.
		boolean[] granted = new boolean[1];
		for (boolean enabled : new boolean[] {true, false}) {
			wv.setGeolocationEnabled(enabled);
			// The prompt's callback gets the enabled flag as its allow argument.
			web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.org", (origin, allow, retain) -> granted[0] = allow);
			assertEquals(List.of(enabled, enabled), List.of(settings.getGeolocationEnabled(), granted[0]));
			wv.setMixedContentAllowed(enabled);
			assertEquals(enabled ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
		}
		String mobile = "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36";
		settings.setUserAgentString(mobile);
		// Calling it twice shows that the mobile agent is saved only once. Otherwise the second
		// call would save the desktop string, and false could not restore the original.
		wv.setDesktopMode(true);
		wv.setDesktopMode(true);
		assertEquals("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Chrome/120 Safari/537.36", settings.getUserAgentString());
		assertTrue(settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
		wv.setDesktopMode(false);
		assertEquals(mobile, settings.getUserAgentString());
		assertFalse(settings.getUseWideViewPort() || settings.getLoadWithOverviewMode());
	}

	@Test
	public void cookies() {
		boolean[] thirdParty = new boolean[1];
		// Replaces Robolectric's static cookie manager so the third-party call can be observed.
		// The flag is true only for this view with accept set to true.
		ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
			@Override
			public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
				thirdParty[0] = webView == view && accept;
			}
		});
		wv.setCookiesEnabled(false);
		assertFalse(CookieManager.getInstance().acceptCookie());
		wv.setThirdPartyCookiesEnabled(true);
		assertTrue(thirdParty[0]);
	}

	@Test
	public void fileUpload() {
		wv.setUploadableFileTypes("image/*");
		assertTrue(wv.isFileUploadAvailable() && wv.isFileUploadAvailable(true));
		assertTrue(web.getWebChromeClient().onShowFileChooser(view, uris -> {}, null));
		// The chooser intent wraps the GET_CONTENT intent in EXTRA_INTENT, with the type set by
		// setUploadableFileTypes.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(List.of(Intent.ACTION_CHOOSER, Intent.ACTION_GET_CONTENT, "image/*", true),
				List.of(chooser.getAction(), content.getAction(), content.getType(), content.hasCategory(Intent.CATEGORY_OPENABLE)));
		// SDK_INT is a static final field, so reflection is needed. KITKAT (19) has no chooser
		// callback, while KITKAT_WATCH (20) has one but is below LOLLIPOP, so camera capture is
		// refused.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		assertFalse(wv.isFileUploadAvailable());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT_WATCH);
		assertTrue(wv.isFileUploadAvailable());
		assertFalse(wv.isFileUploadAvailable(true));
	}

	@Test
	public void lifecycleAndBack() {
		wv.onPause();
		wv.onResume();
		// With no history, true hands the back press to the activity. Once canGoBack is true, it
		// goes back once and returns false.
		assertTrue(wv.onBackPressed());
		web.setCanGoBack(true);
		assertFalse(wv.onBackPressed());
		wv.onDestroy();
		assertEquals(List.of(true, true, 1, true), List.of(web.wasOnPauseCalled(), web.wasOnResumeCalled(), web.getGoBackInvocations(), web.wasDestroyCalled()));
		// onDestroy detaches the view from the activity's content parent.
		assertNull(view.getParent());
	}

	@Test
	public void handleDownloadQueuesHttpOnly() {
		// Clears earlier requests so that index 0 is this test's request.
		ShadowDownloadManager.reset();
		assertTrue(wv.handleDownload("https://a.org/f.pdf", "UA"));
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
		assertEquals(List.of(Pair.create("User-Agent", "UA")), request.getRequestHeaders());
		assertTrue(request.getDestination().getPath().endsWith("/Download/f.pdf"));
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
		// DownloadManager.Request rejects non-HTTP(S) URIs with IllegalArgumentException, which
		// handleDownload turns into false.
		assertFalse(wv.handleDownload("ftp://a.org/f.pdf", "UA"));
	}
}
