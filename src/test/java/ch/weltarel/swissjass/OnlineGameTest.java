/*
 * Runs several simulated devices against an in-memory SmartFox server in one JVM and checks the
 * online flow: connection check, version dialog, retry, creating and joining password-protected
 * rooms, chat, and the menu's counts of open rooms. The static block answers https requests from
 * sRemoteProperties, which a test sets or edits before a device starts. newServer clears the
 * server and client singletons, so no room or login carries over between tests. Each device gets
 * its own client through device, and gameExtension sets a new room's game variables before another
 * device joins.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.andengine.entity.text.Text;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Online games on the in-memory game server. The online check's answer comes from this test
 * alone, and the test takes the part of the server's game extension, which is not rebuilt: it
 * turns a room's game properties into room and user variables.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	/** What the web server answers for the remote properties; null: no connection. */
	static volatile String sRemoteProperties;

	static {
		// A URL stream handler factory may be set only once per JVM, hence the static block;
		// returning null for other protocols keeps their default handlers. A null field or any
		// path other than remote_properties fails as a lost connection.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				if (sRemoteProperties == null || !url.getPath().endsWith("remote_properties")) {
					throw new IOException("no connection to " + url);
				}
				return new URLConnection(url) {
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() {
						return new ByteArrayInputStream(sRemoteProperties.getBytes());
					}
				};
			}
		});
	}

	@Before
	public void newServer() throws Exception {
		// Both singletons are static, so Field.set with a null target clears them and the next
		// device builds a fresh server and client.
		for (Field field : new Field[] { InMemoryServer.class.getDeclaredField("sInstance"), SFSController.class.getDeclaredField("mSfsClientInstance") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// A validity date one year ahead in dd-MM-yy form; the other fields are the ones the tests
		// later edit by string replacement.
		String validUntil = new SimpleDateFormat("dd-MM-yy", Locale.GERMANY).format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		sRemoteProperties = validUntil + ";1;;127.0.0.1;0;0";
	}

	@After
	public void noServer() {
		// With null, any later https request fails, so nothing started after a test reaches the
		// server.
		sRemoteProperties = null;
	}

	/** Starts a game activity of another device: its own SmartFox client and player name. */
	private static Player0 device(Class<? extends SimpleBaseGameActivity> pClass, Intent pGame, String pName) throws Exception {
		// Clearing the static client makes this device build its own instead of reusing the
		// previous device's, which is how two devices share one JVM.
		Field client = SFSController.class.getDeclaredField("mSfsClientInstance");
		client.setAccessible(true);
		client.set(null, null);
		// commit writes synchronously, so the name is stored before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("player1", pName).commit();
		return new Player0(Robolectric.buildActivity(pClass, pGame.putExtra("MPType", 3)).setup().get());
	}

	private static AlertDialog awaitDialog(String pText) throws InterruptedException {
		// Title and message are joined so the text may sit in either; String.valueOf turns a
		// missing title into "null" instead of failing.
		Touches.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& (String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
						+ org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(pText));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Creates a room from the room list, as its admin, with the name as the dialog takes it; the password typed, the box left as given. */
	private static Room createRoom(Player0 pPlayer, String pName, String pPassword, boolean pProtected) throws InterruptedException {
		// The room list dialog's positive button opens the create dialog, which then becomes the
		// latest one.
		awaitDialog(pPlayer.mActivity.getString(R.string.room_dialog_titel)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Touches.run(100);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) create.findViewById(R.id.text_roomname);
		name.setText(pName);
		((CheckBox) create.findViewById(R.id.is_protected)).setChecked(true);
		((EditText) create.findViewById(R.id.room_password)).setText(pPassword);
		((CheckBox) create.findViewById(R.id.is_protected)).setChecked(pProtected);
		// The box is first ticked, the password typed, then the box set to pProtected, so an
		// unticked box leaves a typed password behind, the case the open-room test checks.
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait compares with the text field, not pName, because the field may keep only part
		// of the name: "Hinterzimmer" becomes "Hinterzimm".
		Touches.await(() -> pPlayer.mActivity.getEngine() != null && Touches.field(pPlayer.mActivity, "mRoom") != null
				&& ((Room) Touches.field(pPlayer.mActivity, "mRoom")).getName().equals(name.getText().toString()));
		return (Room) Touches.field(pPlayer.mActivity, "mRoom");
	}

	/** The game extension's part: the admin's game properties become room variables, its seat a user variable. */
	private static void gameExtension(Room pRoom) {
		// Only GAME_PROP requests for this very room count; a later matching request overwrites
		// the variables of an earlier one.
		for (ExtensionRequest request : InMemoryServer.get().getExtensionRequests()) {
			if (request.getCommand().equals("GAME_PROP") && request.getRoom() == pRoom) {
				ISFSObject params = request.getParams();
				pRoom.setVariable(new RoomVariable("game_type", params.getInt("game_type")));
				pRoom.setVariable(new RoomVariable("weis_settings", params.getInt("weis_settings")));
				pRoom.setVariable(new RoomVariable("end_points", params.getInt("end_points")));
				pRoom.setVariable(new RoomVariable("color_factors", params.getUtfString("color_factors")));
			}
		}
		// The room's first listed user gets seat 0 as a user variable.
		pRoom.getUserList().get(0).setVariable(new UserVariable("player_number", 0));
	}

	/** A room that another player opens in the group, with the game variables of the game type if one is given. */
	private static Room openRoom(String pName, String pGroup, Integer pGameType) {
		// A separate client with its own login, so the room belongs to another player and the
		// tested devices see it only in lists.
		SmartFox other = new SmartFox(false);
		other.connect("127.0.0.1", 9933);
		other.send(new sfs2x.client.requests.LoginRequest("Carla " + pName, "", "SwissJass"));
		sfs2x.client.requests.RoomSettings settings = new sfs2x.client.requests.RoomSettings(pName);
		settings.setGroupId(pGroup);
		settings.setMaxUsers(4);
		settings.setGame(true);
		other.send(new sfs2x.client.requests.CreateRoomRequest(settings, true, null));
		Touches.run(100);
		// The new room is taken as the last one in the server's list.
		Room table = InMemoryServer.get().getRooms().get(InMemoryServer.get().getRooms().size() - 1);
		if (pGameType != null) {
			table.setVariable(new RoomVariable("game_type", pGameType));
			table.setVariable(new RoomVariable("weis_settings", 0));
			table.setVariable(new RoomVariable("end_points", 8));
		}
		return table;
	}

	/** Joins the listed room with the password dialog. */
	private static void join(Player0 pPlayer, String pRoom, String pPassword) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// If the latest dialog is still the password dialog, as after a wrong password, the room
		// is not picked again.
		if (!dialog.isShowing() || dialog.findViewById(R.id.password) == null) {
			dialog = awaitDialog(pPlayer.mActivity.getString(R.string.room_dialog_titel));
			CharSequence[] rooms = org.robolectric.Shadows.shadowOf(dialog).getItems();
			int index = -1;
			for (int i = 0; i < rooms.length; i++) {
				if (rooms[i].toString().contains(pRoom)) {
					index = i;
					// Each entry matching the name must carry the protected prefix; index stays -1
					// if none matches.
					assertTrue(rooms[i].toString().startsWith(pPlayer.mActivity.getString(R.string.protected_room)));
				}
			}
			org.robolectric.Shadows.shadowOf(dialog).clickOnItem(index);
			Touches.run(100);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		((EditText) dialog.findViewById(R.id.password)).setText(pPassword);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Touches.run(300);
	}

	@Test
	public void withoutTheServerTheOnlineGameSaysNoConnectionAndCloses() throws Exception {
		// With null, every https request fails, and the device reports no data connection and
		// finishes.
		sRemoteProperties = null;
		Player0 player = device(SchieberActivity.class, SchieberActivityTest.game(0, 0), "Anna");
		assertEquals(player.mActivity.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(player.mActivity.isFinishing());
	}

	@Test
	public void aNewerVersionNeededAsksForTheUpdateWhileTheGameWaits() throws Exception {
		// With ";99;0" in place of ";0;0" the device asks for the newest version.
		sRemoteProperties = sRemoteProperties.replace(";0;0", ";99;0");
		Player0 player = device(SchieberActivity.class, SchieberActivityTest.game(0, 0), "Anna");
		awaitDialog(player.mActivity.getString(R.string.need_newest_version));
		// the game's heartbeat comes due while the dialog waits
		Touches.run(20000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void tryAgainAfterAFailedConnectionConnects() throws Exception {
		// The properties now name a host that does not answer, so the first connection fails with
		// the error dialog.
		sRemoteProperties = sRemoteProperties.replace("127.0.0.1", "192.0.2.1");
		Player0 player = device(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8), "Anna");
		awaitDialog(player.mActivity.getString(R.string.connection_error_dialog_connection_error)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the server answers again
		Consts.SFS_IP = "127.0.0.1";
		awaitDialog(player.mActivity.getString(R.string.room_dialog_titel));
	}

	@Test
	public void aPasswordTypedAndThenUntickedMakesAnOpenRoom() throws Exception {
		// Each call starts a new device; a typed password without the tick gives an unprotected
		// room.
		assertFalse(createRoom(device(SchieberActivity.class, SchieberActivityTest.game(0, 0), "Anna"), "Stube", "geheim", false).isPasswordProtected());
		assertFalse(createRoom(device(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8), "Beat"), "Ecke", "x", false).isPasswordProtected());
	}

	@Test
	public void schieberPlayersMeetInAProtectedRoomAndChat() throws Exception {
		Player0 anna = device(SchieberActivity.class, SchieberActivityTest.game(0, 0), "Anna");
		// the dialog takes as much of the name as the game's room label shows
		Room room = createRoom(anna, "Hinterzimmer", "geheim", true);
		// The name is cut to ten characters, and the room list and the label show that cut name.
		assertEquals("Hinterzimm", room.getName());
		assertTrue(room.isPasswordProtected());
		gameExtension(room);

		Player0 beat = device(SchieberActivity.class, SchieberActivityTest.game(0, 0), "Beat");
		// A wrong password leaves the creator alone in the room; join then finds the password
		// dialog still open and types again.
		join(beat, "Hinterzimm", "falsch");
		assertEquals(1, room.getUserCount());
		join(beat, "Hinterzimm", "geheim");
		Touches.await(() -> room.getUserCount() == 2);
		assertEquals("Hinterzimm", ((Room) Touches.field(beat.mActivity, "mRoom")).getName());
		Animation beatsView = (Animation) Touches.field(beat.mActivity, "mAnimation");
		for (Player0 player : new Player0[] { anna, beat }) {
			Text label = (Text) Touches.field(Touches.field(player.mActivity, "mAnimation"), "mRoomName");
			assertEquals("Raum: Hinterzimm", label.getText().toString());
		}
		// The joining device maps absolute seats to its own view; the creator holds absolute seat
		// 0 from gameExtension.
		assertEquals("Anna", beatsView.getPlayerNames()[beatsView.getRelativePlayer(0)]);

		((EditText) Touches.field(beat.mActivity, "mChatText")).setText("Hallo, wie gehts?");
		((Button) Touches.field(beat.mActivity, "mSendButton")).performClick();
		Touches.run(300);
		// A chat message comes up as a toast of sender, colon, line break, message.
		assertEquals("Beat:\nHallo, wie gehts?", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void differenzlerPlayerJoinsFromTheRoomList() throws Exception {
		Player0 anna = device(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8), "Anna");
		Room room = createRoom(anna, "Ecke", "x", true);
		gameExtension(room);
		// The room lands in the Differenzler group, the group this game's room list reads.
		assertEquals("Differenzler", room.getGroupId());

		// A second room without game variables in the same group; join picks the wanted room by
		// name among the entries.
		openRoom("Neu", "Differenzler", null);

		Player0 beat = device(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8), "Beat");
		join(beat, "Ecke", "x");
		Touches.await(() -> room.getUserCount() == 2);
	}

	@Test
	public void theMenuShowsTheOpenRoomsOfEachGameAlsoAfterComingBack() throws Exception {
		// One room with game variables in each group, plus a Coiffeur room without any.
		openRoom("Tisch", "SwissJass", 0);
		openRoom("Ecke", "Coiffeur", 5);
		openRoom("Stube", "Differenzler", 6);
		// a room whose game variables the server's game extension has not set yet
		openRoom("Neu", "Coiffeur", null);

		// The startup activity's next started intent is the one the menu is built from.
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		org.robolectric.android.controller.ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
				org.robolectric.Shadows.shadowOf(startup).getNextStartedActivity()).setup();
		SettingsActivity menu = controller.get();
		Touches.run(2000);
		MenuButtonSprite licence = (MenuButtonSprite) Touches.field(menu, "mLicenseButton");
		MenuButtonSprite differenzler = (MenuButtonSprite) Touches.field(menu, "mDifferenzlerButton");
		MenuButtonSprite schieber = (MenuButtonSprite) Touches.field(menu, "mSchieberButton");
		// Home and back without a licence: only the licence button, and nothing asks the server
		controller.pause().stop().restart().start().resume();
		Touches.run(2000);
		assertTrue(Touches.onScreen(licence));
		assertTrue(!Touches.onScreen(schieber) && ((Text) differenzler.getChildByIndex(2)).getText().length() == 0);

		// a first try whose connection fails leaves nothing on the shared client that answers later
		sRemoteProperties = sRemoteProperties.replace("127.0.0.1", "192.0.2.1");
		((com.google.android.vending.licensing.LicenseCheckerCallback) Touches.field(menu, "mLicenseCheckerCallback"))
				.allow(com.google.android.vending.licensing.Policy.LICENSED);
		// The licence is granted while the properties name a host that does not answer, so this
		// first connection fails; the host is then set back and the menu restarted.
		Touches.run(2000);
		sRemoteProperties = sRemoteProperties.replace("192.0.2.1", "127.0.0.1");
		controller.pause().stop().restart().start().resume();
		MenuButtonSprite coiffeur = (MenuButtonSprite) Touches.field(menu, "mCoiffeurButton");
		for (int restart = 0; restart < 2; restart++) {
			// Both Coiffeur rooms sit in that group but only the one with game variables is
			// counted, so every button reads one open room; the loop checks this across two more
			// restarts.
			Touches.await(() -> ((Text) coiffeur.getChildByIndex(2)).getText().length() > 0);
			for (MenuButtonSprite button : new MenuButtonSprite[] { schieber, coiffeur, differenzler }) {
				assertTrue(Touches.onScreen(button));
				assertEquals("1 offener Raum", ((Text) button.getChildByIndex(2)).getText().toString());
			}
			controller.pause().stop().restart().start().resume();
			Touches.run(2000);
		}
	}
}
