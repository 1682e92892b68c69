/*
 * Robolectric tests of the three billing managers, driving stub SDKs whose answerNext sets the
 * outcome of the next pay call. Each test checks that the SDK outcomes reach the listener as 0, 1
 * or 2. It also checks that the payments are reported to the local ApiServer's pay-report path
 * under that manager's company ID.
 */
package cn.solrelin.android.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.mmbilling.EMMMBilling123Manager;
import cn.solrelin.android.pay.sohu.EMSohuPayManager;
import cn.solrelin.android.pay.unicom.EMUnicomManager;

import com.JalroNex.Device;
import com.unicom.dcLoader.Utils;

import gameserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayManagersTest {
	private ApiServer server;
	private Activity activity;
	/**
	 * The listener collects results in call order, so comparing their string form checks the whole
	 * sequence.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final OnPayFinishListener listener = new OnPayFinishListener() {
		@Override
		public void onPayFinish(int result) {
			results.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(80);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * awaitRequest matches the query as a regular expression, so characters such as + must be
	 * escaped, as in o\\+1.
	 */
	private void assertReported(String query) throws InterruptedException {
		Device.awaitRequest("/stickman/api/v1/report/pay", query);
	}

	@Test
	public void unicomResultsAreMappedAndReported() throws Exception {
		EMUnicomManager.init(activity);
		// With no answer queued, the first payment fails (0). Each answerNext sets the outcome of
		// the payment after it.
		EMUnicomManager.pay(activity, 1, 200, "pc1", "t1", listener);
		Utils.answerNext(Utils.PAY_SUCCESS);
		EMUnicomManager.pay(activity, 1, 200, "pc1", "t2", listener);
		Utils.answerNext(Utils.PAY_CANCELLED);
		EMUnicomManager.pay(activity, 1, 200, "pc1", "t3", listener);
		assertEquals("[0, 1, 2]", results.toString());
		// Unicom payments report company 1004 with count 1, and tongjimsg carries the last pay
		// argument.
		assertReported("company=1004&proid=1&univalent=200&count=1&result=0&tongjimsg=t1");
		assertReported("company=1004&proid=1&univalent=200&count=1&result=1&tongjimsg=t2");
		assertReported("company=1004&proid=1&univalent=200&count=1&result=2&tongjimsg=t3");
	}

	@Test
	public void sohuResultsAreMappedAndReported() throws Exception {
		EMSohuPayManager.init(activity);
		// The orderId "o 1" contains a space, which the report URL-encodes as +.
		EMSohuPayManager.pay(activity, 2, 600, "pc2", true, "o 1", listener);
		GameInterface.answerNext(GameInterface.BILLING_SUCCESS);
		EMSohuPayManager.pay(activity, 2, 600, "pc2", true, "o2", listener);
		GameInterface.answerNext(GameInterface.BILLING_CANCELLED);
		EMSohuPayManager.pay(activity, 2, 600, "pc2", true, "o3", listener);
		assertEquals("[0, 1, 2]", results.toString());
		// Only the failed and cancelled payments are checked against the server here; the
		// successful one is checked only through the listener.
		assertReported("company=1006&proid=2&univalent=600&count=1&result=0&tongjimsg=o\\+1");
		assertReported("company=1006&proid=2&univalent=600&count=1&result=2&tongjimsg=o3");
	}

	@Test
	public void mm123PaysOnceInitialised() throws Exception {
		// Clearing the singleton by reflection makes the test start with an uninitialised
		// EMMMBilling123Manager.
		ReflectionHelpers.setStaticField(EMMMBilling123Manager.class, "manager", null);
		// not initialised yet: the payment initialises the SDK, then orders once
		SMSPurchase.answerNext(SMSPurchase.ORDER_OK);
		EMMMBilling123Manager.getInstance().pay(activity, 3, 1000, "pc3", "m1", listener);
		assertEquals("[1]", results.toString());
		assertReported("company=1003&proid=3&univalent=1000&count=1&result=1&tongjimsg=m1");
		// No answer is queued for the second payment, so it fails and the listener gets 0.
		EMMMBilling123Manager.getInstance().pay(activity, 3, 1000, "pc3", "m2", listener);
		assertEquals("[1, 0]", results.toString());
	}
}
