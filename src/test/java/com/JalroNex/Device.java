package com.JalroNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gameserver.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What a device gives that Robolectric leaves out: a signed package and a network that is up or down. */
public class Device {

	public static void sign() {
		Application app = RuntimeEnvironment.getApplication();
		// A single fixed signature. The secret digest expected in GameStartTest is derived from
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
	}

	public static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// up gives a connected Wi-Fi network. down leaves no active network at all.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Waits up to five seconds for a request with that path (and a query that matches that regex, unless null) to reach the server. */
	public static ApiServer.Request awaitRequest(String path, String query) throws InterruptedException {
		// 500 rounds of 10 ms make the five-second limit.
		for (int i = 0; i < 500; i++) {
			// Scanned while holding the list's own lock.
			synchronized (ApiServer.requests) {
				for (ApiServer.Request r : ApiServer.requests) {
					// query is matched as a whole-string regex, so a literal '+', '.' or '?' must
					// be escaped.
					if (r.uri.getPath().equals(path) && (query == null || r.uri.getQuery().matches(query))) {
						return r;
					}
				}
			}
			Thread.sleep(10);
		}
		// Fails with the path and pattern that were never seen.
		throw new AssertionError("no request " + path + "?" + query);
	}
}
