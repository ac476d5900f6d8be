// Stand-in for AdvancedWebView (published on JitPack only, which is not reachable here): a small
// working WebView with just the members that AdvancedWebViewWrapper calls, written from those calls.
package im.delight.android.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.*;

import java.util.*;

public class AdvancedWebView extends WebView {
	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);
		void onPageFinished(String url);
		void onPageError(int errorCode, String description, String failingUrl);
		void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
				String contentDisposition, String userAgent);
		void onExternalPageRequest(String url);
	}

	private static final int FILE_CHOOSER_REQUEST = 51426;

	private final Map<String, String> httpHeaders = new HashMap<>();
	private final List<String> permittedHostnames = new ArrayList<>();
	private Activity activity;
	private Listener listener;
	private WebViewClient appWebViewClient = new WebViewClient();
	private WebChromeClient appWebChromeClient = new WebChromeClient();
	private boolean geolocationEnabled;
	private String uploadableFileTypes = "*/*";
	private String mobileUserAgent;

	public AdvancedWebView(Context context) {
		super(context);
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The listener is used without a null check here, so a callback before setListener
				// throws NullPointerException in this stub. AdvancedWebView skips a null listener.
				listener.onPageStarted(url, favicon);
				appWebViewClient.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished(url);
				appWebViewClient.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onPageError(errorCode, description, failingUrl);
				appWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!isPermittedUrl(url)) {
					listener.onExternalPageRequest(url);
					return true;
				}
				if (httpHeaders.isEmpty()) return false;
				loadUrl(url);
				return true;
			}
		});
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				appWebChromeClient.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				appWebChromeClient.onReceivedTitle(view, title);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, geolocationEnabled, false);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				// The file path callback and params are ignored, so no chosen file ever reaches
				// the page. AdvancedWebView keeps the callback and delivers the result through its
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(uploadableFileTypes);
				activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
				return true;
			}
		});
		setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
				listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType,
						contentLength, contentDisposition, userAgent));
	}

	public void setListener(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		appWebViewClient = client;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		appWebChromeClient = client;
	}

	public void setGeolocationEnabled(boolean enabled) {
		getSettings().setGeolocationEnabled(enabled);
		geolocationEnabled = enabled;
	}

	public void setUploadableFileTypes(String types) {
		uploadableFileTypes = types;
	}

	public void loadHtml(String html) {
		loadHtml(html, null);
	}

	public void loadHtml(String html, String baseUrl) {
		loadHtml(html, baseUrl, null);
	}

	public void loadHtml(String html, String baseUrl, String historyUrl) {
		loadHtml(html, baseUrl, historyUrl, "utf-8");
	}

	public void loadHtml(String html, String baseUrl, String historyUrl, String encoding) {
		loadDataWithBaseURL(baseUrl, html, "text/html", encoding, historyUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeTimers();
	}

	@Override
	public void onPause() {
		pauseTimers();
		super.onPause();
	}

	public void onDestroy() {
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
		removeAllViews();
		destroy();
	}

	public void addHttpHeader(String name, String value) {
		httpHeaders.put(name, value);
	}

	public void removeHttpHeader(String name) {
		httpHeaders.remove(name);
	}

	@Override
	public void loadUrl(String url) {
		loadUrl(url, httpHeaders);
	}

	public void loadUrl(String url, boolean preventCaching) {
		if (preventCaching) url += (url.contains("?") ? "&" : "?") + "nocache" + System.currentTimeMillis() + "=1";
		loadUrl(url);
	}

	public void addPermittedHostname(String host) {
		permittedHostnames.add(host);
	}

	public void addPermittedHostnames(Collection<? extends String> urls) {
		for (String url : urls) addPermittedHostname(Uri.parse(url).getHost());
	}

	public List<String> getPermittedHostnames() {
		return permittedHostnames;
	}

	public void removePermittedHostname(String host) {
		permittedHostnames.remove(host);
	}

	public void clearPermittedHostnames() {
		permittedHostnames.clear();
	}

	private boolean isPermittedUrl(String url) {
		if (permittedHostnames.isEmpty()) return true;
		String host = Uri.parse(url).getHost();
		for (String permitted : permittedHostnames)
			if (host != null && (host.equals(permitted) || host.endsWith("." + permitted))) return true;
		return false;
	}

	public boolean onBackPressed() {
		if (!canGoBack()) return true;
		goBack();
		return false;
	}

	public void setCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptCookie(enabled);
	}

	public void setThirdPartyCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
	}

	public void setMixedContentAllowed(boolean allow) {
		getSettings().setMixedContentMode(allow ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}

	/** Desktop mode drops the Mobile token and the Android platform part from the user agent it had. */
	public void setDesktopMode(boolean enabled) {
		WebSettings settings = getSettings();
		if (mobileUserAgent == null) mobileUserAgent = settings.getUserAgentString();
		settings.setUserAgentString(enabled ? mobileUserAgent.replace(" Mobile", "")
				.replaceFirst("\\([^)]*Android[^)]*\\)", "(X11; Linux x86_64)") : mobileUserAgent);
		settings.setUseWideViewPort(enabled);
		settings.setLoadWithOverviewMode(enabled);
	}

	public static boolean isFileUploadAvailable() {
		return isFileUploadAvailable(false);
	}

	/** Android 4.4's WebView has no file chooser callback; below 5.0 the chooser can't ask for capture. */
	public static boolean isFileUploadAvailable(boolean needsCamera) {
		return Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && !(needsCamera && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean handleDownload(Context context, String url, String userAgent) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.addRequestHeader("User-Agent", userAgent);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			return true;
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		}
	}
}
