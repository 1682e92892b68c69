/*
 * Drives the game activity's answers to BLHelper calls under Robolectric: the share panel, or a
 * toast when no app can take a share, the exit prompt, a direct exit and the more-games call.
 * setUp builds a fresh offline DiabloLOL activity and then clears Engine.calls, so each test sees
 * only the engine callbacks its own steps cause. Each BLHelper call is followed by idle(), so work
 * posted to the main looper has run before views, toasts, dialogs or Engine.calls are checked.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.DiabloLOL.egame.R;
import com.JalroNex.Device;
import com.JalroNex.Engine;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The engine's messages to the game activity: share, exit prompt, exit, more games. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class })
public class MessagesTest {
	private DiabloLOL game;

	@Before
	public void setUp() {
		Device.online(false);
		game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		// Cleared after setup, so calls made while the activity starts do not count in any
		// assertion below.
		Engine.calls.clear();
	}

	// Posted UI work runs only when the test drains the main looper here.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Registers a package named TWITTER_PKG whose one activity answers both an ACTION_SEND of
	// text/plain and the launcher entry, so package-manager queries from the share code find it;
	// the panel shows btn_twitter only in that case, as the second test checks.
	private void installTwitter() throws Exception {
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = ShareLayout.TWITTER_PKG;
		pm.installPackage(info);
		ComponentName share = new ComponentName(ShareLayout.TWITTER_PKG, "com.twitter.android.ShareActivity");
		pm.addActivityIfNotPresent(share);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		pm.addIntentFilterForActivity(share, send);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(share, main);
	}

	@Test
	public void shareWithoutAnAppToShareWithSaysSo() {
		// With no such app installed, doShare adds nothing to mFrameLayout and shows the
		// no_share_app toast instead.
		BLHelper.doShare();
		idle();
		assertEquals(0, DiabloLOL.mFrameLayout.getChildCount());
		assertEquals(game.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheGameToTheChosenApp() throws Exception {
		installTwitter();
		BLHelper.doShare();
		idle();
		ShareLayout share = (ShareLayout) DiabloLOL.mFrameLayout.getChildAt(0);
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_twitter).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.btn_weibo).getVisibility());
		// The engine is asked to save a picture while the panel opens.
		assertTrue(Engine.calls.contains("savePicture()"));

		// Tapping btn_twitter starts an ACTION_SEND aimed at TWITTER_PKG that carries
		// main_share_content, and removes the panel.
		share.findViewById(R.id.btn_twitter).performClick();
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(ShareLayout.TWITTER_PKG, sent.getComponent().getPackageName());
		assertEquals(game.getString(R.string.main_share_content), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, DiabloLOL.mFrameLayout.getChildCount());

		// A second share, closed with tv_cancel, shows that cancelling also removes the panel.
		BLHelper.doShare();
		idle();
		DiabloLOL.mFrameLayout.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
		assertEquals(0, DiabloLOL.mFrameLayout.getChildCount());
	}

	@Test
	public void timelineSharesTheGivenPicture() throws Exception {
		// A real temp file is used because the intent's EXTRA_STREAM must equal Uri.fromFile of
		// that same path.
		File picture = File.createTempFile("shot", ".png");
		ShareLayout.shareToTimeLine(game, picture.getPath(), "hi");
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void exitPromptEndsTheGameOnlyWhenConfirmed() {
		// First pass presses the negative quxiao button: nothing reaches the engine and the
		// activity keeps running.
		BLHelper.backButtonPrompt();
		idle();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.quxiao), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(Engine.calls.isEmpty() && !game.isFinishing());

		// Second pass confirms with queren: exitGame() is the only engine call and the activity
		// finishes.
		BLHelper.backButtonPrompt();
		idle();
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.queren), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[exitGame()]", Engine.calls.toString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitEndsTheGame() {
		// reYunExit ends the game with no prompt at all.
		BLHelper.reYunExit();
		idle();
		assertEquals("[exitGame()]", Engine.calls.toString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void moreGamesCallsUnicom() {
		// The log is cleared first, so the first Unipay entry must be the one getMore writes.
		ShadowLog.clear();
		BLHelper.getMore();
		idle();
		assertEquals("MoreGame", ShadowLog.getLogsForTag("Unipay").get(0).msg);
	}
}
