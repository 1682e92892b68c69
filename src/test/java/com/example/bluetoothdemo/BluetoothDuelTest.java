/*
 * Tests Bluetooth play between the game and one peer socket, first as host and then as client.
 * ListeningAdapter keeps the server socket the game opens, so the host test can connect a device
 * to it; the client test picks a bonded device through DiviceListActivity. Both end in duel(),
 * which checks one line each way over the socket and that nothing is sent after disconnect.
 * Engine.calls is cleared after setup, and callbacks that may come later are awaited with
 * Engine.reached.
 */
package com.example.bluetoothdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.egame.R;
import com.JalroNex.Device;
import com.JalroNex.Engine;
import com.JalroNex.pk.MatchVSHelper;
import com.JalroNex.pk.MatchVSManager;
import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.BL.class, Engine.PK.class, BluetoothDuelTest.ListeningAdapter.class })
public class BluetoothDuelTest {
	private DiabloLOL game;
	private BluetoothAdapter adapter;

	/** The adapter's shadow, keeping the server socket that the game listens on. */
	@Implements(BluetoothAdapter.class)
	public static class ListeningAdapter extends ShadowBluetoothAdapter {
		/**
		 * Static so the test can reach it; it holds the latest socket from any adapter instance.
		 */
		static BluetoothServerSocket listening;

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws java.io.IOException {
			// Delegates to Robolectric's shadow and keeps its result.
			return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	@Before
	public void setUp() {
		Device.online(false);
		game = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		adapter = BluetoothAdapter.getDefaultAdapter();
		Engine.calls.clear();
	}

	private BluetoothDevice device(String name, String address) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Text flows both ways over the connected socket; then the game closes it. */
	private void duel(BluetoothSocket peer) throws Exception {
		assertTrue(Engine.reached("connectSuccess()"));
		// Messages are newline-ended: a fed line reaches the engine as receiveData without the
		// newline, and sendData writes one line that the sink reads back.
		shadowOf(peer).getInputStreamFeeder().write("{\"hit\":1}\n".getBytes("UTF-8"));
		assertTrue(Engine.reached("receiveData({\"hit\":1})"));
		BLHelper.sendData("{\"hp\":3}");
		BufferedReader sink = new BufferedReader(new InputStreamReader(shadowOf(peer).getOutputStreamSink(), "UTF-8"));
		assertEquals("{\"hp\":3}", sink.readLine());

		// After disconnect, a send writes nothing to the sink. Closing the feeder ends the
		// socket's input stream.
		BLHelper.onBluetoothDisconnect();
		BLHelper.sendData("late");
		assertEquals(0, shadowOf(peer).getOutputStreamSink().available());
		shadowOf(peer).getInputStreamFeeder().close();
	}

	@Test
	public void hostAcceptsAPeer() throws Exception {
		// Closes the shared Bluetooth instance first, so hosting starts fresh.
		Bluetooth.getInstance().close();
		BLHelper.onBluetoothHost();
		// deviceConnected hands the game's accept a socket and returns it, and the test then feeds
		// its input and reads its output.
		BluetoothSocket peer = shadowOf(ListeningAdapter.listening).deviceConnected(device("peer", "00:11:22:33:44:55"));
		duel(peer);

		// Then enters the online lobby and waits, with no time limit, until isLobbyRunning turns
		// false.
		MatchVSHelper.enterRoom();
		while (MatchVSManager.isLobbyRunning) {
			Thread.sleep(10);
		}
	}

	@Test
	public void clientPicksAPairedDeviceAndConnects() throws Exception {
		// Two bonded devices in insertion order, so list item 1 is the second one, at address 02.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(
				device("first", "00:11:22:33:44:01"), device("second", "00:11:22:33:44:02"))));
		BLHelper.onBluetoothClient();
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		DiviceListActivity picker = Robolectric.buildActivity(DiviceListActivity.class, request.intent).setup().get();
		ListView list = picker.findViewById(R.id.list);
		assertEquals(2, list.getCount());

		// The search button starts discovery, and an ACTION_FOUND broadcast adds a third entry
		// once the looper runs.
		picker.findViewById(R.id.seachBtn).performClick();
		assertTrue(adapter.isDiscovering());
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("found", "00:11:22:33:44:03")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());

		// Picking an item finishes the picker with RESULT_OK and the address in
		// EXTRA_DEVICE_ADDRESS.
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("00:11:22:33:44:02", picked.getStringExtra(DiviceListActivity.EXTRA_DEVICE_ADDRESS));

		// Handing that result to the game makes it connect to the picked address.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, picked);
		duel(adapter.getRemoteDevice("00:11:22:33:44:02").createRfcommSocketToServiceRecord(UUID.randomUUID()));
	}

	@Test
	public void backLeavesTheDeviceListWithoutAPick() {
		// Built with no intent; back alone leaves RESULT_CANCELED.
		DiviceListActivity picker = Robolectric.buildActivity(DiviceListActivity.class).setup().get();
		picker.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}
