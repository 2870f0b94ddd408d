/*
 * Lets the user pick a Bluetooth device and hands its address back to the caller. onCreate fills
 * the paired list at once and registers mReceiver. mReceiver adds the devices a scan finds and
 * restores the Scan button when discovery ends; onDestroy stops discovery and unregisters it. Both
 * lists share one click listener, which reads the address from the row text, stops discovery and
 * finishes with the result.
 */
package com.jalretra.uci.android.activity;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.Constants;
import com.brivetia.crashlog.AndroidLog;

import java.util.Set;

/**
 * Device picker: lists the paired devices and, after Scan, the devices found nearby. A tap returns
 * the device's MAC address with RESULT_OK in Constants.EXTRA_DEVICE_ADDRESS; Back returns
 * RESULT_CANCELED. Each row reads "name\nMAC", so the address is the row's last 17 characters.
 */
public class DeviceListActivity extends Activity {

	private static final String TAG = "DeviceListActivity";
	/**
	 * A MAC address in colon form, such as "00:11:22:AA:BB:CC", is 17 characters.
	 */
	private static final int MAC_LENGTH = 17;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private TextView txtTitle;
	private Button btnScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so that leaving by Back, or any way other than a valid tap, reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		txtTitle = (TextView) findViewById(R.id.title);
		btnScan = (Button) findViewById(R.id.button_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The button stays hidden while scanning; the DISCOVERY_FINISHED branch of
				// mReceiver shows it again.
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before any scan can start; it stays registered for the activity's whole life,
		// until onDestroy.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// device.getName() may be null, and the row then starts with "null"; the address
				// at its end is unaffected.
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery runs in the system adapter, not in this activity, so it would go on after the
		// screen closes unless it is cancelled here.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		AndroidLog.appendLog(TAG, "doDiscovery()");
		txtTitle.setText(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// Each scan starts with an empty list, which also removes a "none found" row left by the
		// previous scan.
		mNewDevicesArrayAdapter.clear();
		// A scan still running is cancelled first, so that startDiscovery begins a fresh one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = (String) parent.getItemAtPosition(position);
			// The "none paired" / "none found" rows hold no address.
			if (info.length() < MAC_LENGTH
					|| !BluetoothAdapter.checkBluetoothAddress(info.substring(info.length() - MAC_LENGTH))) {
				return;
			}
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			// Example: the row "OBD\n00:11:22:AA:BB:CC" has 21 characters, so substring(4) yields
			// exactly the address.
			intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, info.substring(info.length() - MAC_LENGTH));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are listed already.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String row = device.getName() + "\n" + device.getAddress();
					// getPosition compares the row text, so a device reported several times in one
					// scan is listed only once.
					if (mNewDevicesArrayAdapter.getPosition(row) < 0) {
						mNewDevicesArrayAdapter.add(row);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				txtTitle.setText(R.string.select_device);
				btnScan.setVisibility(View.VISIBLE);
				// The placeholder is added only when the scan found nothing; the next scan's clear
				// removes it.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
