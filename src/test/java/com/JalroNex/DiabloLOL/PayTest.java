/*
 * Checks how BLHelper routes purchases to the SMS pay SDKs and reports back to the engine, using a
 * local ApiServer on port 80 for pay-way lookups and third-party orders. setUp starts the server
 * and a DiabloLOL activity and keeps its TelephonyManager, so SIM state and operator can be
 * changed mid-test; it then clears Engine.calls and ShadowLog. tearDown stops the server and puts
 * the static ApiServer.payWay back to "1", since one test changes it. buy() tells where an order
 * went by reading log lines tagged SMSPurchase, Unipay or GameInterface.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Device;
import com.JalroNex.Engine;

import gameserver.ApiServer;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Buying an item, the pay way and the third-party order, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class })
public class PayTest {
	private static final String CODE = "30000888888801";
	private ApiServer server;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(80);
		Device.sign();
		DiabloLOL game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		Engine.calls.clear();
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop();
		ApiServer.payWay = "1";
	}

	/** Buys CODE and tells which pay SDK stand-in the order reached. */
	private String buy(int way) {
		// Logs and calls are cleared on each call, so a match belongs to this order only. The
		// first tag in the listed order that has a line starting with smsOrder, pay or doBilling
		// plus CODE wins; null means no SDK saw the order.
		ShadowLog.clear();
		Engine.calls.clear();
		BLHelper.purchasepay(CODE, way);
		for (String sdk : new String[] { "SMSPurchase", "Unipay", "GameInterface" }) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdk)) {
				if (item.msg.startsWith("smsOrder " + CODE) || item.msg.startsWith("pay " + CODE)
						|| item.msg.startsWith("doBilling " + CODE)) {
					return sdk;
				}
			}
		}
		return null;
	}

	@Test
	public void anOrderReachesThePaySdkOfTheSimAndEndsInPurchaseComplete() {
		// The default SIM goes to SMSPurchase, and buyComplete(CODE,0) is the only engine call.
		assertEquals("SMSPurchase", buy(3));
		assertEquals("[buyComplete(" + CODE + ",0)]", Engine.calls.toString());
		// PAY_INTHIRDWAY goes to GameInterface; way 3 then follows the operator: 46001 goes to
		// Unipay, while 46003 and an absent SIM go to GameInterface.
		assertEquals("GameInterface", buy(BLHelper.PAY_INTHIRDWAY));
		shadowOf(tm).setSimOperator("46001");
		assertEquals("Unipay", buy(3));
		shadowOf(tm).setSimOperator("46003");
		assertEquals("GameInterface", buy(3));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("GameInterface", buy(3));
		// Only the last buy's calls remain here, because buy clears them each time.
		assertEquals("[buyComplete(" + CODE + ",0)]", Engine.calls.toString());
	}

	@Test
	public void aPaidOrderIsReportedAsBought() {
		// answerNext makes the next order answer ORDER_OK, so purchase reports buyComplete with 1,
		// followed by buySucess(3).
		SMSPurchase.answerNext(SMSPurchase.ORDER_OK);
		BLHelper.purchase(CODE);
		assertEquals("[buyComplete(" + CODE + ",1), buySucess(3)]", Engine.calls.toString());
	}

	@Test
	public void aCodeWithoutPayPointFailsWithoutReachingAnSdk() {
		// An unknown code fails with 0 and leaves no SMSPurchase log.
		BLHelper.purchase("no-such-code");
		assertEquals("[buyComplete(no-such-code,0)]", Engine.calls.toString());
		assertTrue(ShadowLog.getLogsForTag("SMSPurchase").isEmpty());
	}

	@Test
	public void payWayComesFromTheServerWithinTheSmsLimit() throws Exception {
		// getPayWay(100) returns PAY_INDUANXIN and asks the server with op=0 and the SIM serial as
		// id. A price of 5000 returns PAY_INTHIRDWAY, as does a server payWay of "2".
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		assertEquals(BLHelper.PAY_INDUANXIN, BLHelper.getPayWay(100));
		Device.awaitRequest("/stickman/api/v1/pay/getPayWay", "op=0&id=89860012345678901234");
		assertEquals(BLHelper.PAY_INTHIRDWAY, BLHelper.getPayWay(5000));
		ApiServer.payWay = "2";
		assertEquals(BLHelper.PAY_INTHIRDWAY, BLHelper.getPayWay(100));
		// With the SIM absent the answer is third-party and no request is sent, as the unchanged
		// request count shows.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		int asked = ApiServer.requests.size();
		assertEquals(BLHelper.PAY_INTHIRDWAY, BLHelper.getPayWay(100));
		assertEquals(asked, ApiServer.requests.size());
	}

	@Test
	public void thirdPartyOrderIsSignedAndPaidWithTheServersOrderId() throws Exception {
		// The device id becomes the order path and the uid header. The signature must be the MD5
		// of version, secret, seed, sign method and salt, joined in that order, with the seed read
		// back from the request.
		shadowOf(tm).setDeviceId("861234567890123");
		BLHelper.purchasepay(CODE, BLHelper.PAY_INTHIRDWAY);
		BLHelper.getStrOrderNum(600);
		ApiServer.Request order = Device.awaitRequest("/stickman/api/v1/pay/861234567890123", "amount=600");
		String secret = "d156aa65c7302b28a8052db3c20d14be";
		assertEquals("861234567890123", order.headers.getFirst("uid"));
		assertEquals(BLHelper.getMacID(), order.headers.getFirst("pid"));
		assertEquals("em_stickman_key", order.headers.getFirst("appkey"));
		assertEquals(secret, order.headers.getFirst("X-Em-Apk-Certifiction"));
		assertEquals("1.0", order.headers.getFirst("X-Em-Api-Version"));
		assertEquals("SNSH", order.headers.getFirst("X-Em-Sign-Method"));
		String seed = order.headers.getFirst("X-Em-Seed");
		assertEquals(BLHelper.getMD5("1.0" + secret + seed + "SNSH" + "SIGN_SALT_PLACEHOLDER"),
				order.headers.getFirst("X-Em-Signature"));
		assertEquals("a10001", order.headers.getFirst("channel"));
		assertEquals("1.0", order.headers.getFirst("version"));
		// The query is matched as a pattern, so tongjimsg may be any two digit runs joined by a
		// dash.
		Device.awaitRequest("/stickman/api/v1/report/pay", "company=1006&proid=1&univalent=200&count=1&result=0&tongjimsg=\\d+-\\d+");

		// With the server down, a second order shows the network-error toast. The server is then
		// started again so tearDown has one to stop.
		server.stop();
		BLHelper.getStrOrderNum(600);
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		server = ApiServer.start(80);
	}
}
