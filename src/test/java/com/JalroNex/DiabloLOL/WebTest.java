/*
 * Checks web content opened from the engine: the feedback page in WebActivity, a submit URL in the
 * browser, and the OGWebView layer the game adds to mFrameLayout, with its sizing, loading dialog,
 * reload timer, back key, geolocation answer and file chooser. Engine.Web is shadowed here as
 * well, so quitWeb() is recorded in Engine.calls. setUp builds the activity online and clears the
 * calls. openWebView returns the WebView inside the first child layer of mFrameLayout.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Common.OGWebView;
import com.JalroNex.DiabloLOL.egame.R;
import com.JalroNex.Device;
import com.JalroNex.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Web pages in their own activity and in the game's own web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class, Engine.Web.class })
public class WebTest {
	private DiabloLOL game;

	@Before
	public void setUp() {
		Device.online(true);
		game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		Engine.calls.clear();
	}

	@Test
	public void feedbackPageOpensInWebActivity() {
		// openUrlFanKui(0) starts WebActivity with a url extra built from uid, appkey and channel,
		// and that activity loads the same URL in its webview.
		BLHelper.openUrlFanKui(0);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		String url = "http://res.game-host.example/stickmanb/app/customer.html?uid=StickGame&appkey=em_stickman_key&ch=a10001";
		assertEquals(url, intent.getStringExtra("url"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void submitUrlOpensTheBrowser() throws Exception {
		// The URL arrives as UTF-8 bytes and is opened with ACTION_VIEW.
		BLHelper.opensumbiturl("http://res.example/submit?a=1".getBytes("UTF-8"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://res.example/submit?a=1"), intent.getData());
	}

	private WebView openWebView(String name) throws Exception {
		// The size checked below comes from dimens picked by page name (web_width for news,
		// web_width1 for campaign_question), not from these arguments.
		OGWebView.initWebViewParam(0, 0, 0, 0, 1, "http://res.example/news".getBytes("UTF-8"), name.getBytes("UTF-8"));
		ViewGroup layer = (ViewGroup) DiabloLOL.mFrameLayout.getChildAt(0);
		return (WebView) layer.getChildAt(0);
	}

	@Test
	public void gameWebViewIsSizedLoadsAndCloses() throws Exception {
		WebView web = openWebView("news");
		assertEquals("http://res.example/news", shadowOf(web).getLastLoadedUrl());
		assertEquals((int) game.getResources().getDimension(R.dimen.web_width), web.getLayoutParams().width);
		assertEquals((int) game.getResources().getDimension(R.dimen.web_height), web.getLayoutParams().height);

		// Page start shows a loading dialog holding progress_dialog_fl, and page finish hides it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://res.example/news", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(loading.findViewById(R.id.progress_dialog_fl) != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://res.example/news");
		assertFalse(loading.isShowing());

		// A second open still leaves one child in mFrameLayout, so the old layer is replaced.
		// Closing by the same name removes the layer and clears mWebView.
		web = openWebView("campaign_question");
		assertEquals(1, DiabloLOL.mFrameLayout.getChildCount());
		assertEquals((int) game.getResources().getDimension(R.dimen.web_width1), web.getLayoutParams().width);
		OGWebView.onCloseWebView("campaign_question".getBytes("UTF-8"));
		assertEquals(0, DiabloLOL.mFrameLayout.getChildCount());
		assertNull(game.mWebView);
	}

	@Test
	public void pageTimersEndWithTheWebView() throws Exception {
		WebView web = openWebView("news");
		// Two starts with no finish. After close the WebView must be destroyed, and any
		// java.util.Timer thread, named Timer- by default, must end within a second of joining.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://res.example/news", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://res.example/next", null);
		OGWebView.onCloseWebView("news".getBytes("UTF-8"));
		assertTrue(shadowOf(web).wasDestroyCalled());
		for (Thread timer : Thread.getAllStackTraces().keySet()) {
			if (timer.getName().startsWith("Timer-")) {
				timer.join(1000);
				assertFalse(timer.isAlive());
			}
		}
	}

	@Test
	public void stalledPageIsLoadedAgain() throws Exception {
		WebView web = openWebView("news");
		// A page that starts but never finishes. The real 10.5 s sleep lets its timer fire; idle
		// then runs what the timer posted, which hides the dialog and loads news again.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://res.example/next", null);
		web.loadUrl("http://res.example/next");
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("http://res.example/news", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pagesAreNotGrantedLocation() throws Exception {
		// The callback records allow and retain, and both are expected to be false.
		final String[] got = { null };
		shadowOf(openWebView("news")).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://res.example",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						got[0] = allow + " " + retain;
					}
				});
		assertEquals("false false", got[0]);
	}

	@Test
	public void backKeyGoesBackThenQuitsTheWebView() throws Exception {
		WebView web = openWebView("news");
		// With history, back goes back once; without it, back calls quitWeb and the activity keeps
		// running.
		shadowOf(web).setCanGoBack(true);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[quitWeb()]", Engine.calls.toString());
		assertFalse(game.isFinishing());
	}

	@Test
	public void fileChooserHandsThePickedFileToThePage() throws Exception {
		openWebView("news");
		// Slots start as Uri.EMPTY, so a null written by the callback can be told apart from no
		// call.
		final Uri[] got = { Uri.EMPTY, Uri.EMPTY };
		for (int i = 0; i < 2; i++) {
			final int n = i;
			game.mWebView.mUploadMessage = new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					got[n] = value;
				}
			};
			// Round 0 returns RESULT_OK with a picked content URI, round 1 returns RESULT_CANCELED
			// with no data. The page gets the URI, then null, and mUploadMessage is cleared
			// afterwards.
			game.mWebView.setwebresultcode();
			Intent chooser = shadowOf(game).getNextStartedActivity();
			Intent picked = new Intent().setData(Uri.parse("content://media/1"));
			shadowOf(game).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, i == 0 ? picked : null);
		}
		assertEquals(Uri.parse("content://media/1"), got[0]);
		assertNull(got[1]);
		assertNull(game.mWebView.mUploadMessage);
	}
}
