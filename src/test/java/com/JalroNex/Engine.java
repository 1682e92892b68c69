/*
 * Robolectric shadows that swap methods of BLHelper, MatchVSHelper and OGWebView for recorders, so
 * tests can check which callbacks the Java side made and in what order. Each call appends one
 * string to the shared calls list. PK's receiveData gets a pk. prefix to tell it apart from
 * BLHelper's. Tests clear calls after building the activity and poll with reached() when a call
 * may come later.
 */
package com.JalroNex;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Common.OGWebView;
import com.JalroNex.pk.MatchVSHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows of the engine's JNI methods: each call that reaches the engine is kept as "name(args)". */
public class Engine {
	/**
	 * A CopyOnWriteArrayList because calls may be added from background threads while the test
	 * thread reads. The order of addition is kept, and tests compare its toString.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	/** Waits up to five seconds for that call to reach the engine. */
	public static boolean reached(String call) throws InterruptedException {
		// Polls every 10 ms up to 500 times, then checks once more, so a call that lands during
		// the last sleep still counts.
		for (int i = 0; i < 500 && !calls.contains(call); i++) {
			Thread.sleep(10);
		}
		return calls.contains(call);
	}

	@Implements(BLHelper.class)
	public static class BL {
		@Implementation
		protected static void receiveData(String str) {
			calls.add("receiveData(" + str + ")");
		}

		@Implementation
		protected static void connectSuccess() {
			calls.add("connectSuccess()");
		}

		@Implementation
		protected static void exitGame() {
			calls.add("exitGame()");
		}

		@Implementation
		protected static void savePicture() {
			calls.add("savePicture()");
		}

		@Implementation
		protected static void buyComplete(String code, int isOK) {
			calls.add("buyComplete(" + code + "," + isOK + ")");
		}

		@Implementation
		protected static void buySucess(int pay) {
			calls.add("buySucess(" + pay + ")");
		}
	}

	@Implements(MatchVSHelper.class)
	public static class PK {
		@Implementation
		protected static void onGameStart(boolean isMaster) {
			calls.add("onGameStart(" + isMaster + ")");
		}

		@Implementation
		protected static void onGameReady() {
			calls.add("onGameReady()");
		}

		@Implementation
		protected static void receiveData(String data) {
			calls.add("pk.receiveData(" + data + ")");
		}

		@Implementation
		protected static void onDisconnect() {
			calls.add("onDisconnect()");
		}

		@Implementation
		protected static void onFriendDisconnect() {
			calls.add("onFriendDisconnect()");
		}

		@Implementation
		protected static void setInfo(String msg) {
			calls.add("setInfo(" + msg + ")");
		}
	}

	@Implements(OGWebView.class)
	public static class Web {
		@Implementation
		protected void quitWeb() {
			calls.add("quitWeb()");
		}
	}
}
