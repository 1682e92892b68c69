/*
 * Robolectric tests of the AddBlackName check that MainActivity runs at start, against a local
 * ApiServer on port 80 with a package signed by Device.sign. Online, the server's refusal must
 * show in a dialog and be saved to the easy_black_name preferences. Offline, a saved refusal must
 * show again, with Chinese button texts under the China locale. When nothing is saved, no dialog
 * may appear.
 */
package cn.quavino.addblackname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.quavino.addblackname.activity.MainActivity;

import com.JalroNex.Device;

import gameserver.ApiServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddBlackNameTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// The server is stopped in tearDown, so port 80 is free for the next test.
		server = ApiServer.start(80);
		Device.sign();
	}

	@After
	public void tearDown() {
		server.stop();
		// The default locale is process-wide, and offlineStartShowsSavedRefusal switches it to
		// China, so it is reset here.
		Locale.setDefault(Locale.US);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("easy_black_name", 0);
	}

	/** Runs the main looper until the check's dialog shows, for up to five seconds. */
	static AlertDialog awaitDialog() throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms and running pending main-looper tasks on each
		// pass, because the dialog can only appear after work done off the main thread posts back.
		// If no dialog shows, it returns null.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void assertRefused(AlertDialog dialog, String ok, String exit) {
		assertTrue(dialog.isShowing());
		assertEquals(ApiServer.AUTH_TITLE, shadowOf(dialog).getTitle());
		assertEquals(ApiServer.AUTH_DESC, shadowOf(dialog).getMessage());
		assertEquals(ok, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(exit, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void onlineRefusalIsShownAndSaved() throws Exception {
		Device.online(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertRefused(awaitDialog(), "OK", "Exit");
		// The refusal's status, title and message must all be stored under these keys.
		assertEquals(1103, prefs().getInt("BLACK_ITATUS", 0));
		assertEquals(ApiServer.AUTH_TITLE, prefs().getString("BLACK_STITLE", null));
		assertEquals(ApiServer.AUTH_DESC, prefs().getString("BLACK_SMESSAGE", null));
		// The last request the server recorded must carry this build's appkey and ch values.
		String query = ApiServer.requests.get(ApiServer.requests.size() - 1).uri.getQuery();
		assertTrue(query, query.contains("appkey=em_stickman_key") && query.contains("ch=a10001"));
	}

	@Test
	public void offlineStartShowsSavedRefusal() throws Exception {
		Locale.setDefault(Locale.CHINA);
		// commit writes synchronously, so the values are stored before the activity starts.
		prefs().edit().putInt("BLACK_ITATUS", 1103).putString("BLACK_STITLE", ApiServer.AUTH_TITLE)
				.putString("BLACK_SMESSAGE", ApiServer.AUTH_DESC).commit();
		Device.online(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// No polling is needed here: offline, the dialog is expected to show from the saved values
		// during setup.
		assertRefused((AlertDialog) ShadowDialog.getLatestDialog(), "确定", "退出");
	}

	@Test
	public void offlineStartWithNothingSavedShowsNoDialog() {
		Device.online(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Offline with no saved status, no dialog may appear at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
