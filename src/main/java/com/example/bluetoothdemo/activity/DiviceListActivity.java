/*
 * Lets the player pick a Bluetooth device and returns its address to the caller in the
 * device_address extra. The list starts with the bonded devices. The search button restarts
 * discovery, and mReceiver adds each found device once. Each entry is the name, a newline and the
 * address, and the click handler cuts the address back out of that text.
 */
package com.example.bluetoothdemo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.JalroNex.DiabloLOL.egame.R;

/**
 * 蓝牙设备列表: 已配对的设备, 点搜索再加上找到的; 点一个设备把它的地址返回
 */
public class DiviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_divice_list);
		// The result defaults to cancelled, so leaving with Back returns RESULT_CANCELED, which
		// DiabloLOL.onActivityResult ignores.
		setResult(Activity.RESULT_CANCELED);

		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = findViewById(R.id.list);
		list.setAdapter(mDevices);
		list.setOnItemClickListener(mDeviceClickListener);

		findViewById(R.id.seachBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scan already running is cancelled first, so startDiscovery begins a fresh one.
				if (mBtAdapter.isDiscovering()) {
					mBtAdapter.cancelDiscovery();
				}
				mBtAdapter.startDiscovery();
			}
		});

		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			mDevices.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any scan and unregisters the receiver that onCreate registered.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Discovery is stopped before the list closes, since nothing here reads its results
			// afterwards.
			mBtAdapter.cancelDiscovery();
			// 每项最后 17 个字符是 MAC 地址
			String info = mDevices.getItem(position);
			Intent intent = new Intent();
			// A MAC address in six colon-separated hex pairs is 17 characters long. For example,
			// "Phone\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String item = device.getName() + "\n" + device.getAddress();
			// getPosition compares the whole text by equals. A device found again, or one already
			// listed as bonded, with the same name and address is not added twice.
			if (mDevices.getPosition(item) < 0) {
				mDevices.add(item);
			}
		}
	};
}
