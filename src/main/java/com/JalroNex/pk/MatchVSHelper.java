/*
 * A static bridge between Java and native game code. Native methods declared here report lobby
 * info, game start, ready state, received data and disconnects. The plain static methods forward
 * lobby, room, data and result calls to MatchVSManager. init must run first: it stores the
 * activity used for toasts and registers the key receiver.
 */
package com.JalroNex.pk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.example.bluetoothdemo.common.Bluetooth;

public class MatchVSHelper {

	/**
	 * Set only by init, so toastMsg needs init to have run.
	 */
	private static DiabloLOL sContext;
	private static KeyEventBroadCastReceiver receiver;
	public static boolean isPlaying = false;
	public static boolean mIsInLobby = false;

	public static void init(Handler handler, DiabloLOL context) {
		sContext = context;

		receiver = new KeyEventBroadCastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The receiver fires only for ACTION_CLOSE_SYSTEM_DIALOGS.
		context.registerReceiver(receiver, filter);

	}

	public static  void testLogin(String data) {
		Log.d("", "testLogin：" + data);

	}

	public static  void test() {
		Log.d("tets", "test");

	}

	public static  void enterLobby() {
		Log.d("jni", "enterLobby");
	}

	public static native void onEnterLobby();

	public static  void exitLobby() {
		Log.d("jni", "exitLobby");
		MatchVSManager.Ins().exitLobby();
	}

	public static native void onExitLobby();

	public static  void enterRoom() {
		Log.d("jni", "enterRoom");
		// The Bluetooth singleton is closed before the lobby thread starts. initLobbyRpc starts a
		// thread only when neither lobby nor room is running; otherwise it shows a wait message.
		Bluetooth.getInstance().close();
		MatchVSManager.Ins().initLobbyRpc();
	}

	public static  void onEnterRoom() {
	}

	public static native void loginSuccess();

	public static native void loginFail();

	public static  void changeRoom() {
	}

	public static  void exitRoom() {
		// The manager's exitLobby stops both loops, not only the room.
		MatchVSManager.Ins().exitLobby();
	}

	public native static void onGameStart(boolean isMaster);

	public static  void gameReady() {
	}

	public native static void onGameReady();

	public static  void gameStart() {
	}

	public native static void receiveData(String data);

	public static  void sendData(String data) {
		// Sent at once on the caller's thread while holding the manager's lock; dropped when there
		// is no room connection.
		MatchVSManager.Ins().sendData(data);
	}

	public static  void login() {
	}

	public static  void gameFail() {
		// Reports isWin "0"; gameWin reports "1".
		MatchVSManager.Ins().reportResult(false);
	}

	public static  void gameWin() {
		MatchVSManager.Ins().reportResult(true);
	}
	
	public native static void onDisconnect();
	public native static void onFriendDisconnect();
	public native static void setInfo(String msg);

	@SuppressLint("ShowToast")
	public static  void toastMsg(String hs) {
		// Toast.makeText needs a thread with a Looper.
		Toast.makeText(sContext, hs, Toast.LENGTH_SHORT).show();
	}

}
