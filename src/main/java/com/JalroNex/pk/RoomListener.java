/*
 * Handles events from the room connection. Once the connection is established it sends the ready
 * message through gameReady. Messages are read the same way as in the lobby: the first key/value
 * pair is the code, followed by a JSON body. They are routed to game start, to fight data passed
 * to native code, or to game end. A disconnect or error stops only the room loop.
 */
package com.JalroNex.pk;

import android.util.Log;

import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomListener implements RPCEventListener {
	@Override
	public void onConnected(RPC rpc) {
		Log.e("RoomListener socket", "connect");
	}

	@Override
	public void onDisconnected(RPC rpc) {
		MatchVSManager.Ins().exitRoom();
	}

	@Override
	public void onError(RPC rpc, Throwable error) {
		MatchVSManager.Ins().exitRoom();
	}

	@Override
	public void onEstablished(RPC rpc) {
		Log.e("RoomListener socket", "onEstablished");
		MatchVSManager.Ins().gameReady();

	}

	@Override
	public void onPayload(RPC rpc, long id, InputStream payload, boolean complete) {
	}

	@Override
	public void onRequest(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
		// Unlike LobbyListener, nothing is caught here, so a runtime exception such as an empty
		// args array leaves this callback.
		handleMsg(args);
	}

	@Override
	public void onResponse(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
		handleMsg(args);
	}

	private void handleMsg(KeyValuePair[] args) {
		String msgCode = args[0].getKey();
		String data = args[0].getValue();
		Log.e("RoomListener msgCode", msgCode);
		Log.e("RoomListener data", data);
		JSONObject jsonObj;
		try {
			// FIGHT data must also parse as JSON even though it is forwarded as raw text; invalid
			// JSON is dropped.
			jsonObj = new JSONObject(data);
			if (msgCode.equals(PK_MSG_Code.GAME_START_REPLAY)) {
				MatchVSManager.Ins().gameStart(jsonObj);
			} else if (msgCode.equals(PK_MSG_Code.FIGHT)) {
				MatchVSManager.Ins().receiveData(data);
			}else if(msgCode.equals(PK_MSG_Code.GAME_END)) {
				// gameEnd exits only the room.
				MatchVSManager.Ins().gameEnd(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
