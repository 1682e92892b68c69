/*
 * Hosts one WebView inside a FrameLayout added to a parent view, sizes it from dimension resources
 * and screen density, and acts as its WebViewClient. Static entry points take UTF-8 byte arrays,
 * run on the UI thread, and create, replace or close the instance kept in
 * DiabloLOL.instance.mWebView. Each page start shows the OGPub loading dialog and arms a timer;
 * page finish or error stops both. If the page is still under 50 percent when the timer fires,
 * loading is stopped and message 102 is sent to the activity. Navigation and quitting are reported
 * through native methods.
 */
package com.JalroNex.Common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.egame.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled") public class OGWebView extends WebViewClient
{
	private String startUrl;
	/**
	 * Milliseconds before the first progress check after a page starts.
	 */
	private long timeout = 10000 ;
	private Timer timer;
	public String mName;

	private ProgressDialog mProgress = null;
	
	private FrameLayout mLayout;
	private WebView mWebView;
	private Context mContext;
    /**
     * Upload callback stored by openFileChooser; the image chooser is started with request code
     * WEBFILECHOOSER_RESULTCODE (1).
     */
    public ValueCallback<Uri> mUploadMessage;
    public  final static int WEBFILECHOOSER_RESULTCODE = 1;
    
    private ViewGroup mParent;
    
    private int mWidth;
    private int mHeight;
    
	public OGWebView(Context context)
	{
		mContext = context;
	}
    
	/**
	 * x, y and visible are only logged or unused here; width and height are stored for the getters
	 * but do not size the WebView. Other methods expect this to have run first.
	 */
	@SuppressLint("ClickableViewAccessibility") public void initView(ViewGroup parent,int x,int y,int width, int height,int visible,String url,String name)
	{
		mWidth = width;
		mHeight = height;
		
		mLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		
		mParent = parent;
		mParent.addView(mLayout);
		
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		DisplayMetrics dm = new DisplayMetrics();
		DiabloLOL.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; 
		Debug.print(this, "onCreate", "density " +density);
		float new_width = mContext.getResources().getDimension(R.dimen.web_width);
		float new_height = mContext.getResources().getDimension(R.dimen.web_height);

		mName = name;
		// A null name throws here, which happens when initWebViewParam could not decode it.
		if(name.equals("campaign_question"))
		{
			new_width = mContext.getResources().getDimension(R.dimen.web_width1);
			new_height = mContext.getResources().getDimension(R.dimen.web_height1);
		}

		// Exact float match on density. The cast binds to new_width before the multiply, so the
		// scaling is integer math: an 801 px width at density 3.0 gives 801*9/8 = 7209/8 = 900;
		// any density other than 3.0 or 2.5 keeps the resource size.
		if (density  ==  3.0f)
		{
			params.width = (int)new_width * 9/8;
			params.height = (int)new_height *9/8;
		}
		else if (density  ==  2.5f)
		{
			params.width = (int)new_width * 4/3;
			params.height = (int)new_height*4/3;
		}
		else 
		{
			params.width = (int)new_width;
			params.height = (int)new_height;	
		}
		params.gravity = Gravity.CENTER;
		startUrl = url;
		
		Debug.print(this, "webview", "width" +width + "height" +height + "x" + x + "y" + y);
		mWebView = new WebView(mContext);
		
		mWebView.setLayoutParams(params);
		// Colour 0 is fully transparent, letting the game view show around the page.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this object under the name JSBridge.
		mWebView.addJavascriptInterface(this, "JSBridge");

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(this);
		mWebView.setFocusable(true);
		
		mWebView.setWebChromeClient(new OGWebChromeClient());
		// A WebView keeps only the last chrome client set, so this anonymous one replaces the
		// OGWebChromeClient set above.
		mWebView.setWebChromeClient(new WebChromeClient () {

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				Debug.print(this, "webviewjdoe", "openFileChooser");
				mUploadMessage = uploadMsg;
				setwebresultcode();
			}
			public void onGeolocationPermissionsHidePrompt() { 
				super.onGeolocationPermissionsHidePrompt(); 
			} 
			public void onGeolocationPermissionsShowPrompt( String origin, 
					GeolocationPermissions.Callback callback) { 
				// Denies location to the origin without remembering the choice, so a later request
				// prompts again.
				callback.invoke(origin, false, false); 
				super.onGeolocationPermissionsShowPrompt(origin, callback); 
			} 
		});
        
		// Without a network nothing is loaded, but the empty WebView is still added below.
		if(OGPub.isNetworkAvailable())
		{
			mWebView.loadUrl(url);
		}
		else {
			Toast toast = Toast.makeText(DiabloLOL.instance, "网络不可用", Toast.LENGTH_LONG);
			toast.show();
		}
		mLayout.addView(mWebView);		
	}

	private Object getWindowManager()
	{
		return null;
	}
	
	/**
	 * Detaches, clears cache and destroys the WebView, then stops the timer; a second call finds
	 * both fields null and only stops the timer.
	 */
	public void closeView()
	{
		if(mLayout != null  && mWebView != null )
		{
			mLayout.removeView(mWebView);
			mParent.removeView(mLayout);
		}
		
		if(mWebView != null )
		{
			mWebView.clearCache(true);
			mWebView.destroy();
		}
		stopTimer();

		mWebView = null;
		mLayout = null;
	}
	public void reloadView()
	{
		if(mWebView != null)
		{
			mWebView.reload();
		}
	}
	public int getViewWidth()
	{
		return mWidth;
	}
	public int getViewHeight()
	{
		return mHeight;
	}
	
	/**
	 * Needs initView to have run and closeView not since, as mWebView is used without a null
	 * check.
	 */
	public void reLoadUrl()
	{
		mWebView.loadUrl(startUrl);
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        try 
        {
            Debug.print(this, "webviewjdoe shouldOverrideUrlLoading ","shouldOverrideUrlLoading" + url);
			InputMethodManager imm = (InputMethodManager)DiabloLOL.instance.getSystemService(Context.INPUT_METHOD_SERVICE);  
		    if(imm.isActive()){
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
            mWebView.loadUrl(url);
            	OnshouldOverrideUrlLoading(url);
        } 
        catch (Exception e) 
        {
        	
        }
        return true;

    }
	
	@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{ 
         // Stops the failed load, asks the activity to reload via message 102, and closes the
         // dialog and timer so they do not outlive the error.
         super.onReceivedError(view, errorCode, description, failingUrl); 
         mWebView.stopLoading();
         ReLoadUrl();
         OGPub.Instance().stopLoad();
         stopTimer();
	 }

	@Override
	public void onPageFinished(WebView view, String url) 
	{ 
        super.onPageFinished(view, url); 
		stopTimer();
        OGPub.Instance().stopLoad();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		// Each page start replaces the previous timer and dialog, since both startTimer and
		// startLoad stop the old ones first.
		super.onPageStarted(view, url, favicon); 
		startTimer();
		OGPub.Instance().startLoad();
    }
	
	//启动定时器
	private void startTimer()
	{
		DiabloLOL.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Cancels the old timer before a new one is stored, so at most one remains armed.
				stopTimer();
				timer = new Timer();
				TimerTask tt = new TimerTask()
				{
					@Override
					public void run()
					{
						// the WebView and the loading dialog are only touched on the UI thread
						DiabloLOL.instance.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Example: at 10 s with progress 30, the dialog closes, the timer
								// is cancelled and a reload is requested; with progress 70 nothing
								// happens and the check runs again.
								if(mWebView != null && mWebView.getProgress() < 50) 
								{
									Debug.print(this,"webviewjdoe getProgress","50");
									OGPub.Instance().stopLoad();
									timer.cancel();timer.purge();
									mWebView.stopLoading();
						            ReLoadUrl();
						            
								}
							}
						});
					}
				};
				// First run after timeout (10000 ms), then every 1 ms until the check above or
				// stopTimer cancels it.
				timer.schedule(tt,timeout, 1);
			}
			
		});
		
	}
	//关闭定时器
	private void stopTimer()
	{
		// Posted to the UI thread like startTimer, so a stop and a start keep the order in which
		// they were called. The field is not cleared; cancelling an already cancelled Timer has no
		// effect.
		DiabloLOL.instance.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				if(timer != null)
				{
					timer.cancel();
					timer.purge();
				}
			}
			
		});
	}
	
	/**
	 * True only when the WebView exists and has history to go back to.
	 */
	public boolean isCanGoBackWeb() {
		if (mWebView != null) {
			if (mWebView.canGoBack() == true) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Returns true when it navigated back; false tells the caller the key was not used.
	 */
	public boolean onBackbuttonClick()
	{
		boolean backclick = false;
        if (isCanGoBackWeb())
        {
        	mWebView.goBack();
        	backclick = true;
        }
        return backclick;
	}

	public void quitwebview() {
		quitWeb();
	}

	/**
	 * Acts on the activity's current web view, which may be another instance than this one.
	 */
	public void onKeyDown() {
		if (DiabloLOL.instance.mWebView != null) {
			OGPub.Instance().stopLoad();
			DiabloLOL.instance.mWebView.quitwebview();
		}
	}
	
	/**
	 * Message what=102 is sent through the activity's sendMessage, whose handler decides what it
	 * does.
	 */
	public void ReLoadUrl() {
		Message msg = new Message();
		msg.what = 102;
		DiabloLOL.instance.sendMessage(msg);
	}
	public void setwebresultcode() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		DiabloLOL.instance.startActivityForResult(Intent.createChooser(i, "File Chooser"), WEBFILECHOOSER_RESULTCODE);
	}
	
	
	public static void initWebViewParam(final float width, final float height, final float x, final float y, final int visible, final byte[] url,
			final byte[] webname) {
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("DiabloLOL.instance", "initView", null);
				// Casts truncate toward zero; if decoding fails, both strings stay null and
				// initView then throws on the null name.
				int mWidth = (int) width;
				int mHeight = (int) height;
				int mX = (int) x;
				int mY = (int) y;
				String mUrl = null;
				String mWebName = null;
				try {
					mUrl = new String(url, "UTF-8");
					mWebName = new String(webname, "UTF-8");
				} catch (Exception e1) {

				}
				// An existing view is closed before the new one is made, so the activity holds at
				// most one.
				if (DiabloLOL.instance.mWebView != null) {
					DiabloLOL.instance.mWebView.closeView();
					DiabloLOL.instance.mWebView = null;
				}
				DiabloLOL.instance.mWebView = new OGWebView(
						DiabloLOL.instance);
				DiabloLOL.instance.mWebView.initView(DiabloLOL.mFrameLayout, mX,
						mY, mWidth, mHeight, visible, mUrl, mWebName);

			}
		});
	}
	public static void setWebViewVisible(final int visible, final byte[] webname)
	{
		
		Debug.print("setWebViewVisible == visible ==  " + visible);
		
		DiabloLOL.instance.runOnUiThread(new Runnable() {	
			@Override
			public void run() {	
				String mWebName = null;
				try {
					mWebName = new String(webname, "UTF-8");
				} catch (Exception e1) {

				}
			}
		});
	}
	public static void onCloseWebView(final byte[] webname)
	{
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Debug.print("webview", "onCloseWebView", "onCloseWebView");
				// Closes the view and hides any open keyboard; the field is cleared even when it
				// was already null.
				if (DiabloLOL.instance.mWebView != null ) {
					DiabloLOL.instance.mWebView.closeView();

				       InputMethodManager imm = (InputMethodManager)DiabloLOL.instance.getSystemService(Context.INPUT_METHOD_SERVICE);  
				       if(imm.isActive()){
						imm.hideSoftInputFromWindow(DiabloLOL.mFrameLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				       }
				}
				DiabloLOL.instance.mWebView = null;
				

			
			}
		});
	}

	public native static boolean onRequestURL(String url);
	/**
	 * Native side of the bridge: quitWeb is reached through quitwebview,
	 * OnshouldOverrideUrlLoading after each intercepted navigation.
	 */
	private native void quitWeb();
	private native void OnshouldOverrideUrlLoading(String url);
}
