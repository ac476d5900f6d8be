package de.torviro;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.CustomViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import im.delight.android.webview.AdvancedWebView;

import java.util.Collection;
import java.util.List;

@BA.Version(1.0f)

@BA.ShortName("AdvancedWebView")
@BA.Author("Jane Example (wrapper)")

public class AdvancedWebViewWrapper extends ViewWrapper<AdvancedWebView> 
                                    implements Common.DesignerCustomView
{
	private String eventName;	
	/**
	 * Kept so handleDownload can reach ba.context after initialisation. That call fails while this
	 * field is still unset.
	 */
	private BA    ba;
	
	/**
	 * Requires that getObject() already holds the web view. The designer's label and property map
	 * are not read.
	 */
	@Override
	public void DesignerCreateView(PanelWrapper base, LabelWrapper label, Map props)
	{
		// replaces the designer's base panel with the web view
		CustomViewWrapper.replaceBaseWithView(base, getObject());
	}
		
	/**
	 * Forwards to _initialize with a null tag.
	 */
	public void Initialize(BA ba, String EventName) 
    {
        _initialize(ba, null, EventName);
    }

    @BA.Hide
    public void _initialize(BA ba, Object tag, String EventName) 
    {
        
       	// Stored in lower case with BA.cul, because the handler sub names built below are matched
       	// in lower case by subExists.
       	eventName = EventName.toLowerCase(BA.cul);
    	this.ba = ba;
        AdvancedWebView vw = new AdvancedWebView(ba.context);
        // Holds the same lower-cased value as eventName. It is a final local so the anonymous
        // listener can capture it and build names such as "wv_onpagestarted" from an EventName of
        // "WV".
        final String lEventName = EventName.toLowerCase(BA.cul);
        
        // Must run before setListener and innerInitialize, because both work on the view returned
        // by getObject().
        setObject(vw);
        getObject()
        .setListener(ba.activity, new AdvancedWebView.Listener() 
        {
			@Override
			public void onPageStarted(String url, Bitmap favicon) 
			{
		           // When no handler sub exists, the callback only writes a log line and the event
		           // is dropped. The same pattern repeats in every callback below.
		           if(ba.subExists(lEventName+"_onpagestarted")) 
		           {
		                BA.Log("lib:Raising.. "+lEventName+"_onpagestarted()");
		                // Here "this" is the anonymous listener, not the wrapper, so that object
		                // is passed as the event sender. The argument array order (url, favicon)
		                // is the parameter order the handler sub receives.
		                ba.raiseEventFromDifferentThread(this,
		                        null, 0, 
		                        lEventName+"_onpagestarted", true, new Object[]{url,favicon});
		           } 
		           else 
		           {
		                BA.Log("lib: NOTFOUND '" + lEventName+"_onpagestarted");
		           }
			}
			
			@Override
			public void onPageFinished(String url) 
			{
		           if(ba.subExists(lEventName+"_onpagefinished")) 
		           {
		                BA.Log("lib:Raising.. "+lEventName+"_onpagefinished()");
		                ba.raiseEventFromDifferentThread(this,
		                        null, 0, 
		                        lEventName+"_onpagefinished", true, new Object[]{url});
		           } 
		           else 
		           {
		                BA.Log("lib: NOTFOUND '" + lEventName+"_onpagefinished");
		           }
			}
			
			@Override
			public void onPageError(int errorCode, String description, String failingUrl) 
			{
		           if(ba.subExists(lEventName+"_onpageerror")) 
		           {
		                BA.Log("lib:Raising.. "+lEventName+"_onpageerror()");
		                // errorCode is autoboxed to Integer inside the Object array.
		                ba.raiseEventFromDifferentThread(this,
		                        null, 0, 
		                        lEventName+"_onpageerror", true, new Object[]{errorCode,description,failingUrl});
		           } 
		           else 
		           {
		                BA.Log("lib: NOTFOUND '" + lEventName+"_onpageerror");
		           }
			}
			
			@Override
			public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) 
			{
		           if(ba.subExists(lEventName+"_ondownloadrequested")) 
		           {
		                BA.Log("lib:Raising.. "+lEventName+"_ondownloadrequested()");
		                // contentLength is autoboxed to Long. The six arguments reach the handler
		                // in the order they arrive in this callback.
		                ba.raiseEventFromDifferentThread(this,
		                        null, 0, 
		                        lEventName+"_ondownloadrequested", true, new Object[]{url,suggestedFilename,mimeType,contentLength,contentDisposition,userAgent});
		           } 
		           else 
		           {
		                BA.Log("lib: NOTFOUND '" + lEventName+"_ondownloadrequested");
		           }
			}
			
			@Override
			public void onExternalPageRequest(String url) 
			{
		           if(ba.subExists(lEventName+"_onexternalpagerequest")) 
		           {
		                BA.Log("lib:Raising.. "+lEventName+"_onexternalpagerequest()");
		                ba.raiseEventFromDifferentThread(this,
		                        null, 0, 
		                        lEventName+"_onexternalpagerequest", true, new Object[]{url});
		           } 
		           else 
		           {
		                BA.Log("lib: NOTFOUND '" + lEventName+"_onexternalpagerequest");
		           }
			}        	
        });
        // Registers the standard view events under the same lower-cased prefix. It must come after
        // setObject so there is a view to attach them to.
        innerInitialize(ba, lEventName, true);
    }

    public void setWebViewClient(WebViewClient client) {
    	getObject().setWebViewClient(client);
    }
    
    public void setWebChromeClient(WebChromeClient client) {
    	getObject().setWebChromeClient(client);
    }

    @SuppressLint("SetJavaScriptEnabled") 
    public void setGeolocationEnabled(boolean enabled) {
    	getObject().setGeolocationEnabled(enabled);
    }

    /**
     * Sets the file types that can be uploaded using the file picker
     * @param types file types; MIME type definitions are possible
     */
    public void setUploadableFileTypes(String types) {
    	getObject().setUploadableFileTypes(types);
    }
    
    public void loadHtml(String html) {
    	getObject().loadHtml(html);
    }

    /**
     * Each numbered loadHtml variant forwards to the library overload that takes the same number
     * of arguments.
     */
    public void loadHtml2(String html, String baseUrl) {
    	getObject().loadHtml(html,baseUrl);
    }

    public void loadHtml3(String html, String baseUrl, String historyUrl) {
    	getObject().loadHtml(html,baseUrl,historyUrl);
    }

    public void loadHtml4(String html, String baseUrl, String historyUrl, String encoding) {
    	getObject().loadHtml(html,baseUrl,historyUrl,encoding);
    }
    
    /**
     * Pairs with onPause and should be called from the activity's resume handling.
     */
    public void onResume() {
    	getObject().onResume();
    }

    /**
     * Inform the WebView that it has been PAUSED and that all timers should be
     * paused as well
     * (!) Must be called in the parent activity's onPause() method
     **/
    @SuppressLint("NewApi")
    public void onPause() {
    	getObject().onPause();
    }

    /**
     * First discards all resources associated with the actual WebView
     * instance and then destroys it. No further actions may be called
     * on this WebView instance afterwards.
     * (!) Must be called in the parent activity's onDestroy() method
     **/
    public void onDestroy() {
        getObject().onDestroy();
    }

    /**
     * Adds a custom HTTP header that will be sent along all requests from
     * now on
     * @param name the header's name, e.g., "Accept-Language"
     * @param value the header's corresponding value, e.g., "en-US"
     */
    public void addHttpHeader(String name, String value) {
    	getObject().addHttpHeader(name,value);
    }

    /**
     * Removes the given custom HTTP header that has been added via <code>addHttpHeader(String, String)</code> before. 
     * If there is no such header, this call has no effect
     * @param name
     */
    public void removeHttpHeader(String name) {
    	getObject().removeHttpHeader(name);
    }

    /**
     * Adds the specified host name to the list of permitted hosts
     * (will not be cleared when the WebView's content is replaced using loadUrl())
     * 
     * Note that it is recommended to use HTTPS in combination with this whitelist, because host names
     * can be spoofed using DNS attacks or their SSL/TLS certificate will not match anyway then
     * 
     * WARNING: DO NOT assume that host names in form of IP addresses (or "localhost") might be matched properly! 
     * This functionality has NOT been tested, you should NOT use it and it is NOT intended for use by developers
     * 
     * @param host the host name to be permitted
     */
    public void addPermittedHostname(String host) {
    	getObject().addPermittedHostname(host);
    }

    /**
     * Adds the host names of all URLs from the specified list to the whitelist
     * @param urls the list of URL strings
     */
    public void addPermittedHostnames(Collection<? extends String> urls) {
    	getObject().addPermittedHostnames(urls);
    }

    /**
     * Gets the host names that are allowed to be loaded within this WebView
     * @return list of host names (may be empty if none are set)
     */
    public List<String> getPermittedHostnames() {
    	// Returns whatever list the library hands back, and performs no copy here.
    	return getObject().getPermittedHostnames();
    }

    /**
     * Removes the given host name from the list of permitted hosts (will not be cleared when the WebView's content is replaced using loadUrl())
     * @param host the host name to be removed
     */
    public void removePermittedHostname(String host) {
    	getObject().removePermittedHostname(host);
    }

    /**
     * Clears the list of permitted hosts
     */
    public void clearPermittedHostnames() {
    	getObject().clearPermittedHostnames();
    }
    
    /**
     * Passes a back press on to the WebView
     * @return the result of the WebView's back press handling
     */
    public boolean onBackPressed() {
    	// Passes the library's return value through unchanged, so callers can decide whether the
    	// back press was consumed.
    	return getObject().onBackPressed();
    }

    /**
     * Enables handling of cookies that are sent and received by the WebView (Android >= L also allows third-party cookies)
     */
    public void setCookiesEnabled(boolean enabled) {
    	getObject().setCookiesEnabled(enabled);
    }

    /**
     * Enables handling of third-party cookies that are received by the WebView (enabling this if it is already enabled
     * has no effect; change applies for the entire application until this is called again)
     */
    @SuppressLint("NewApi")
	public void setThirdPartyCookiesEnabled(boolean enabled) {
    	getObject().setThirdPartyCookiesEnabled(enabled);
    }

    /**
     * Allow mixed content delivery (HTTP + HTTPS)
     * @param allow
     */
    public void setMixedContentAllowed(boolean allow) {
    	getObject().setMixedContentAllowed(allow);
    }
    
    /**
     * Forwards the flag unchanged to the library.
     */
    public void setDesktopMode(boolean enabled) {
    	getObject().setDesktopMode(enabled);
    }
    
    /**
     * Loads the given URL in this WebView
     */
    public void loadUrl(String url) {
    	getObject().loadUrl(url);
    }
    
    /**
     * Loads the given URL in this WebView
     * @param url the URL to be loaded in the WebView
     * @param preventCaching just add a non-existent parameter to the actual URL to prevent caching
     */
    public void loadUrl2(String url, boolean preventCaching) {
    	getObject().loadUrl(url,preventCaching);
    }
    
    /**
     * Determines whether file upload is supported and available
     * @return true iff the current Android version supports file upload
     */
    public boolean isFileUploadAvailable() {
    	// Static call, so the result depends only on the device and not on this instance.
    	return AdvancedWebView.isFileUploadAvailable();
    }
    
    /**
     * Determines whether file upload is supported and available
     * @param needsCamera true iff the file upload also needs to have access to a camera
     * @return true iff the current Android version supports file upload
     */
    public boolean isFileUploadAvailable(boolean needsCamera) {
    	// Static call. needsCamera is passed through unchanged.
    	return AdvancedWebView.isFileUploadAvailable(needsCamera);
    }
    
    /**
     * Default function to handle downloads in the WebView
     * @param url the URL of the file
     * @param userAgent the WebView's user-agent string
     * @return whether the WebView can handle this downloadable content by itself
     */
    @SuppressLint("NewApi") 
    public boolean handleDownload(String url, String userAgent) {
    	// Uses the context captured in _initialize, so Initialize must have been called first.
    	return AdvancedWebView.handleDownload(ba.context, url, userAgent);
    }    
}
