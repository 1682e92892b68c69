/*
 * Robolectric tests of DiabloLOL's startup and of the device and app facts that BLHelper gives the
 * engine. They run with the Engine.BL and Engine.PK shadows installed, a local ApiServer, a signed
 * package and a network that is up. They check the wiring onCreate sets up, and the identifiers,
 * digests and encodings BLHelper returns. They also check the SIM type chosen from the operator
 * code and SIM state, and that a listed running process is detected.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Device;
import com.JalroNex.Engine;
import com.JalroNex.pk.MatchVSHelper;
import com.example.bluetoothdemo.common.Bluetooth;

import gameserver.ApiServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class })
public class GameStartTest {
	private ApiServer server;
	private DiabloLOL game;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(80);
		Device.sign();
		Device.online(true);
		// setup runs onCreate, so every helper is initialised before each test.
		game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void androidStartsTheGame() throws Exception {
		// The static layout must be the content view, and BLHelper, Bluetooth and VersionUtil must
		// all hold this activity.
		assertSame(DiabloLOL.mFrameLayout, shadowOf(game).getContentView());
		assertSame(game, BLHelper.getJavaActivity());
		MatchVSHelper.toastMsg("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertSame(game, Bluetooth.getInstance().mActivity);
		assertNotNull(Bluetooth.getInstance().mBtAdapter);
		assertSame(game, VersionUtil.sContext);
		// Startup must also send a request to the sign-confirm path; a null query skips the query
		// check.
		Device.awaitRequest("/stickman/api/v1/sign/confirmSign", null);
	}

	@Test
	public void deviceAndAppFactsForTheEngine() {
		assertEquals("1.0", BLHelper.getVersion());
		assertEquals("a10001", BLHelper.getEmChannel());
		assertEquals("em_stickman_key", BLHelper.getAppKey());
		// Before any device ID is set, BLHelper returns StickGame. Once an ID is set, it is
		// returned as is.
		assertEquals("StickGame", BLHelper.getDeviceID());
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("861234567890123");
		assertEquals("861234567890123", BLHelper.getDeviceID());
		assertNotNull(BLHelper.getMacID());
		assertEquals(Build.VERSION.RELEASE, BLHelper.getVersionRelease());
		// Form URL encoding: each Chinese character becomes three UTF-8 bytes in percent form, and
		// the space becomes +.
		assertEquals("%E6%9A%97%E9%BB%91+1", BLHelper.ConvertStringFromUTF8ToURL("暗黑 1"));
		// The expected digest follows from the signature bytes that Device.sign installs.
		assertEquals("d156aa65c7302b28a8052db3c20d14be", BLHelper.getAPPSecretString());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BLHelper.getMD5("abc"));
		// Chinese characters count as special characters here, but a space does not.
		assertTrue(BLHelper.isHaveSpecialCharacters("暗黑abc1"));
		assertFalse(BLHelper.isHaveSpecialCharacters("a b"));
		// CheckNetWork returns 1 with an active network and 0 once Device.online(false) removes
		// it.
		assertEquals(1, BLHelper.CheckNetWork());
		Device.online(false);
		assertEquals(0, BLHelper.CheckNetWork());
	}

	@Test
	public void simTypeFollowsTheOperator() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The default shadow SIM gives SIM_MM, operator 46001 gives SIM_UNICOM and 46003 gives
		// SIM_EGAME. An absent SIM gives SIM_UNABLE even with an operator still set.
		assertEquals(BLHelper.SIM_MM, BLHelper.getSimType());
		shadowOf(tm).setSimOperator("46001");
		assertEquals(BLHelper.SIM_UNICOM, BLHelper.getSimType());
		shadowOf(tm).setSimOperator("46003");
		assertEquals(BLHelper.SIM_EGAME, BLHelper.getSimType());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(BLHelper.SIM_UNABLE, BLHelper.getSimType());
	}

	@Test
	public void aCheatToolRunningIsFound() {
		// At first no listed process runs. Once a process with the listed name is running,
		// getIsCrack returns true.
		assertFalse(BLHelper.getIsCrack());
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
		cheat.processName = "GameKiller";
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(cheat));
		assertTrue(BLHelper.getIsCrack());
	}
}
