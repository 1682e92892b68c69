/*
 * Working replacement of the com.moca.rpc.nano RPC client library (a native library with a Java
 * binding that no registry serves), with the members the game calls. A plain TCP connection with
 * a framing of its own; each message is
 *   byte kind (REQUEST or RESPONSE), long id, int method, int pair count, then each pair as two
 *   modified-UTF-8 strings (DataOutputStream.writeUTF), key before value.
 * loop() connects on its first call (onConnected, then onEstablished), then hands each message
 * that arrives to onRequest/onResponse, and returns once no message has come for LOOP_WAIT_MS or
 * breakLoop() was called. A refused connection is reported through onError, a lost one through
 * onDisconnected; after either, loop() returns at once.
 */
package com.moca.rpc.nano;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

public class RPC {
	public static final int REQUEST = 0;
	public static final int RESPONSE = 1;
	static final int LOOP_WAIT_MS = 20;
	static final int CONNECT_TIMEOUT_MS = 5000;

	private final InetSocketAddress address;
	private final RPCEventListener listener;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private boolean started;
	private volatile boolean closed;
	private volatile boolean breakRequested;
	private long nextId = 1;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private String hostPort;
		private RPCEventListener listener;

		public Builder connect(String hostPort) {
			this.hostPort = hostPort;
			return this;
		}

		public Builder listener(RPCEventListener listener) {
			this.listener = listener;
			return this;
		}

		/** Resolves the host now; the connection is made by the first loop(). */
		public RPC build() throws UnknownHostException {
			int colon = hostPort.lastIndexOf(':');
			InetAddress host = InetAddress.getByName(hostPort.substring(0, colon));
			int port = Integer.parseInt(hostPort.substring(colon + 1));
			return new RPC(new InetSocketAddress(host, port), listener);
		}
	}

	private RPC(InetSocketAddress address, RPCEventListener listener) {
		this.address = address;
		this.listener = listener;
	}

	/** The serving side of a connection that a server accepted. */
	public RPC(Socket accepted, RPCEventListener listener) throws IOException {
		this((InetSocketAddress) accepted.getRemoteSocketAddress(), listener);
		socket = accepted;
		openStreams();
		started = true;
	}

	public void loop() {
		if (closed) {
			return;
		}
		if (!started) {
			started = true;
			if (!open()) {
				return;
			}
		}
		try {
			while (!breakRequested && !closed) {
				int kind;
				socket.setSoTimeout(LOOP_WAIT_MS);
				try {
					kind = in.read();
				} catch (SocketTimeoutException e) {
					return;
				}
				if (kind < 0) {
					lost();
					return;
				}
				socket.setSoTimeout(0);
				long id = in.readLong();
				int method = in.readInt();
				KeyValuePair[] args = new KeyValuePair[in.readInt()];
				for (int i = 0; i < args.length; i++) {
					args[i] = new KeyValuePair(in.readUTF(), in.readUTF());
				}
				if (kind == RESPONSE) {
					listener.onResponse(this, id, method, args, 0);
				} else {
					listener.onRequest(this, id, method, args, 0);
				}
			}
		} catch (IOException e) {
			lost();
		} finally {
			breakRequested = false;
		}
	}

	/** Makes the running (or the next) loop() return. */
	public void breakLoop() {
		breakRequested = true;
	}

	public void close() {
		closed = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends a request; returns its id, or -1 when there is no connection to send it on. */
	public long request(int method, Map<String, String> args) {
		long id;
		synchronized (this) {
			id = nextId++;
		}
		return send(REQUEST, id, method, args) ? id : -1;
	}

	/** Answers the request with that id. */
	public boolean respond(long requestId, int method, Map<String, String> args) {
		return send(RESPONSE, requestId, method, args);
	}

	private boolean open() {
		try {
			socket = new Socket();
			socket.connect(address, CONNECT_TIMEOUT_MS);
			openStreams();
		} catch (IOException e) {
			close();
			listener.onError(this, e);
			return false;
		}
		listener.onConnected(this);
		listener.onEstablished(this);
		return true;
	}

	private void openStreams() throws IOException {
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	private void lost() {
		if (closed) {
			return;
		}
		close();
		listener.onDisconnected(this);
	}

	private boolean send(int kind, long id, int method, Map<String, String> args) {
		DataOutputStream o = out;
		if (o == null || closed) {
			return false;
		}
		try {
			synchronized (o) {
				o.writeByte(kind);
				o.writeLong(id);
				o.writeInt(method);
				o.writeInt(args.size());
				for (Map.Entry<String, String> pair : args.entrySet()) {
					o.writeUTF(pair.getKey());
					o.writeUTF(pair.getValue());
				}
				o.flush();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
