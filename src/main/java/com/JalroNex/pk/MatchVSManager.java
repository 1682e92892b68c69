/*
 * Runs the two connections of a match: a lobby connection to the matching server and a room
 * connection to the address the match returns. Each runs on its own thread, which builds the RPC
 * client, calls loop() while its running flag is true, then closes and clears the client under the
 * instance lock. The path goes from initLobbyRpc, to the join sent by LobbyListener, to matched(),
 * which stops the lobby and starts initRoomRpc. RoomListener then drives ready, start, fight data
 * and end. The exit methods only clear flags and break loops; the threads do the closing.
 */
package com.JalroNex.pk;

import com.JalroNex.Common.BLHelper;
import com.moca.rpc.nano.RPC;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchVSManager {
	/**
	 * Both addresses come from system properties and fall back to these host:port literals;
	 * matched overwrites ROOM_URL.
	 */
	private static String MATCHING_URL = System.getProperty("pk.matching.url", "203.0.113.10:8080");
	private static String ROOM_URL = System.getProperty("pk.room.url", "203.0.113.20:8081");
	/**
	 * Volatile so a loop thread sees a false written by an exit method on another thread.
	 */
	public static volatile boolean isRoomRunning = false;
	public static volatile boolean isLobbyRunning = false;
	private static MatchVSManager instance = null;
	private RPC lobbyRpc;
	private RPC roomRpc;
    
	public String userId;
	public String roomId;
	public String roomOwnerid;

	/**
	 * The room thread takes at most one entry from each list per pass and clears both when it
	 * ends.
	 */
	private ArrayList<String> sendDataList = new ArrayList<String>();
	private ArrayList<String> receiveDataList = new ArrayList<String>();

	private Thread lobbyT;
	private Thread roomT;

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static MatchVSManager Ins() {
		if (instance == null) {
			instance = new MatchVSManager();
		}

		return instance;
	}

	public void initLobbyRpc() {
		// A call while either connection is running shows a wait message instead of starting a
		// second lobby.
		if (!isLobbyRunning && !isRoomRunning) {
			isLobbyRunning = true;
			lobbyT = new Thread() {
				public void run() {
					try {
						// If the host is unknown, the lobby is left at once, as on a failed connection.
						lobbyRpc = RPC.builder().connect(MATCHING_URL).listener(new LobbyListener()).build();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						exitLobby();
					}

					// loop() is called again after each return or exception until exitLobby clears
					// the flag and breaks the current call.
					while (isLobbyRunning) {
						try {
							lobbyRpc.loop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Done under the instance lock so it cannot overlap synchronized senders such
					// as join that read lobbyRpc.
					synchronized (MatchVSManager.this) {
						if (lobbyRpc != null) {
							lobbyRpc.close();
						}
						lobbyRpc = null;
					}

				}

			};
			lobbyT.setName("lobby");
			lobbyT.start();
		} else {
			MatchVSHelper.setInfo("正在加入游戏，请稍等");
		}
	}

	public synchronized void initRoomRpc() {
		// Only the room flag is checked; matched clears both flags before calling this.
		if (!isRoomRunning) {
			isRoomRunning = true;
			roomT = new Thread() {
				public void run() {
					try {
						roomRpc = RPC.builder().connect(ROOM_URL).listener(new RoomListener()).build();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						exitRoom();
					}

					while (isRoomRunning) {
						try {
							roomRpc.loop();
							// Pending entries are handled only after loop() returns, one send and
							// one receive per pass.
							if (!sendDataList.isEmpty()) {
								String sendData = sendDataList.remove(0);
								Map<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("uid", BLHelper.getDeviceID());
								hashMap.put("msgCode", PK_MSG_Code.FIGHT);
								hashMap.put("data", sendData);
								// Same message shape that sendData builds directly: uid, FIGHT
								// code and data.
								roomRpc.request(0, hashMap);
							}

							if (!receiveDataList.isEmpty()) {
								String receiveData = receiveDataList.remove(0);
								MatchVSHelper.receiveData(receiveData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					synchronized (MatchVSManager.this) {
						if (roomRpc != null) {
							roomRpc.close();
						}
						roomRpc = null;

						// Clearing here keeps data left in the queues from reaching the next room.
						sendDataList.clear();
						receiveDataList.clear();
					}

				}

			};
			roomT.setName("room");
			roomT.start();
		}

	}

	public synchronized void join() {
		// Nothing is sent if the lobby client is not built yet or has already been cleared.
		if (lobbyRpc != null) {
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", BLHelper.getDeviceID());
			hashMap.put("msgCode", PK_MSG_Code.JOIN);
			lobbyRpc.request(0, hashMap);
		}
	}

	public synchronized void matched(JSONObject jsonObj) {
		exitLobby();
		try {
			// If "roomUrl" is missing, the previous ROOM_URL is kept and the room still starts.
			ROOM_URL = jsonObj.getString("roomUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initRoomRpc();
	}

	public synchronized void gameReady() {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", BLHelper.getDeviceID());
			hashMap.put("msgCode", PK_MSG_Code.GAME_READY);
			roomRpc.request(0, hashMap);
		}
		// Native code is told the game is ready even when no request could be sent.
		MatchVSHelper.onGameReady();

	}

	public void gameStart(JSONObject jsonObj) throws JSONException {

		// "1" makes this player master; any other string, such as "0", does not, and a missing key
		// throws to the caller.
		boolean isMaster = jsonObj.getString("isRoomOwner").equals("1");
		MatchVSHelper.onGameStart(isMaster);
	}

	public synchronized void reportResult(boolean isWin) {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", BLHelper.getDeviceID());
			hashMap.put("msgCode", PK_MSG_Code.GAME_RESULT);
			hashMap.put("isWin", isWin ? "1" : "0");
			roomRpc.request(0, hashMap);
		}
	}

	public synchronized void sendData(String data) {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", BLHelper.getDeviceID());
			hashMap.put("msgCode", PK_MSG_Code.FIGHT);
			hashMap.put("data", data);
			roomRpc.request(0, hashMap);
		}
	}

	public synchronized void exitLobby() {
		// The flag is cleared before breakLoop so the thread leaves its while loop; leaving the
		// lobby always exits the room too.
		isLobbyRunning = false;
		if (lobbyRpc != null) {
			lobbyRpc.breakLoop();
		}
		
		exitRoom();

	}

	public synchronized void exitRoom() {
		isRoomRunning = false;
		if (roomRpc != null) {
			roomRpc.breakLoop();
		}

	}

	public void receiveData(String data) {

		// The raw FIGHT JSON text is passed on, not a parsed field.
		MatchVSHelper.receiveData(data);
	}

	public void toastError(JSONObject jsonObj) {
		try {
			String ms = jsonObj.getString("info");
			
			try {
				// The info text is URL-encoded UTF-8; for example "a%20b+c" decodes to "a b c".
				ms = URLDecoder.decode(ms,"UTF-8") ;
				System.out.println(ms);
				MatchVSHelper.setInfo(ms);
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, so every not-started notice ends both lobby and room.
		exitLobby();
	}

	public void gameEnd(String data) {
		System.out.print("gameEndgameEndgameEndgameEnd");
		// Native code hears that the other player left before the room loop is stopped.
		MatchVSHelper.onFriendDisconnect();
		exitRoom();
	}
}
