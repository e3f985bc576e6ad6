package ch.weltarel.swissjass;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.IOException;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
		ServerMessageFlags, IEventListener {

	private Partie mPartie;
	private Spiel mSpiel;
	private Stich mStich;
	private Counter mCounter;
	private Animation mAnimation;
	private GameLog mLog;
	private AutoPlayTimer mAutoPlayTimer;
	private Context mCtx;
	private ArrayList<Player> mPlayers;
	private SmartFox mSfsClient;
	private Room mRoom;
	private boolean mIsLeavePossible = true;

	/**
	 * Handles the callback messages that drive the game state machine.
	 */
	private final Handler mSpriteHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			Bundle data = msg.getData();
			// Missing extras read as 0.
			int cardNo = data.getInt("cardNo", 0);
			int intVal = data.getInt("id", 0);
			switch (msg.what) {
			case 0:
				// human player has played a card
				if (mPartie.mGameStatus == 17) {
					((Player) mPlayers.get(0)).removeCard(cardNo);

					// In mode 2 the card goes out as "cardNo,localPlayer" in message 52, and the
					// game waits in status 15 instead of advancing locally.
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = 15;
						SchieberActivity.this.sendMessage(52,
								cardNo + "," + mPartie.mLocalPlayer);
					} else {
						mPartie.mGameStatus = 1;
						checkNextStep();
						runGame();
					}
				}
				break;

			case 2:
				if (mPartie.mGameStatus == 16) {
					mPartie.mGameStatus = 1;
					checkNextStep();
					runGame();
				}
				// The RECEIPT acknowledgement is sent for type 3 whether or not the status
				// matched.
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				break;

			case 7:
				if (mPartie.mGameStatus == 9) {
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = 15;
						if (mPartie.mMultiplayerType == 3) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
									mSfsClient.getLastJoinedRoom()));
						}
					} else {
						mPartie.mGameStatus = 10;
					}
					mAnimation.autoContinue(3500L);
				}
				break;

			case 9:
				if (mPartie.mGameStatus == 11) {
					mIsLeavePossible = true;
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = 15;
						if (mPartie.mMultiplayerType == 3) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT",
									obj, mSfsClient.getLastJoinedRoom()));
						}
					} else {
						mPartie.mGameStatus = 5;
						if (mPartie.mMultiplayerMode == 1) {
							// let a remote winner (or its remote partner) continue
							int schiebePlayer = 0;
							if (isRemotePlayer(mPartie.mWinner)) {
								schiebePlayer = mPartie.mWinner;
							} else if (isRemotePlayer(KI
									.getPartnerPlayer(mPartie.mWinner))
									&& mPartie.mWinner != 0) {
								schiebePlayer = KI
										.getPartnerPlayer(mPartie.mWinner);
							}
							// Hand control to a remote player only if one was found and neither
							// the last Weis (quantity above 2) nor both Stöcke block it. A nonzero
							// mWeisSetting lifts both blocks.
							if (schiebePlayer > 0
									&& (mPartie.mWeisSetting != 0
											|| mSpiel.getWeisCount() <= 0 || ((Weis) mSpiel
											.getWeise()
											.get(mSpiel.getWeisCount() - 1))
											.getQuantity() <= 2)
									&& (mSpiel.getStoeckeCount() != 2 || mPartie.mWeisSetting != 0)) {
								mPartie.mGameStatus = 21;
								mAnimation
										.showStatus(getString(R.string.waiting_to_client));
								SchieberActivity.this.sendMessage(24,
										String.valueOf(schiebePlayer));
							} else {
								mAnimation
										.showStatus(getString(R.string.touch_screen));
							}
						}
					}
					mAnimation.autoContinue(3500L);
				}
				break;

			case 10:
				if (mPartie.mGameStatus == 18) {
					// More than 8 stiche means all nine are played, so the Spiel ends. Otherwise a
					// fresh Stich starts.
					if (mSpiel.getStichCount() > 8) {
						mPartie.mGameStatus = 6;
						hideChat();
						mAnimation.showSpielPanel(mCounter, mSpiel);
						if (mPartie.mMultiplayerMode == 1) {
							// The next dealer index wraps past 3 back into 0..3, so dealer 2 gives
							// 4 and becomes 0. Peers get it as the last field of message 15.
							int nextGeberIndex = mPartie.getGeber() + 2;
							if (nextGeberIndex > 3) {
								nextGeberIndex -= 4;
							}
							String team12points = mCounter
									.getTeamSpielStichPoints(1)
									+ ","
									+ mCounter.getTeamSpielStichPoints(2)
									+ ","
									+ mCounter.getTeamSpielWeisPoints(1)
									+ ","
									+ mCounter.getTeamSpielWeisPoints(2)
									+ ","
									+ mCounter.getTeamSpielStiche(1)
									+ ","
									+ mCounter.getTeamSpielStiche(2)
									+ ","
									+ nextGeberIndex;
							SchieberActivity.this.sendMessage(15,
									team12points);
							mAnimation.showStatus(nextGeberIndex);
						}
						mAnimation.autoContinue(10000L);
					} else {
						initStich();
						mPartie.mGameStatus = 1;
						runGame();
					}
				}
				break;

			case 11:
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				break;

			case 12:
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				// A new Spiel is only started locally when not in mode 2 and not in status 0.
				if (mPartie.mMultiplayerMode != 2
						&& mPartie.mGameStatus != 0) {
					startSpiel();
				}
				break;

			case 13:
				// Status 8 is set only for local games or in mode 1. Otherwise the message is
				// ignored.
				if (mPartie.mMultiplayerType != 0
						&& mPartie.mMultiplayerMode != 1) {
					break;
				}
				mPartie.mGameStatus = 8;
				break;

			case 14:
				touchScreen();
				break;

			case 20:
				if (mPartie.mGameStatus == 2) {
					// 99 is the auto-play marker, and the hint card is played in place of a
					// touched card.
					if (cardNo == 99) {
						// auto play card requested
						cardNo = KI.getCardNumber(((Player) (mSpiel.getPlayers()
								.get(0))).getHintCard(mPartie, mSpiel, mStich,
								mCounter).getCard(),
								((Player) (mPartie.getPlayers().get(0)))
										.getCardStock());
					}
					playHumanCard(cardNo);
				}
				break;

			case 21:
				if (mPartie.mGameStatus == 3) {
					// The auto-play timer is paused before the trump choice is applied.
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.pause();
					}
					// 99 marks an auto-play request, so the player object picks the trump instead
					// of the touched button.
					if (intVal == 99) {
						// auto play requested
						final String TrumpfColor = ((Player) mPlayers.get(0))
								.setTrumpfColor(mSpiel,
										mCounter.getColorFactors(),
										mPartie.mCardColors);
						for (int i = 0; i < mAnimation.getCardColors().length; i++) {
							if (mAnimation.getCardColors()[i]
									.equalsIgnoreCase(TrumpfColor)) {
								intVal = i;
								break;
							}
						}
						// "X" overrides the colour-index search and always maps to index 8.
						if (TrumpfColor.equalsIgnoreCase("X")) {
							intVal = 8;
						}
					}
					// remove trumpf panel and set trumpf color
					mAnimation.removeTrumpfPanel();
					mIsLeavePossible = true;
					showChat();
					if (mPartie.mMultiplayerMode == 2) {
						// In mode 2, only Coiffeur type 5 with choice 6 or 7 is handled locally.
						// Every other choice goes out as message 53, with "-" when no Coiffeur
						// colour is set.
						if (mPartie.mGameTyp != 5
								|| (intVal != 6 && intVal != 7)) {
							mSpiel.setCoiffeurHasGeschoben(mPartie.mLocalPlayer);
							mPartie.mGameStatus = 15;

							if (mSpiel.getCoiffeurTrumpfColor()
									.equalsIgnoreCase("")) {
								SchieberActivity.this.sendMessage(53,
										String.valueOf(intVal) + ",-");
							} else {
								SchieberActivity.this.sendMessage(53,
										String.valueOf(intVal) + ","
												+ mSpiel.getCoiffeurTrumpfColor());
							}
							// Cleared after sending so the next choice does not resend the old
							// colour.
							mSpiel.setCoiffeurTrumpfColor("");
						} else {
							trumpfButtonPressed(intVal);
						}
					} else {
						mPartie.mGameStatus = 1;
						trumpfButtonPressed(intVal);
					}
				}
				break;

			case 23:
				if ((mPartie.mGameStatus == 19
						|| mPartie.mGameStatus == 5) && intVal == 0) {
					if (mPartie.mGameStatus == 5) {
						int schriberPoints = 0;
						if (mSpiel.getStichCount() > 8) {
							schriberPoints += 5;
							if (mCounter.getMatchTeam() > 0) {
								schriberPoints += 100;
							}
						}
						// The total is negated before it is booked, so undoing a stich subtracts
						// its points. For example, on the last stich with a match, 20 points
						// become (20 + 5 + 100) * -1 = -125.
						schriberPoints = (mStich.getPoints() + schriberPoints) * -1;
						mCounter.addStichPoints(mStich.getWinner(),
								schriberPoints);
						// Also takes the undone stich back out of the winner's stich count.
						mCounter.addStiche(mPartie.mWinner, -1);

						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(8,
									mStich.getWinner() + ","
											+ schriberPoints);
						}
					}
					// Undo a single card while the current stich has any. Otherwise undo the whole
					// previous stich, but never the first one.
					if (mStich.getCardCount() > 0) {
						mPartie.mGameStatus = 19;
						mLog.removeLastEvent();
						mAnimation.undoCard();
						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(22, "");
						}
					} else {
						showCounter();
						if (mSpiel.getStichCount() > 1) {
							mPartie.mGameStatus = 5;
							mSpiel.removeCurrentStich();
							mStich = mSpiel.getLastStich();
							mLog.removeLastEvent();
							mAnimation.undoLastStich(mStich);
							mSpiel.setNextPlayer(mStich.getWinner());
							mAnimation.showUndoButton();
							if (mPartie.mMultiplayerMode == 1) {
								SchieberActivity.this.sendMessage(32, "");
							}
							mAnimation.showTrumpfColor(
									mStich.getTrumpfColor(),
									mSpiel.getTrumpfPlayer(),
									mCounter.getTrumpfFactor(),
									mSpiel.getSchiebePlayer());
						} else {
							mPartie.mGameStatus = 1;
							runGame();
						}
					}
				}
				if (mPartie.mGameStatus == 2
						&& intVal == 1) {
					// Show hint card
					Card card = ((Player) mSpiel.getPlayers().get(0))
							.getHintCard(mPartie, mSpiel, mStich, mCounter);
					mAnimation.showHintCard(card);
				}
				if (intVal == 2) {
					// The status before the invite panel is kept so that dialog result 25 can
					// restore it.
					mPartie.mGameStatusSaved = mPartie.mGameStatus;
					mPartie.mGameStatus = 23;
					mAnimation.showInvitePanel(mRoom.isPasswordProtected());
				}
				if (intVal == 3
						&& mPartie.mGameStatus == 5) {
					mPartie.mGameStatus = 24;
					mAnimation.showSendLogDialog();
				}
				break;

			case 24:
				if (mPartie.mGameStatus == 6) {
					if (!mPartie.mEndOfGame
							&& !(mPartie.mContinueGame && mSpiel
									.getStichCount() > 8)) {
						if (mPartie.mGameTyp == 5
								&& mPartie.getSpieleCount() == 16) {
							mPartie.mGameStatus = 7;
							mAnimation.showCoiffeurEndPanel(mCounter.getCoiffeurWinnerTeam(),
									mPartie.mMultiplayerMode);
							if (mPartie.mMultiplayerMode == 1) {
								SchieberActivity.this.sendMessage(18,
										"" + mCounter.getCoiffeurWinnerTeam());
							}
							// store a new local coiffeur high score
							if (mCounter.getWinnerTeam() == 1
									&& mPartie.mMultiplayerType == 0) {
								SharedPreferences prefs = getApplicationContext()
										.getSharedPreferences("GoogleGamesService", 0);
								SharedPreferences.Editor editor = prefs.edit();
								// Only a higher score is stored. The default of -1 means the first
								// score of 0 or more is always saved.
								if (mCounter.getCoffeurTeamPartieTotalPoints(1)
										> prefs.getInt("coiffeur_high_score", -1)) {
									editor.putInt("coiffeur_high_score",
											mCounter.getCoffeurTeamPartieTotalPoints(1));
									editor.commit();
								}
							}
							// Leaves the handler without starting another Spiel once the 16
							// Coiffeur games are done.
							break;
						}
						mPartie.mGameStatus = 1;
						initSpiel();
					} else {
						mPartie.mGameStatus = 25;
						mAnimation.showNewGameDialog();
					}
				}
				break;

			case 25:
				// Status is moved to 5 first, so none of the later blocks in this case match on
				// the same message.
				if (mPartie.mGameStatus == 7) {
					mPartie.mGameStatus = 5;
					if (mPartie.mGameTyp != 5) {
						mAnimation.removeEndPanel();
						showChat();
						if (intVal == 26) {
							mPartie.mEndOfGame = true;
						} else if (intVal == 27) {
							mPartie.mContinueGame = true;
						}
						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(17, "");
						}
					} else {
						mAnimation.removeStandardDialog();
						mPartie.mEndOfGame = true;
					}
				}
				if (mPartie.mGameStatus == 25) {
					mAnimation.removeStandardDialog();
					if (intVal == 28) {
						if (mPartie.mMultiplayerType == 3) {
							if (mAutoPlayTimer != null) {
								mAutoPlayTimer.pause();
							}
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT",
									obj, mSfsClient.getLastJoinedRoom()));
						} else {
							resetGame();
						}
					} else if (intVal == 29) {
						endActivity();
					}
					showChat();
				}
				if (mPartie.mGameStatus == 13
						|| mPartie.mGameStatus == 12) {
					mAnimation.removeStandardDialog();
					if (intVal == 28) {
						// Only status 13 records result 1 and writes the CSV log. A write failure
						// is printed, and the activity still ends.
						if (mPartie.mGameStatus == 13) {
							setResult(1);
							try {
								mLog.writeCSV(mCtx, mPartie.getStichCount());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mPartie.mSaveGame = false;
						endActivity();
					} else if (intVal == 29) {
						mPartie.mSaveGame = false;
						endActivity();
					} else {
						// Any other choice returns to the saved status. Only mode 1 resumes the
						// game loop right away.
						mPartie.mGameStatus = mPartie.mGameStatusSaved;
						if (mPartie.mMultiplayerMode == 1) {
							runGame();
						}
					}
				}
				if (mPartie.mGameStatus == 23) {
					mPartie.mGameStatus = mPartie.mGameStatusSaved;
					mAnimation.removeStandardDialog();
					if (intVal == 26) {
						mAnimation.hideInviteButton();
						sendInvitation();
					}
				}
				if (mPartie.mGameStatus == 24) {
					mPartie.mGameStatus = 5;
					mAnimation.removeStandardDialog();
					if (intVal == 26) {
						sendLog();
					}
				}
				if (mPartie.mGameStatus == 0) {
					mAnimation.removeStandardDialog();
					if (intVal == 28) {
						startSpiel();
					} else {
						endActivity();
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
