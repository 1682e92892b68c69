package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import gameserver.ApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(80);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void libraryUpdateIsStoredInTheLibsDir() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		VersionUtil.sContext = context;
		final List<String> got = new ArrayList<String>();
		VersionUtil.UpdateSoToLatest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.arg1 + "/" + msg.arg2);
			}
		});
		for (int i = 0; i < 500 && !got.contains("2002 65536/65536"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2002 65536/65536", got.get(got.size() - 1));
		File lib = new File(context.getDir("libs", Context.MODE_PRIVATE), "libcocos2dcpp.so");
		assertEquals(ApiServer.LIBRARY_SIZE, lib.length());
	}
}
