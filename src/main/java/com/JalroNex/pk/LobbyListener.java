/*
 * Handles events from the lobby connection that MatchVSManager.initLobbyRpc builds. Once the
 * connection is established it sends the join request. Server requests and replies both go through
 * handleMsg, which reads the first key/value pair as a message code plus a JSON body. Join results
 * go to the native info text, a match goes to MatchVSManager.matched, and a not-started notice
 * becomes an error message. A disconnect or error leaves the lobby, which also stops the room
 * loop.
 */
package com.JalroNex.pk;

import android.util.Log;

import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LobbyListener implements RPCEventListener {

	@Override
	public void onConnected(RPC rpc) {
		Log.e("socket", "connect");
	}

	@Override
	public void onDisconnected(RPC rpc) {
		Log.e("socket", "onDisconnected");
		MatchVSManager.Ins().exitLobby();
	}

	@Override
	public void onError(RPC rpc, Throwable error) {
		Log.e("socket", "onError");
		MatchVSManager.Ins().exitLobby();
	}

	@Override
	public void onEstablished(RPC rpc) {
        try {
			// join sends nothing while the manager's lobby client is unset; any exception is
			// printed and not passed back to the RPC library.
			MatchVSManager.Ins().join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPayload(RPC rpc, long id, InputStream payload, boolean complete) {

	}

	@Override
	public void onRequest(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
		Log.e("socket", "onRequest");
		try {
			handleMsg(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags) {
		try {
			handleMsg(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMsg(KeyValuePair[] args) {
		// Only args[0] is read and other pairs are ignored; an empty array throws, and the callers
		// catch and print that.
		String msgCode = args[0].getKey();
		Log.e("msgCode", msgCode);
		JSONObject jsonObj;

		try {
			// The value must parse as a JSON object, or the message is dropped after printing the
			// JSONException.
			jsonObj = new JSONObject(args[0].getValue());
			System.out.println(msgCode);
			System.out.println(args[0].getValue());
			// A code matching none of the three branches is ignored.
			if (msgCode.equals(PK_MSG_Code.JOIN_REPLAY)) {
				joinReplay(jsonObj);
			} else if (msgCode.equals(PK_MSG_Code.MATCHED_REPLAY)) {
				MatchVSManager.Ins().matched(jsonObj);
			} else if (msgCode.equals(PK_MSG_Code.NOT_START)) {
				MatchVSManager.Ins().toastError(jsonObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void joinReplay(JSONObject jsonObj) throws JSONException {
		// Status 1 means queued; any other value, such as 0, reports failure, and a missing
		// "status" throws to handleMsg.
		int status = jsonObj.getInt("status");
		if (status == 1) {
			MatchVSHelper.setInfo("队列中，等待匹配");
		} else {
			MatchVSHelper.setInfo("加入队列失败，请重试");
		}
	}

}
