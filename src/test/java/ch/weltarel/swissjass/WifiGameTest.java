/*
 * Runs a host game activity and client activities side by side in one Robolectric process,
 * connected over the loopback network, and waits for each step with Touches.await, which
 * alternates looper time with real sleeps for the network threads. host and client add the
 * multiplayer extras to game intents from the single-player tests, and connect answers the
 * client's address dialog. Each activity started through start is kept in mActivities so
 * closeConnections destroys them all after every test.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** WiFi games between a host and clients in this process, over loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiGameTest {
	private final ArrayList<ActivityController<?>> mActivities = new ArrayList<ActivityController<?>>();

	@Before
	public void loopbackNetwork() {
		// the WiFi network of this machine is its loopback network
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		// setDhcpInfo makes this WifiManager report these values to the activities that ask for
		// them.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cardPlayType", "1").commit();
	}

	@After
	public void closeConnections() {
		for (ActivityController<?> activity : mActivities) {
			activity.pause().stop().destroy();
		}
		Touches.run(100);
	}

	private <T extends SimpleBaseGameActivity> Player0 start(Class<T> pClass, Intent pIntent) {
		ActivityController<T> controller = Robolectric.buildActivity(pClass, pIntent).setup();
		mActivities.add(controller);
		return new Player0(controller.get());
	}

	static Intent host(Intent pGame) {
		// The menu sends the same MPType and MPMode for a WiFi host; the refusal test raises
		// RemotePlayerCounter to 2, its later putExtra replacing this value.
		return pGame.putExtra("MPType", 2).putExtra("MPMode", 1).putExtra("RemotePlayerCounter", 1);
	}

	static Intent client(Intent pGame, int pSeat) {
		return pGame.putExtra("MPType", 2).putExtra("MPMode", 2).putExtra("ClientPlayer", pSeat);
	}

	/** The client finds the host, is shown its address to confirm, enters this machine's and connects. */
	static void connect(Player0 pClient) throws InterruptedException {
		Touches.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Touches.field(pClient.mActivity, "ipEditText")).setText("127.0.0.1");
		// The address field, reached by reflection, is filled before the positive button is
		// clicked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Touches.run(100);
	}

	@Test
	public void schieberClientJoinsGetsTheDealAndPlaysItsCardOnTheHost() throws InterruptedException {
		Player0 host = start(SchieberActivity.class, host(SchieberActivityTest.game(0, 0)));
		// The name is stored after the host started and before the client did; both read the
		// preferences of the one process, and the host must show the client's name at seat 2.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("player1", "Beat").commit();
		Player0 client = start(SchieberActivity.class, client(SchieberActivityTest.game(0, 0), 2));
		connect(client);

		Touches.await(() -> host.mPartie.mGameStatus == Partie.STATUS_START_GAME);
		Animation hostView = (Animation) Touches.field(host.mActivity, "mAnimation");
		assertEquals("Beat", hostView.getPlayerNames()[2]);

		host.touchScreen();
		// The deal has reached the client when its hand holds 9 cards, which must match seat 2 on
		// the host.
		Touches.await(() -> client.hand().size() == 9);
		assertEquals(host.mPartie.getPlayers().get(2).getCardStock(), client.hand());

		// the host plays on until the client is asked for a card, which the client plays
		for (int i = 0; i < 200 && client.mPartie.mGameStatus != Partie.STATUS_HUMAN; i++) {
			// The host is moved only in states that wait for a move; any other state gets a tick
			// so messages can pass. The client also chooses trump when asked, and the loop gives
			// up after 200 rounds.
			if (host.mPartie.mGameStatus == Partie.STATUS_HUMAN || host.mPartie.mGameStatus == Partie.STATUS_WAITING_FOR_TRUMPF || host.mPartie.mGameStatus == Partie.STATUS_STICH_END) {
				host.move();
			} else {
				Touches.tick();
			}
			if (client.mPartie.mGameStatus == Partie.STATUS_WAITING_FOR_TRUMPF) {
				client.move();
			}
		}
		assertEquals(Partie.STATUS_HUMAN, client.mPartie.mGameStatus);
		ArrayList<String> before = new ArrayList<String>(client.hand());
		client.move();
		Touches.await(() -> client.hand().size() < before.size());
		// The played card is the one that left the client's hand, found by comparing with the
		// copy; the host must then drop it from seat 2 and show it in its last trick.
		String played = before.stream().filter(c -> !client.hand().contains(c)).findFirst().get();
		Touches.await(() -> !host.mPartie.getPlayers().get(2).getCardStock().contains(played));
		Touches.await(() -> host.mPartie.getLastStich().getCards().stream().anyMatch(c -> c.getCard().equals(played)));
	}

	@Test
	public void aSecondClientAskingForATakenSeatIsRefused() throws InterruptedException {
		Player0 host = start(SchieberActivity.class, host(SchieberActivityTest.game(0, 0)).putExtra("RemotePlayerCounter", 2));
		Player0 first = start(SchieberActivity.class, client(SchieberActivityTest.game(0, 0), 2));
		connect(first);
		// Both clients ask for seat 2; the host must keep its count of 1, and the second client
		// must finish.
		Touches.await(() -> host.mPartie.mRemotePlayerCounter == 1);
		Player0 second = start(SchieberActivity.class, client(SchieberActivityTest.game(0, 0), 2));
		connect(second);
		Touches.await(() -> second.mActivity.isFinishing());
		assertEquals(1, host.mPartie.mRemotePlayerCounter);
	}

	@Test
	public void differenzlerClientsAnsageReachesTheHost() throws InterruptedException {
		Player0 host = start(DifferenzlerActivity.class, host(DifferenzlerActivityTest.game(8)));
		Player0 client = start(DifferenzlerActivity.class, client(DifferenzlerActivityTest.game(8), 1));
		connect(client);
		Touches.await(() -> host.mPartie.mGameStatus == Partie.STATUS_START_GAME);

		host.touchScreen();
		Touches.await(() -> client.hand().size() == 9);
		assertEquals(host.mPartie.getPlayers().get(1).getCardStock(), client.hand());
		// The host is moved only in its own STATUS_ANSAGE, until the client reaches that state.
		for (int i = 0; i < 200 && client.mPartie.mGameStatus != Partie.STATUS_ANSAGE; i++) {
			if (host.mPartie.mGameStatus == Partie.STATUS_ANSAGE) {
				host.move();
			} else {
				Touches.tick();
			}
		}
		ArrayList<ButtonSprite> arrows = new ArrayList<ButtonSprite>();
		for (ButtonSprite arrow : Touches.find(client.mActivity.getEngine().getScene(), ButtonSprite.class)) {
			if (Touches.onScreen(arrow)) {
				arrows.add(arrow);
			}
		}
		// +100, +10, +1 in the upper row
		arrows.sort(java.util.Comparator.comparing((ButtonSprite b) -> b.getY()).thenComparing(b -> b.getX()));
		// Sorting by local y and then x puts the upper row first, so index 1 is the +10 arrow.
		ButtonSprite plusTen = arrows.get(1);
		assertTrue(Touches.tapEntity(client.mActivity, plusTen));
		assertTrue(client.answer(R.string.okButton));
		CounterDifferenzler hostCounter = (CounterDifferenzler) Touches.field(host.mActivity, "mCounter");
		// The client's +10 must reach the host's counter as seat 1's Ansage of 10.
		Touches.await(() -> hostCounter.getSpielAnsagePoints(1) == 10);
	}
}
