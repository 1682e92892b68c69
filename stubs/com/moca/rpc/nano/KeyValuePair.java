/*
 * Part of the working replacement of the com.moca.rpc.nano RPC client library (a native library
 * with a Java binding that no registry serves); see RPC.
 */
package com.moca.rpc.nano;

public class KeyValuePair {
	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
