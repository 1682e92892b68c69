/*
 * Plays an online duel under Robolectric. The game side is driven through MatchVSHelper, while
 * Peer speaks the same RPC protocol to a PKServer with its lobby on 18080 and its room on 18081.
 * The game's progress is read from Engine.calls through Engine.reached, and the peer's from its
 * own got list. tearDown leaves the lobby, stops the server and waits for threads named lobby or
 * room to end, so no loop carries into the next test. The other tests cover the home key, a server
 * that reports it has not started, and no server at all.
 */
package com.JalroNex.pk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.Device;
import com.JalroNex.Engine;
import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import gameserver.PKServer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The online duel against a second player that the run drives, through the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class })
public class OnlineDuelTest {
	private PKServer server;
	private DiabloLOL game;

	/** The other player: joins the lobby, follows MATCHED_REPLAY into the room and gets ready there. */
	static class Peer implements RPCEventListener {
		/**
		 * Each message received, as key and value, kept across both the lobby and the room
		 * connection.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();
		/**
		 * The current connection. Its loop thread runs only while rpc still points to it, so
		 * replacing or nulling rpc ends the old loop and closes that connection.
		 */
		volatile RPC rpc;
		/**
		 * Set on MATCHED_REPLAY, so the next connection to open sends GAME_READY instead of JOIN.
		 */
		volatile boolean inRoom;

		void connect(String address) throws Exception {
			final RPC r = RPC.builder().connect(address).listener(this).build();
			rpc = r;
			// One thread per connection. It compares against r rather than checking for null,
			// because the room connection overwrites rpc while the lobby thread still runs.
			new Thread() {
				@Override
				public void run() {
					while (rpc == r) {
						r.loop();
					}
					r.close();
				}
			}.start();
		}

		void send(String code, String key, String value) {
			// Every request carries uid peer and the msgCode plus one key; JOIN and GAME_READY
			// pass an empty key and value.
			Map<String, String> args = new HashMap<String, String>();
			args.put("uid", "peer");
			args.put("msgCode", code);
			args.put(key, value);
			rpc.request(0, args);
		}

		/** Waits up to five seconds for a message that starts so. */
		String got(String start) throws InterruptedException {
			// Scans the whole list on each pass, so a message that arrived earlier still matches.
			for (int i = 0; i < 500; i++) {
				for (String message : got) {
					if (message.startsWith(start)) {
						return message;
					}
				}
				Thread.sleep(10);
			}
			throw new AssertionError("the peer got no " + start + " in " + got);
		}

		@Override
		public void onEstablished(RPC r) {
			send(inRoom ? PK_MSG_Code.GAME_READY : PK_MSG_Code.JOIN, "", "");
		}

		@Override
		public void onRequest(RPC r, long id, int method, KeyValuePair[] args, int flags) {
			// Only the first pair is recorded.
			got.add(args[0].getKey() + " " + args[0].getValue());
			if (args[0].getKey().equals(PK_MSG_Code.MATCHED_REPLAY)) {
				inRoom = true;
				try {
					// Pulls roomUrl out of the JSON value with a regex and connects there; the
					// lobby loop then sees rpc change and closes its connection.
					connect(args[0].getValue().replaceAll(".*\"roomUrl\":\"([^\"]+)\".*", "$1"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}

		@Override
		public void onResponse(RPC r, long id, int method, KeyValuePair[] args, int flags) {
			// Responses take the same path, so got() finds a message whichever way it came.
			onRequest(r, id, method, args, flags);
		}

		@Override
		public void onConnected(RPC r) {
		}

		@Override
		public void onDisconnected(RPC r) {
		}

		@Override
		public void onError(RPC r, Throwable error) {
		}

		@Override
		public void onPayload(RPC r, long id, InputStream payload, boolean complete) {
		}
	}

	@Before
	public void setUp() {
		Device.online(false);
		game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		Engine.calls.clear();
	}

	@After
	public void tearDown() throws Exception {
		MatchVSHelper.exitLobby();
		if (server != null) {
			server.stop();
		}
		assertNoLoopRuns();
	}

	private static void assertNoLoopRuns() throws InterruptedException {
		// About five seconds at most, with threads found by name only.
		for (int i = 0; i < 500; i++) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				running |= t.getName().equals("lobby") || t.getName().equals("room");
			}
			if (!running) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("a lobby or room loop still runs");
	}

	@Test
	public void twoPlayersAreMatchedAndFight() throws Exception {
		// With false the server starts normally; the third test passes true to get NOT_START_INFO.
		server = PKServer.start(18080, 18081, false);
		MatchVSHelper.enterRoom();
		assertTrue(Engine.reached("setInfo(队列中，等待匹配)"));
		Peer peer = new Peer();
		peer.connect("127.0.0.1:18080");
		// Join reply, then the match with the room address, then both sides get ready.
		// GAME_START_REPLAY tells whether the peer owns the room, and the game must get
		// onGameStart with the opposite flag.
		peer.got("JOIN_REPLAY {\"status\":1}");
		peer.got("MATCHED_REPLAY {\"roomUrl\":\"127.0.0.1:18081\"}");
		assertTrue(Engine.reached("onGameReady()"));
		boolean peerOwns = peer.got("GAME_START_REPLAY").contains("\"1\"");
		assertTrue(Engine.reached("onGameStart(" + !peerOwns + ")"));

		// Data goes both ways as FIGHT. Winning sends GAME_END with isWin 1, and the peer's
		// GAME_RESULT ends in onFriendDisconnect with all loops gone.
		MatchVSHelper.sendData("{\"x\":1}");
		peer.got("FIGHT {\"x\":1}");
		peer.send(PK_MSG_Code.FIGHT, "data", "{\"y\":2}");
		assertTrue(Engine.reached("pk.receiveData({\"y\":2})"));
		MatchVSHelper.gameWin();
		peer.got("GAME_END {\"isWin\":\"1\"}");
		peer.send(PK_MSG_Code.GAME_RESULT, "isWin", "0");
		assertTrue(Engine.reached("onFriendDisconnect()"));
		assertNoLoopRuns();
		// Nulling rpc stops the peer's loop thread, which closes its connection.
		peer.rpc = null;
	}

	@Test
	public void homeKeyEndsMatching() throws Exception {
		server = PKServer.start(18080, 18081, false);
		MatchVSHelper.enterRoom();
		assertTrue(Engine.reached("setInfo(队列中，等待匹配)"));
		// A close-system-dialogs broadcast with reason homekey makes the game drop matching with
		// onDisconnect.
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.calls.contains("onDisconnect()"));
		assertNoLoopRuns();
	}

	@Test
	public void aClosedServerEndsMatchingWithItsInfo() throws Exception {
		server = PKServer.start(18080, 18081, true);
		MatchVSHelper.enterRoom();
		assertTrue(Engine.reached("setInfo(" + PKServer.NOT_START_INFO + ")"));
		assertNoLoopRuns();
	}

	@Test
	public void noServerEndsMatchingThroughOnError() throws Exception {
		// With nothing listening on the ports, entering the room must still end its loops and
		// clear isLobbyRunning.
		MatchVSHelper.enterRoom();
		assertNoLoopRuns();
		assertFalse(MatchVSManager.isLobbyRunning);
	}
}
