/*
 * Feeds hand-built data maps to the messaging service's onMessageReceived and checks what the
 * notification manager holds afterwards and what each notification would open. receive builds the
 * message and returns every notification the manager has at that moment, so a later call in the
 * same test also returns what an earlier call posted. opened reads the intent a notification's
 * content intent was made from. Preferences are written with commit so they are stored before the
 * service reads them.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** Push messages turned into notifications. */
@RunWith(RobolectricTestRunner.class)
public class SJFirebaseMessagingServiceTest {

	/**
	 * pData alternates keys and values, e.g. ("message", "Hallo") gives a one-entry map; an odd
	 * count throws ArrayIndexOutOfBoundsException on the last key. A new service is set up for
	 * each call.
	 */
	private static List<Notification> receive(String... pData) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < pData.length; i += 2) {
			data.put(pData[i], pData[i + 1]);
		}
		Robolectric.setupService(SJFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/**
	 * The last saved intent is the one shown on top when the pending intent holds a stack of
	 * activities, and the only one otherwise.
	 */
	private static Intent opened(Notification pNotification) {
		Intent[] intents = shadowOf(pNotification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void anInvitationOpensTheMenuOnlineUnlessInvitationsAreOff() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showInviteNotification", false).commit();
		assertTrue(receive("message", "Anna lädt dich ein", "url", "", "game_type", "6").isEmpty());

		// a new install takes invitations, as the settings screen shows
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		List<Notification> notifications = receive("message", "Anna lädt dich ein", "url", "", "game_type", "6");
		assertEquals(1, notifications.size());
		assertEquals("Anna lädt dich ein", shadowOf(notifications.get(0)).getContentText().toString());
		Intent menu = opened(notifications.get(0));
		assertEquals(SettingsActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(6, menu.getIntExtra("GameType", -1));
		assertTrue(menu.getBooleanExtra("GCMNotification", false));
	}

	@Test
	public void aMessageWithAnAddressForThisAppOpensIt() {
		// A non-empty url with a package_name other than this app's must post nothing, so the next
		// call's single notification is the only one the manager holds.
		assertTrue(receive("message", "Fremd", "url", "https://www.jassgame.example/news", "package_name", "other.app").isEmpty());
		List<Notification> notifications = receive("message", "Neu", "url", "https://www.jassgame.example/news", "package_name", "ch.weltarel.swissjass");
		assertEquals(1, notifications.size());
		Intent view = opened(notifications.get(0));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.jassgame.example/news", view.getDataString());

	}

	@Test
	public void aMessageWithoutAddressPostsNothing() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showInviteNotification", true).commit();
		assertTrue(receive("message", "Hallo").isEmpty());
	}
}
