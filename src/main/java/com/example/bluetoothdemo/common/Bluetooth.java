/*
 * Keeps a single Bluetooth RFCOMM link for a two-player match, reached through the singleton from
 * getInstance. openServer starts an AcceptThread that waits for one incoming connection, and
 * connect starts a ConnectThread toward a device address. Whichever succeeds hands its socket to
 * connected, which starts a ConnectedThread. That thread passes each received UTF-8 line to
 * BLHelper.receiveData, and sendMessage writes lines to the same socket. The three thread fields
 * are guarded by the instance lock, and close cancels whatever is running.
 */
package com.example.bluetoothdemo.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.JalroNex.Common.BLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙对战: 一方 openServer 等待连接, 另一方 connect 选中的设备; 连上后每行文字为一条消息
 */
public class Bluetooth {
	private static final String TAG = "Bluetooth";
	private static final String NAME = "DiabloLOL";
	/**
	 * Both sides must use this same UUID: the server registers its service under it, and the
	 * client looks it up.
	 */
	private static final UUID MY_UUID = UUID.fromString("5d3f1a0e-7c2b-4e61-9a8d-2f6b0c4e9d17");

	private static Bluetooth instance;

	/**
	 * Both fields are assigned from outside, in DiabloLOL.onCreate. mBtAdapter must be set before
	 * openServer or connect is called.
	 */
	public Activity mActivity;
	public BluetoothAdapter mBtAdapter;

	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public static synchronized Bluetooth getInstance() {
		if (instance == null) {
			instance = new Bluetooth();
		}
		return instance;
	}

	// 作为主机, 等待一个对手连接
	public synchronized void openServer() {
		// Calling close first means a new server drops any earlier attempt or link.
		close();
		mAcceptThread = new AcceptThread();
		mAcceptThread.start();
	}

	// 连接设备列表中选中的对手
	public synchronized void connect(String address) {
		// As in openServer, any earlier thread or link is cancelled before the new attempt starts.
		close();
		mConnectThread = new ConnectThread(mBtAdapter.getRemoteDevice(address));
		mConnectThread.start();
	}

	public void sendMessage(String msg) {
		// The field is read under the lock but written outside it, so a slow write does not hold
		// up close or connected. With no link, the message is dropped silently.
		ConnectedThread connected;
		synchronized (this) {
			connected = mConnectedThread;
		}
		if (connected != null) {
			connected.write(msg);
		}
	}

	public synchronized void close() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(Thread from, BluetoothSocket socket) {
		// This runs on the attempt's own thread. If close or a newer attempt has replaced that
		// thread's field, the socket belongs to no one and is closed. Otherwise both attempt
		// fields are cleared, a reader thread takes the socket, and the engine is told the link is
		// up.
		if (from != mAcceptThread && from != mConnectThread) {
			// 已经 close 了
			closeSocket(socket);
			return;
		}
		mAcceptThread = null;
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		BLHelper.connectSuccess();
	}

	private synchronized void connectionLost(ConnectedThread from) {
		// The field is cleared only if it still holds this thread, so an old link ending cannot
		// wipe out a newer one.
		if (mConnectedThread == from) {
			mConnectedThread = null;
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close socket", e);
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;

		AcceptThread() {
			try {
				// A failed listen leaves mServerSocket null, and run then ends at once without any
				// callback.
				mServerSocket = mBtAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen failed", e);
			}
		}

		@Override
		public void run() {
			if (mServerSocket == null) {
				return;
			}
			try {
				// accept blocks until a device connects, or until cancel closes the server socket;
				// that throws an IOException which ends the thread.
				BluetoothSocket socket = mServerSocket.accept();
				// The server socket is closed after the first accept, so only one opponent can
				// join.
				cancel();
				connected(this, socket);
			} catch (IOException e) {
				Log.e(TAG, "accept ended", e);
			}
		}

		void cancel() {
			try {
				if (mServerSocket != null) {
					mServerSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close server", e);
			}
		}
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			try {
				mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.e(TAG, "create socket failed", e);
			}
		}

		@Override
		public void run() {
			if (mSocket == null) {
				return;
			}
			// Discovery is stopped before connecting, because a running scan slows Bluetooth
			// connections.
			mBtAdapter.cancelDiscovery();
			try {
				// connect blocks until the link is made or fails. On failure the socket is closed,
				// and nothing else is notified.
				mSocket.connect();
				connected(this, mSocket);
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				cancel();
			}
		}

		void cancel() {
			if (mSocket != null) {
				closeSocket(mSocket);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			try {
				// Each line up to a newline is one message. readLine returns null when the peer
				// closes the link. An IOException, such as cancel closing the socket, also ends
				// the loop.
				BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					BLHelper.receiveData(line);
				}
			} catch (IOException e) {
				Log.e(TAG, "connection lost", e);
			}
			// connectionLost runs after both a normal end and an error.
			connectionLost(this);
		}

		void write(String msg) {
			try {
				OutputStream out = mSocket.getOutputStream();
				// The appended newline is what the reader on the other side splits on, so a
				// message that contains a newline arrives as two.
				out.write((msg + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				Log.e(TAG, "send failed", e);
			}
		}

		void cancel() {
			closeSocket(mSocket);
		}
	}
}
