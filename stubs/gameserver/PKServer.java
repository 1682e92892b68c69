/*
 * Plain stand-in of the game's online-duel servers, the lobby and the room (the game's own servers,
 * which are not to be had here). It speaks the framing of the RPC replacement in
 * stubs/com/moca/rpc/nano; each message it sends holds one pair, the message code and its JSON.
 *   lobby: JOIN -> JOIN_REPLAY {"status":1}; once two players have joined, both get
 *          MATCHED_REPLAY {"roomUrl":"<this server's room address>"}.
 *          Started closed, JOIN -> NOT_START {"info":"<URL-encoded text>"}.
 *   room:  connections are paired in the order they come; once both players sent GAME_READY,
 *          the first to be ready gets GAME_START_REPLAY {"isRoomOwner":"1"}, the other "0";
 *          FIGHT's "data" goes to the other player as FIGHT; GAME_RESULT sends the other GAME_END.
 * Start: java -cp target/classes gameserver.PKServer [lobbyPort roomPort [closed]]
 */
package gameserver;

import com.JalroNex.pk.PK_MSG_Code;
import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PKServer {
	public static final String NOT_START_INFO = "服务器维护中, 请稍后再来";

	private final ServerSocket lobby;
	private final ServerSocket room;
	private final boolean closed;
	private final List<Player> queue = new ArrayList<Player>();
	private Player roomWaiting;

	public static void main(String[] args) throws IOException {
		int lobbyPort = args.length > 1 ? Integer.parseInt(args[0]) : 8080;
		int roomPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
		start(lobbyPort, roomPort, args.length > 2 && "closed".equals(args[2]));
		System.out.println("lobby on " + lobbyPort + ", room on " + roomPort);
	}

	public static PKServer start(int lobbyPort, int roomPort, boolean closed) throws IOException {
		return new PKServer(new ServerSocket(lobbyPort), new ServerSocket(roomPort), closed);
	}

	private PKServer(ServerSocket lobby, ServerSocket room, boolean closed) {
		this.lobby = lobby;
		this.room = room;
		this.closed = closed;
		accept(lobby, true);
		accept(room, false);
	}

	public void stop() throws IOException {
		lobby.close();
		room.close();
	}

	private void accept(final ServerSocket server, final boolean isLobby) {
		new Thread("accept " + server.getLocalPort()) {
			@Override
			public void run() {
				try {
					while (true) {
						new Player(server.accept(), isLobby).start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		}.start();
	}

	private static Map<String, String> message(String code, String json) {
		return Collections.singletonMap(code, json);
	}

	private synchronized void onLobby(Player p, long id, Map<String, String> args) throws IOException {
		if (!PK_MSG_Code.JOIN.equals(args.get("msgCode"))) {
			return;
		}
		if (closed) {
			p.rpc.respond(id, 0, message(PK_MSG_Code.NOT_START,
					"{\"info\":\"" + URLEncoder.encode(NOT_START_INFO, "UTF-8") + "\"}"));
			return;
		}
		p.rpc.respond(id, 0, message(PK_MSG_Code.JOIN_REPLAY, "{\"status\":1}"));
		queue.add(p);
		if (queue.size() >= 2) {
			String roomUrl = p.socket.getLocalAddress().getHostAddress() + ":" + room.getLocalPort();
			for (int i = 0; i < 2; i++) {
				queue.remove(0).rpc.request(0, message(PK_MSG_Code.MATCHED_REPLAY, "{\"roomUrl\":\"" + roomUrl + "\"}"));
			}
		}
	}

	private synchronized void enterRoom(Player p) {
		if (roomWaiting == null || !roomWaiting.open) {
			roomWaiting = p;
		} else {
			p.other = roomWaiting;
			roomWaiting.other = p;
			roomWaiting = null;
		}
	}

	private synchronized void onRoom(Player p, Map<String, String> args) {
		String code = args.get("msgCode");
		Player other = p.other;
		if (PK_MSG_Code.GAME_READY.equals(code)) {
			p.ready = true;
			if (other != null && other.ready) {
				other.rpc.request(0, message(PK_MSG_Code.GAME_START_REPLAY, "{\"isRoomOwner\":\"1\"}"));
				p.rpc.request(0, message(PK_MSG_Code.GAME_START_REPLAY, "{\"isRoomOwner\":\"0\"}"));
			}
		} else if (other == null) {
			return;
		} else if (PK_MSG_Code.FIGHT.equals(code)) {
			other.rpc.request(0, message(PK_MSG_Code.FIGHT, args.get("data")));
		} else if (PK_MSG_Code.GAME_RESULT.equals(code)) {
			other.rpc.request(0, message(PK_MSG_Code.GAME_END, "{\"isWin\":\"" + args.get("isWin") + "\"}"));
		}
	}

	private class Player extends Thread implements RPCEventListener {
		final Socket socket;
		final boolean inLobby;
		final RPC rpc;
		volatile boolean open = true;
		Player other;
		boolean ready;

		Player(Socket socket, boolean inLobby) throws IOException {
			this.socket = socket;
			this.inLobby = inLobby;
			this.rpc = new RPC(socket, this);
		}

		@Override
		public void run() {
			if (!inLobby) {
				enterRoom(this);
			}
			while (open && !lobby.isClosed()) {
				rpc.loop();
			}
			rpc.close();
		}

		@Override
		public void onRequest(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
			Map<String, String> map = new HashMap<String, String>();
			for (KeyValuePair pair : args) {
				map.put(pair.getKey(), pair.getValue());
			}
			try {
				if (inLobby) {
					onLobby(this, requestId, map);
				} else {
					onRoom(this, map);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnected(RPC rpc) {
			open = false;
			synchronized (PKServer.this) {
				queue.remove(this);
			}
		}

		@Override
		public void onError(RPC rpc, Throwable error) {
		}

		@Override
		public void onResponse(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
		}

		@Override
		public void onConnected(RPC rpc) {
		}

		@Override
		public void onEstablished(RPC rpc) {
		}

		@Override
		public void onPayload(RPC rpc, long id, InputStream payload, boolean complete) {
		}
	}
}
