package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Schieber and Coiffeur against the computer, played through the activity with touches. */
@RunWith(RobolectricTestRunner.class)
public class SchieberActivityTest {

	static Intent game(int gameTyp, int points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchieberActivity.class);
		intent.putExtra("GameTyp", gameTyp);
		intent.putExtra("CardTyp", 0);
		intent.putExtra("OpenGamePlayer", 0);
		intent.putExtra("Points", points);
		intent.putExtra("Weis", 0);
		intent.putExtra("MPType", 0);
		intent.putExtra("MPMode", 0);
		return intent;
	}

	@Before
	public void tapCardsWithoutAnimation() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("cardPlayType", "1").putBoolean("cardAnimation", false).commit();
	}

	private static boolean shows(Player0 pPlayer, String pText) {
		for (Text text : Touches.find(pPlayer.mActivity.getEngine().getScene(), Text.class)) {
			if (Touches.onScreen(text) && text.getText().toString().contains(pText)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wholeSchieberGameEndsWithTheWinnerPanelAndTheNewGameQuestion() {
		Player0 player = new Player0(Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup().get());
		player.playUntil(7, 5000);
		Counter counter = (Counter) Touches.field(player.mActivity, "mCounter");
		int winner = counter.getWinnerTeam();
		assertTrue(counter.getTeamPartieTotalPoints(winner) >= 1000);
		assertTrue(shows(player, "hat gewonnen"));

		assertTrue(player.answer(R.string.okButton));
		player.playUntil(25, 20);
		assertTrue(shows(player, player.mActivity.getString(R.string.new_game_dialog_message)));
	}
}
