package de.torviro.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import de.torviro.AdvancedWebViewWrapper;

/**
 * An activity like the one a B4A app compiles to: its public methods are the subs, which log what
 * they get. It has no wv_ondownloadrequested sub.
 */
public class ExampleActivity extends Activity {
	public final AdvancedWebViewWrapper wv = new AdvancedWebViewWrapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv.Initialize(new BA(this), "wv");
		setContentView(wv.getObject());
	}

	public void wv_onpagestarted(String url, Bitmap favicon) {
		BA.Log("wv_onpagestarted: " + url);
	}

	public void wv_onpagefinished(String url) {
		BA.Log("wv_onpagefinished: " + url);
	}

	public void wv_onpageerror(int errorCode, String description, String failingUrl) {
		BA.Log("wv_onpageerror: " + errorCode + " " + description + " " + failingUrl);
	}

	public void wv_onexternalpagerequest(String url) {
		BA.Log("wv_onexternalpagerequest: " + url);
	}

	public void wv_click() {
		BA.Log("wv_click");
	}
}
