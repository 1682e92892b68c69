/*
 * Part of the working replacement of the com.moca.rpc.nano RPC client library (a native library
 * with a Java binding that no registry serves); see RPC. All callbacks run on the thread that
 * calls RPC.loop().
 */
package com.moca.rpc.nano;

import java.io.InputStream;

public interface RPCEventListener {
	void onConnected(RPC rpc);

	void onDisconnected(RPC rpc);

	void onError(RPC rpc, Throwable error);

	void onEstablished(RPC rpc);

	void onPayload(RPC rpc, long id, InputStream payload, boolean complete);

	void onRequest(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags);

	void onResponse(RPC rpc, long requestId, int method, KeyValuePair[] args, int flags);
}
