/*
 * Fills a list with the paired devices when it is created, and during a scan adds each device the
 * system reports through ACTION_FOUND broadcasts. mAddresses runs parallel to the adapter's rows,
 * so a tapped position maps straight to its address. Leaving without a tap returns
 * RESULT_CANCELED.
 */
package ch.weltarel.swissjass;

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

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices, and those a scan finds, and returns the address of the one
 * the player picks in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevices;
	/**
	 * addDevice is the only place that appends to this list and to mDevices, and it always appends
	 * to both, so index i here is row i of the list view.
	 */
	private final ArrayList<String> mAddresses = new ArrayList<String>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A scan can report the same device several times, or report one that is already
			// listed as paired; the address check keeps one row per device.
			if (device != null && !mAddresses.contains(device.getAddress())) {
				addDevice(device);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first so that Back, or any other exit without a pick, returns RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED);

		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.devices);
		list.setAdapter(mDevices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller connects next, and a scan that is still running would slow that
				// connection.
				mBtAdapter.cancelDiscovery();
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}

		// Registered here and unregistered in onDestroy, so broadcasts can arrive only while the
		// activity exists.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		((Button) findViewById(R.id.scan)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only starts the scan; the devices it finds come in through mReceiver.
				mBtAdapter.startDiscovery();
			}
		});
	}

	private void addDevice(BluetoothDevice pDevice) {
		mAddresses.add(pDevice.getAddress());
		mDevices.add(pDevice.getName() + "\n" + pDevice.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A scan keeps running after the activity is gone unless it is cancelled here.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}
}
