/*
 * Plays Bluetooth games through SchieberActivity, with Robolectric's Bluetooth shadows standing in
 * for the radio. The test acts as the other device: send writes frames into the shadow socket's
 * input feeder, and received reads back the frames the game wrote to its output sink, using the
 * same 4-byte length prefix as BluetoothService. The tests cover a host accepting a client, a
 * client picking a host, the device list's result, and the settings menu's reaction when the user
 * refuses to turn Bluetooth on.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Bluetooth games, with Robolectric's Bluetooth shadows standing in for the radio and the other device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {
	/**
	 * The address of the shadow remote device in every test.
	 */
	private static final String PEER = "00:11:22:33:44:55";
	private BluetoothAdapter mAdapter;

	/**
	 * Each test starts with the radio on and the local player named "Beat"; the client test
	 * expects that name in its role message.
	 */
	@Before
	public void radioOn() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(mAdapter).setEnabled(true);
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("player1", "Beat").commit();
	}

	/**
	 * The host test passes mode 1 and seat -1, and the client test passes mode 2 and seat 1;
	 * MPType 1 selects the Bluetooth game.
	 */
	private static Intent bluetooth(int pMode, int pSeat) {
		return SchieberActivityTest.game(0, 0).putExtra("MPType", 1).putExtra("MPMode", pMode).putExtra("ClientPlayer", pSeat);
	}

	/** The other device's side of the link: one length-prefixed frame a message. */
	private static void send(BluetoothSocket pSocket, String pMessage) throws IOException {
		// Bytes written to the feeder come out of the socket's input stream, where the game's
		// ConnectedThread reads them as one frame.
		DataOutputStream out = new DataOutputStream(shadowOf(pSocket).getInputStreamFeeder());
		out.writeInt(pMessage.getBytes().length);
		out.write(pMessage.getBytes());
		out.flush();
	}

	private static ArrayList<String> received(BluetoothSocket pSocket) throws IOException {
		DataInputStream in = new DataInputStream(shadowOf(pSocket).getOutputStreamSink());
		ArrayList<String> messages = new ArrayList<String>();
		// Reads only the frames already written to the sink and stops as soon as none is pending,
		// so it is called after the game has been given time to send.
		while (in.available() > 0) {
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			messages.add(new String(frame));
		}
		return messages;
	}

	@Test
	public void hostAcceptsTheClientTakesItsRoleAndSendsItTheDeal() throws Exception {
		Player0 host = new Player0(Robolectric.buildActivity(SchieberActivity.class, bluetooth(1, -1)).setup().get());
		BluetoothService service = (BluetoothService) Touches.field(host.mActivity, "mBluetoothService");
		Object accept = Touches.field(service, "mSecureAcceptThread");
		// The secure accept thread's server socket; deviceConnected makes its blocked accept()
		// return a link to PEER, as if the client had dialled in.
		BluetoothServerSocket server = (BluetoothServerSocket) Touches.field(accept, "mServerSocket", accept.getClass());
		BluetoothSocket link = shadowOf(server).deviceConnected(mAdapter.getRemoteDevice(PEER));
		Touches.await(() -> host.mPartie.mGameStatus == Partie.STATUS_START_GAME);
		// 3 is BluetoothService.STATE_CONNECTED.
		assertEquals(3, service.getState());

		// The client's role message carrying its name; the host is expected to show "Anna" as
		// player 1.
		send(link, "51,1,Anna,0");
		Animation view = (Animation) Touches.field(host.mActivity, "mAnimation");
		Touches.await(() -> "Anna".equals(view.getPlayerNames()[1]));

		host.touchScreen();
		Touches.await(() -> host.mPartie.getSpieleCount() == 1);
		Touches.tick();
		String deal = null;
		for (String message : received(link)) {
			String[] s = message.split(",");
			// A deal message is "0", nine cards, the seat and then "1", so field 0 is "0" and
			// field 10 is the seat; this picks the deal for seat 1, and its fields 1 to 9 must be
			// that player's cards.
			if (s[0].equals("0") && s[10].equals("1")) {
				deal = message;
			}
		}
		assertEquals(host.mPartie.getPlayers().get(1).getCardStock(), new ArrayList<String>(Arrays.asList(deal.split(",")).subList(1, 10)));
	}

	@Test
	public void clientPicksTheHostSendsItsRoleAndGetsItsHand() throws Exception {
		Player0 client = new Player0(Robolectric.buildActivity(SchieberActivity.class, bluetooth(2, 1)).setup().get());
		// A client first starts DeviceListActivity for a result; returning PEER makes it connect
		// to that device.
		Intent pick = shadowOf(client.mActivity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(client.mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER));

		BluetoothService service = (BluetoothService) Touches.field(client.mActivity, "mBluetoothService");
		Touches.await(() -> service.getState() == 3);
		Object connected = Touches.field(service, "mConnectedThread");
		BluetoothSocket link = (BluetoothSocket) Touches.field(connected, "mSocket", connected.getClass());
		Touches.tick();
		// Once connected, the client sends its role message with the name stored in the setup,
		// "Beat".
		assertEquals(Collections.singletonList("51,1,Beat,0"), received(link));

		String[][] hands = { { "a06", "a07", "a08", "a09", "a10", "a20", "a30", "a40", "a50" },
				{ "b06", "b07", "b08", "b09", "b10", "b20", "b30", "b40", "b50" },
				{ "c06", "c07", "c08", "c09", "c10", "c20", "c30", "c40", "c50" },
				{ "d06", "d07", "d08", "d09", "d10", "d20", "d30", "d40", "d50" } };
		// as the host sends them once connected: names, target, game type, factors; then the deal
		send(link, "2,Anna,Beat,Comp3,Comp4");
		// Sent in the order the host uses, so the client has names, target, game type and factors
		// before any deal arrives.
		send(link, "10,1000");
		send(link, "12,0");
		send(link, "11,1,1,1,1,0,0,0,0");
		for (int i = 0; i < 4; i++) {
			// Each deal message holds nine cards, the seat and "1"; the client at seat 1 should
			// keep hands[1] and ignore the rest.
			send(link, "0," + String.join(",", hands[i]) + "," + i + ",1");
		}
		Touches.await(() -> client.hand().size() == 9);
		assertEquals(Arrays.asList(hands[1]), client.hand());
	}

	@Test
	public void deviceListReturnsTheChosenDevicesAddress() {
		BluetoothDevice peer = mAdapter.getRemoteDevice(PEER);
		// With PEER as the only paired device it is row 0 of the list, so the click below picks
		// it.
		shadowOf(mAdapter).setBondedDevices(Collections.singleton(peer));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView devices = list.findViewById(R.id.devices);
		shadowOf(devices).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(PEER, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void bluetoothLeftOffIsSaidAndTheGameStaysSingle() {
		// Radio off: choosing the first multiplayer type has to ask the system to turn Bluetooth
		// on.
		shadowOf(mAdapter).setEnabled(false);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		SettingsActivity menu = Robolectric.buildActivity(SettingsActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
		// The license check is answered as licensed and the license button is moved off screen
		// before the multiplayer icon is tapped.
		Touches.run(2000);
		((com.google.android.vending.licensing.LicenseCheckerCallback) Touches.field(menu, "mLicenseCheckerCallback"))
				.allow(com.google.android.vending.licensing.Policy.LICENSED);
		((org.andengine.entity.Entity) Touches.field(menu, "mLicenseButton")).setPosition(-1100, 200);
		Touches.run(100);
		assertTrue(Touches.tapEntity(menu, (org.andengine.entity.Entity) Touches.field(menu, "mMultiplayerIcon")));
		Touches.run(100);
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(type).clickOnItem(0);
		Intent enable = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Refusing the enable request should show the leaving toast and set the menu's multiplayer
		// type back to 0.
		shadowOf(menu).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals(menu.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Touches.field(menu, "mMultiplayerType"));
	}
}
