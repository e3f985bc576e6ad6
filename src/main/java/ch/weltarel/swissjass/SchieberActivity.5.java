package ch.weltarel.swissjass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

@SuppressWarnings("deprecation")
public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener,
		ClientMessageFlags, ServerMessageFlags, IEventListener {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private Context mCtx;
	private SmartFox mSfsClient;
	private Spiel mSpiel;
	private Partie mPartie;
	private Stich mStich;
	private ArrayList<Player> mPlayers;
	private Counter mCounter;
	private Animation mAnimation;
	private Button mHideButton;
	private ProgressThread mProgressThread;
	
	// Name of the connected device
	private String mConnectedDeviceName = null;
	
	/**
	 * Cleared while a Weis dialog, the Spiel panel, the end panel or the trump panel is shown, and
	 * set again once that dialog or panel is closed.
	 */
	private boolean mIsLeavePossible = true;
	private AutoPlayTimer mAutoPlayTimer;
	/**
	 * Player roles already taken by connected remote players; one entry is added for each accepted
	 * join.
	 */
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The dialog is removed so it is built again on the next show; id 5 starts a new
		// ProgressThread every time it is prepared.
		removeDialog(id);
		switch (id) {
			case 5:
				mProgressThread = new ProgressThread();						
				mProgressThread.start();
				break;

			default:
				break;
		}
	}
	
	private void setEndOfGame(int winnerTeam) {
		showCounter();
		this.removeAd();
		hideChat();
		mAnimation.showEndPanel(mCounter, winnerTeam, mPartie.mMultiplayerMode, mPartie.mMultiplayerType);
		// Status 7 marks the end of the game; the result is sent to the other devices only in
		// multiplayer mode 1.
		mPartie.mGameStatus = 7;
		if (mPartie.mMultiplayerMode == 1) {
			// Thirteen fields: stich points, weis points and stiche for indices 0 to 3, then the
			// winner team. Case 18 of decodeMessage reads them back as s[1] to s[13] in this
			// order, so both sides must change together.
			String data = mCounter.getPartieStichPoints(0) + "," 
					+ mCounter.getPartieWeisPoints(0) + "," 
					+ mCounter.getPartieStiche(0) + ","
					+ mCounter.getPartieStichPoints(1) + "," 
					+ mCounter.getPartieWeisPoints(1) + "," 
					+ mCounter.getPartieStiche(1) + ","
					+ mCounter.getPartieStichPoints(2) + "," 
					+ mCounter.getPartieWeisPoints(2) + ","
					+ mCounter.getPartieStiche(2) + ","
					+ mCounter.getPartieStichPoints(3) + "," 
					+ mCounter.getPartieWeisPoints(3) + "," 
					+ mCounter.getPartieStiche(3) + ","
					+ winnerTeam;
			sendMessage(18, data);
		}
		if (mPartie.mMultiplayerMode == 1) {
			if (mPartie.mMultiplayerType == 2)
				Helper.writeOnlineLog("WIFI", mAnimation.getPlayerNames()[0], "", (mPartie.mRemotePlayerCounter+1), mCtx);
			else if (mPartie.mMultiplayerType == 1)
				Helper.writeOnlineLog("BT", mAnimation.getPlayerNames()[0], "", 2, mCtx);
		}
	}
	
	private void setStatusMessage(int arg1) {
		switch (arg1) {
		case 2:
			getString(R.string.title_connecting);
			break;
		case 3:
			getString(R.string.title_connected_to, mConnectedDeviceName);
			break;
		case 0:
		case 1:
			getString(R.string.title_not_connected);
			break;
		case 20:
			getString(R.string.title_wifi_connecting_to_client);
			break;
		case 21:
			getString(R.string.title_wifi_connecting_to_server);
			break;
		case 24:
			getString(R.string.waiting_to_server);
			break;
		case 23:
			getString(R.string.waiting_to_client);
			break;
		default:
			break;
		}
	}

	/**
	 * Decode the received message
	 * @param message
	 */
	private void decodeMessage(String message) {
		final String[] s = message.split(",");
		String msgArrayItem_0 = s[0];
		// a leading "O" in front of the message code is stripped
		if (s[0].length() > 1 && s[0].substring(0, 1).equalsIgnoreCase("O")) {
			msgArrayItem_0 = s[0].substring(1, s[0].length());
			Log.d("Error","**********************");
		}
		// A message with an empty code is ignored without logging.
		if (!msgArrayItem_0.equalsIgnoreCase("")) {
		// A missing field or a non-numeric field aborts the rest of the case and only logs a
		// warning, so changes made earlier in that case stay applied.
		try {
		switch (Integer.valueOf(msgArrayItem_0)) {
			case 0: {
				mAnimation.hideInviteButton();
				// A new Spiel is started only when the hand for player 0 arrives, so the hands for
				// players 1 to 3 go into that same Spiel.
				if (Integer.valueOf(s[10]) == 0)
					mSpiel = mPartie.addSpiel(); 
				final ArrayList<String> cardstock = new ArrayList<String>();
				// The last two fields are the player index s[10] and the next player s[11], so a
				// 12-field message gives cards s[1] to s[9]. Only the first three characters of
				// each card field are kept.
				for (int i=1; i<s.length-2; i++) {
					final String card = s[i].substring(0,3);
					cardstock.add(card);
				}
				int rp = mAnimation.getRelativePlayer(Integer.valueOf(s[10]));
				mPlayers.get(rp).setCardStock(cardstock); 
				if (rp == 0)
					mAnimation.initCardstock(cardstock);
				int nextPlayer = Integer.valueOf(s[11]);
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
				break;
			}
			case 1:
				// The local player's own card comes back from the server as well; it is only
				// acknowledged, never added a second time.
				if (Integer.valueOf(s[2]) != mPartie.mLocalPlayer) {
					mAnimation.addStichCard(s[1]);
					mStich.addCard(new Card(s[1]));
					mAnimation.moveComputerCard(Integer.valueOf(s[2]), s[1]);
					int rp = mAnimation.getRelativePlayer(Integer.valueOf(s[2]));
					mPlayers.get(rp).removeCard(s[1]);
				} else {
					if (mPartie.mMultiplayerType == 3) {
						final SFSObject obj = new SFSObject();
						mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
					} 
				}
				// The next player is shown only while the trick has fewer than four cards; player
				// 3 wraps to 0.
				if (mStich.getCardCount() < 4) {
					int nextPlayer = Integer.valueOf(s[2])+1;
					if (nextPlayer > 3)
						nextPlayer = 0;
					mAnimation.showStatus(nextPlayer);
				}
				break;
			case 2:
				mAnimation.setPlayerName(mAnimation.getPlayerNames()[0], mPartie.mLocalPlayer);
				// With type 3 the local name comes from the server's list, which overrides the
				// local display name set just above.
				if (mPartie.mMultiplayerType == 3)
					mAnimation.setPlayerName(s[mPartie.mLocalPlayer+1], mPartie.mLocalPlayer);
				for (int i=0;  i<mAnimation.getPlayerNames().length; i++) {
					if (i != mPartie.mLocalPlayer)
						mAnimation.setPlayerName(s[i+1], i);
				}
				mAnimation.showStatus(0);
				mAnimation.showPlayerNames();
				mAnimation.showTeamNames();
				
				break;
			case 4:
				mSpiel.setTrumpf(s[1], Integer.valueOf(s[2]));
				mCounter.setTrumpfFactor(Integer.valueOf(s[3]), Integer.valueOf(s[2]));
				
				// coiffeur
				mCounter.setPlayedCoiffeurColor(KI.getTeam(Integer.valueOf(s[2])), mCounter.getTrumpfFactor()-1);
				mAnimation.showTrumpfColor(s[1], Integer.valueOf(s[2]), Integer.valueOf(s[3]), Integer.valueOf(s[4]));
				if (mPartie.mGameTyp == 5){
					// The Coiffeur announcer is an optional seventh field; -1 is passed when it is
					// absent.
					if (s.length > 6) {
						mAnimation.showCoiffeurAnsagePlayer(Integer.valueOf(s[6]));
					} else {
						mAnimation.showCoiffeurAnsagePlayer(-1);
					}
				}
				mAnimation.showStatus(Integer.valueOf(s[5]).intValue());
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				} 
				break;
			case 5:
				mCounter.showCounter();
				break;
			case 6:
				mAnimation.removeStichCards(Integer.valueOf(s[1]));
				mAnimation.showStatus(Integer.valueOf(s[1]).intValue());
				break;
			case 8:
				mCounter.addStichPoints(Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				mAnimation.showStatus(Integer.valueOf(s[1]).intValue());
				break;	
			case 10:
				mCounter.setEndOfGamePoints(Integer.valueOf(s[1]));
				break;
			case 11:
				final int[] colorFactors = new int[8];
				for (int i=0; i<colorFactors.length; i++) {
					colorFactors[i] = Integer.valueOf(s[i+1]);
				}
				mCounter.setColorFactors(colorFactors);
				break;
			case 12:
				mPlayers = mPartie.getPlayers();
				break;
				
			case 13:
				mAnimation.removeStandardDialog();
				final ArrayList<Card> cards = new ArrayList<Card>();
				for (int i=6; i<s.length; i++) {
					final String card = s[i].substring(0,3);
					cards.add(new Card(card));
				}
				final Weis weis = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[3]), Integer.valueOf(s[2]), s[4], Integer.valueOf(s[5]), cards);
				showWeisDialog(weis, Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				mIsLeavePossible = false;
				break;
				
			case 14:
				final ArrayList<Card> wCards = new ArrayList<Card>();
				// Unlike case 13, the last field is the next player, so the cards end one field
				// before it.
				for (int i=6; i<s.length-1; i++) {
					final String card = s[i].substring(0,3);
					wCards.add(new Card(card));
				}
				final Weis weis3 = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[2]), Integer.valueOf(s[3]), s[4], Integer.valueOf(s[5]), wCards);
				mPartie.mGameStatus = 11;
				mAnimation.removeWeisCards(weis3);
				mAnimation.showStatus(Integer.valueOf(s[s.length-1]).intValue());
				mIsLeavePossible = true;
				break;
				
			case 15:
				mAnimation.removeStandardDialog();
				mCounter.setTeamSpielStichPoints(1, Integer.valueOf(s[1]));
				mCounter.setTeamSpielStichPoints(2, Integer.valueOf(s[2]));
				mCounter.setTeamSpielWeisPoints(1, Integer.valueOf(s[3]));
				mCounter.setTeamSpielWeisPoints(2, Integer.valueOf(s[4]));
				mCounter.setTeamSpielStiche(1, Integer.valueOf(s[5]));
				mCounter.setTeamSpielStiche(2, Integer.valueOf(s[6]));
				mAnimation.showStatus(Integer.valueOf(s[7]).intValue());
				mAnimation.showSpielPanel(mCounter, mSpiel);
				mAnimation.showStatus(0);
				if (mPartie.mMultiplayerMode == 2)
					saveRoundCounter();
				mIsLeavePossible = false;
				hideChat();
				showAd();
				break;	
			case 16:
				mAnimation.removeSpielPanel();
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				mIsLeavePossible = true;
				showChat();
				removeAd();
				break;
			case 17:
				mAnimation.removeEndPanel();
				mIsLeavePossible = true;
				showChat();
				break;
			case 18:
				mAnimation.removeStandardDialog();
				mAnimation.showStatus(0);
				// In Coiffeur only s[1] is read; the per-player totals are not sent for it.
				if (mPartie.mGameTyp == 5) {
					mAnimation.showCoiffeurEndPanel(Integer.valueOf(s[1]), mPartie.mMultiplayerMode);
				} else {
					mCounter.setPartieStichPoints(0, Integer.valueOf(s[1]));
					mCounter.setPartieWeisPoints(0, Integer.valueOf(s[2]));
					mCounter.setPartieStiche(0, Integer.valueOf(s[3]));
					mCounter.setPartieStichPoints(1, Integer.valueOf(s[4]));
					mCounter.setPartieWeisPoints(1, Integer.valueOf(s[5]));
					mCounter.setPartieStiche(1, Integer.valueOf(s[6]));
					mCounter.setPartieStichPoints(2, Integer.valueOf(s[7]));
					mCounter.setPartieWeisPoints(2, Integer.valueOf(s[8]));
					mCounter.setPartieStiche(2, Integer.valueOf(s[9]));
					mCounter.setPartieStichPoints(3, Integer.valueOf(s[10]));
					mCounter.setPartieWeisPoints(3, Integer.valueOf(s[11]));
					mCounter.setPartieStiche(3, Integer.valueOf(s[12]));
					mAnimation.showEndPanel(mCounter, Integer.valueOf(s[13]), 2, mPartie.mMultiplayerType);
				}
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				mIsLeavePossible = false;
				hideChat();
				break;
			case 19:
				if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
					mAnimation.removeStandardDialog();
					mPartie.mGameStatus = 2;
					final int onlyCard = mAnimation.setPossibleCards(mPlayers.get(0).getCardStock(), mSpiel, mStich);
					if (mAnimation.isAutoResume() && onlyCard > -1)
						playHumanCard(onlyCard);
					
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				}
				break;	
			case 20:
				if (Integer.valueOf(s[2]) == mPartie.mLocalPlayer) {
					mSpiel.setSchiebePlayer(Integer.valueOf(s[1]));
					mAnimation.removeStandardDialog();
					mIsLeavePossible = false;
					hideChat();
					if (mPartie.mGameTyp == 5) {
						mCounter.resetCoiffeurColorFactors(KI.getTeam(Integer.valueOf(s[2])), 0);
						mSpiel.setNextPlayer(mPartie.mLocalPlayer);
					}
					// The optional fourth field is the Coiffeur announcer; -1 is passed when it is
					// absent.
					if (s.length > 3) {
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, Integer.valueOf(s[3]));
					}
					else {
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, -1);
					}
					mPartie.mGameStatus = 3;
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				} 
				if (mPartie.mGameTyp != 5) {
					// The arrow is shown only for a valid schiebe player and only on devices other
					// than the one choosing trump.
					if (Integer.valueOf(s[1]) >= 0 && Integer.valueOf(s[2]) != mPartie.mLocalPlayer)
						mAnimation.showSchieberArrow(Integer.valueOf(s[1]));
				} else {
					if (s.length > 3) {
						mAnimation.showCoiffeurAnsagePlayer(Integer.valueOf(s[3]));
					}
				}
				
				mAnimation.showStatus(Integer.valueOf(s[2]).intValue());
				break;
			case 21:
				mSpiel.setNextPlayer(Integer.valueOf(s[1]));
				mStich = mSpiel.addStich();
				break;
				
			case 22:
				mAnimation.undoCard();
				break;
				
			case 23:
				if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
					finish();
				}
				break;
			case 31:
				if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
					finish();
				}
				break;
			case 24:
				if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer)  {
					mAnimation.showStatus(getString(R.string.touch_screen));
					mPartie.mGameStatus = 22;
				}
				break;
			case 32:
				mSpiel.removeCurrentStich();
				mStich = mSpiel.getLastStich();
				mAnimation.undoLastStich(mStich);
				mSpiel.setNextPlayer(mStich.getWinner());
				mAnimation.showTrumpfColor(mStich.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
				break;
			case 25:
			case 33:
				mAnimation.reset();
				// The color factors and end-of-game points are read before the Counter is
				// replaced, because the new Counter starts without them. The color factors are
				// only applied again for type 3.
				final int[] cf = mCounter.getColorFactors();
				final int p = mCounter.getEndOfGamePoints();
				mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
				mCounter.setEndOfGamePoints(p);
				mPartie.reset();
				if (mPartie.mMultiplayerType == 3) {
					mCounter.setColorFactors(cf);
					mAnimation.showStatus(getString(R.string.waiting_for_players));
					mPlayers = mPartie.getPlayers();
					mPartie.mGameStatus = 25;
					mAnimation.showNewGameDialog();
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				} else {
					mAnimation.showStatus(0);
				}
				mIsLeavePossible = true;
				break;
			case 26:
				if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off)))
					toast(s[1]);
				break;
			case 51:
				final int playerRole = Integer.valueOf(s[1]);
				if (checkPlayerRole(playerRole)) {
					mAnimation.setPlayerName(s[2], playerRole);
					mRemotePlayers.add(playerRole);
					mPartie.mRemotePlayerCounter--;
					toast("Connected with player: " + s[2]);
					mAnimation.showPlayerNames();
					mAnimation.showTeamNames();
				} else {
					toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
					sendMessage(23, "" + playerRole);
				}
				// A remote game type of 5 needs a local type of 5, one below 5 needs a local type
				// below 5, and one above 5 is always refused; for example remote 3 against local 6
				// is refused with message 31. This check runs even when the role was already
				// refused.
				if (Integer.valueOf(s[3]) == 5 && mPartie.mGameTyp != 5 ||
						Integer.valueOf(s[3]) < 5 && mPartie.mGameTyp >= 5	||
								Integer.valueOf(s[3]) > 5)
					{
						toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
						sendMessage(31, "" + playerRole);
					}
				break;
			case 52:
				if (mPartie.mMultiplayerMode == 1) {
					// s[2] is used directly as an index into mPlayers, not mapped through
					// getRelativePlayer as in cases 0 and 1.
					final Card card = mPlayers.get(Integer.valueOf(s[2])).getCardByPos(Integer.valueOf(s[1]));
					mStich.addCard(card);
					mAnimation.addStichCard(card.getCard());
					mPartie.mGameStatus = 16;
					mAnimation.moveComputerCard(Integer.valueOf(s[2]), card.getCard());
					mPlayers.get(Integer.valueOf(s[2])).removeCard(Integer.valueOf(s[1]).intValue());
					// The host sends the played card to the others as message 1 with the same card
					// and player index that case 1 reads.
					sendMessage(1, card.getCard() + "," + Integer.valueOf(s[2]));
					if (mStich.getCardCount() < 4) {
						int nextPlayer = Integer.valueOf(s[2])+1;
						if (nextPlayer > 3)
							nextPlayer = 0;
						mAnimation.showStatus(nextPlayer);
					}
				} 
				break;
				
			case 53:
				if (mPartie.mMultiplayerMode == 1) {
					final int item = Integer.valueOf(s[1]);
					if (!s[2].equalsIgnoreCase("-"))
						mSpiel.setCoiffeurTrumpfColor(s[2]);
					int item2 = -1;
					// In game type 6, item 8 is passed on as 9; every other item is passed on
					// unchanged.
					if (mPartie.mGameTyp == 6 && item == 8)
						item2 = 9;
					else 
						item2 = item;
					initTrumpf(item2);
					// The game only continues once a trump color has been set.
					if (!mSpiel.getTrumpfColor().equalsIgnoreCase("")) {
						initStich();
						mPartie.mGameStatus = 1;
						runGame();
					}
				}
				break;
			case 54:
				if (mPartie.mMultiplayerMode == 1) {
					mPartie.mGameStatus = 5;
					mAnimation.showStatus(mSpiel.getNextPlayer());
					endOfStich();
				}
				break;					
			default:
				break;
		}
		} catch (NumberFormatException e) {
			Log.w("SchieberActivity", "Malformed message: " + message);
		} catch (IndexOutOfBoundsException e) {
			Log.w("SchieberActivity", "Malformed message: " + message);
		}
	}
	}
	
	/**
	 * Returns true only when no remote player has taken this role yet, so a second join with the
	 * same role is refused.
	 */
	private boolean checkPlayerRole(int playerRole) {
		boolean b = true;
		for (Integer item : mRemotePlayers) {
			if (item == playerRole) {
				b = false;
				break;
			}
		}
		return b;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
				// connect to the chosen device
				if (resultCode == Activity.RESULT_OK) {
					connectDevice(data, true);
				}
				break;
		default:
				break;
		}
	}
	
	
}
