package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import sfs2x.client.core.IEventListener;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

  private Context mCtx;

	private Partie mPartie;
	private Spiel mSpiel;
	private Stich mStich;
	private Counter mCounter;
	private ArrayList<Player> mPlayers;
	private ArrayList<Card> mStoeckeCards;
	private GameLog mLog;
	private Animation mAnimation;

	/* Multiplayer */
	private ServerConnector<SocketConnection> mServerConnector;
  private String mServerIP = "127.0.0.1";
	private ProgressDialog mProgressDialog;

	private EditText ipEditText;
	
	private boolean mIsLeavePossible = true;

	private void initTrumpf(int pTrumpfColor) {
		int trumpfPlayer;
		String trumpfColor = "";
		int nextPlayer = mSpiel.getNextPlayer();
		int partnerPlayer = KI.getPartnerPlayer(nextPlayer);		
		int coiffeurAnsagePlayer = mPartie.getCoiffeurAnsagePlayer();
		
		// Coiffeur geschoben: der nächste Spieler wählt den Trumpf (weiter wie Auswahl 9)
		if (mPartie.mGameTyp == 5 && pTrumpfColor == 8) {
			mSpiel.setCoiffeurHasGeschoben(nextPlayer);
			// Seats are numbered 0 to 3 and wrap, so seat 3 passes to seat 0.
			if (++nextPlayer > 3) nextPlayer = 0;
			mSpiel.setNextPlayer(nextPlayer);
			pTrumpfColor++;
		}
		switch (pTrumpfColor) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (mSpiel.getSchiebePlayer() == nextPlayer) {	// Partner übernimmt Trumpf
					trumpfColor = mPartie.mCardColors[pTrumpfColor].toString();
					trumpfPlayer = partnerPlayer;
				}
				else {
					trumpfColor = mPartie.mCardColors[pTrumpfColor].toString();
					trumpfPlayer = nextPlayer;
				}
				mSpiel.setTrumpf(trumpfColor, trumpfPlayer);
				break;
				
			case 6:
			case 7:
				
				// Coiffeursolo
				if (mPartie.mGameTyp == 5) {
					mPartie.mGameStatus = 3;
					// Maps choice 6 to colour factor 7 and choice 7 to colour factor 8. The stored
					// Coiffeur trump colour is then "7" or "8", which the check at the end of this
					// method excludes, so setTrumpfData waits until the trump panel makes the real
					// choice.
					int colorFactor = pTrumpfColor + 1;
					mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), colorFactor);
					mSpiel.setCoiffeurTrumpfColor(colorFactor+"");
					mIsLeavePossible = false;
					hideChat();
					mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
				}
				else {
					// Outside Coiffeur, choices 6 and 7 are always credited to seat 0.
					trumpfPlayer = 0;
					trumpfColor = mPartie.mCardColors[pTrumpfColor].toString();
					mSpiel.setTrumpf(trumpfColor, trumpfPlayer);					
				}
				break;
				
			case 8:		// Trumpf schieben
				mSpiel.setSchiebePlayer(nextPlayer);
				// Wenn Partner entfernter Spieler, Schiebeansage senden
				if (nextPlayer == 0) {
					if (isRemotePlayer(partnerPlayer))  {
						mPartie.mGameStatus = 20;
						// Message 20 carries "pushingSeat,choosingSeat,coiffeurAnsagePlayer". In
						// case 9 the first field is -1, meaning nobody pushed.
						sendMessage(20, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
					}
					else {
						trumpfColor = mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
						trumpfPlayer = partnerPlayer;
						mSpiel.setTrumpf(trumpfColor, trumpfPlayer);
					}
				}
				else {
					// Partner ist Mensch, muss also über Partnerwahl Trumpf wählen
					if (partnerPlayer == 0) {
						mPartie.mGameStatus = 3;
						mIsLeavePossible = false;
						hideChat();
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
					}
					else {
						if (isRemotePlayer(partnerPlayer))  {
							mPartie.mGameStatus = 20;
							sendMessage(20, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
						}
						else {
							trumpfColor = mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
							trumpfPlayer = partnerPlayer;
							mSpiel.setTrumpf(trumpfColor, trumpfPlayer);
						}
					}
				}
			break;

			case 9:
				
				// Wenn entfernter Spieler, Trumpfansage senden
				if (isRemotePlayer(nextPlayer))  {
					mPartie.mGameStatus = 20;
					mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
					if (mPartie.mGameTyp == 5) {
						mSpiel.setNextPlayer(nextPlayer);
					}
					
					sendMessage(20, new StringBuilder().append(-1).append(",").append(nextPlayer).append(",").append(coiffeurAnsagePlayer).toString());
				}
				else {
					// Bei Coiffeurjass kann KI Trumpf wählen
					if (mPartie.mGameTyp == 5) {
						boolean isTrumpfChosen = false;
						partnerPlayer = nextPlayer;				
						mSpiel.setCoiffeurTrumpfColor("");				// Coiffeurtrumpf zurücksetzen
						if (partnerPlayer != 0) {
							// Each local AI that answers "X" declines and passes to the next seat.
							// The loop stops when a trump is chosen, when it wraps to seat 0, or
							// when it reaches a remote seat, because those two need outside input.
							do {
								mCounter.resetCoiffeurColorFactors(KI.getTeam(partnerPlayer), 0);
								mSpiel.setNextPlayer(partnerPlayer);
								trumpfColor = mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
								if (trumpfColor.equalsIgnoreCase("X")) {
									if(++partnerPlayer > 3) partnerPlayer = 0;
								}
								else {
									mSpiel.setTrumpf(trumpfColor, partnerPlayer);
									isTrumpfChosen = true;									
								}
							} while (!isTrumpfChosen && partnerPlayer != 0 && !isRemotePlayer(partnerPlayer));		// Endlosschlaufe vermeiden
						}

						// Reached when the loop wrapped to seat 0, or when seat 0 was the first to
						// choose. The local player then picks on the trump panel.
						if (partnerPlayer == 0) {
							mPartie.mGameStatus = 3;
							mCounter.resetCoiffeurColorFactors(KI.getTeam(partnerPlayer), 0);
							mSpiel.setNextPlayer(partnerPlayer);
							mIsLeavePossible = false;
							hideChat();
							mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
						}
						else if (isRemotePlayer(partnerPlayer)) {
							mPartie.mGameStatus = 20;
							mCounter.resetCoiffeurColorFactors(KI.getTeam(partnerPlayer), 0);
							mSpiel.setNextPlayer(partnerPlayer);
							sendMessage(20, new StringBuilder().append(-1).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
						}							
					}
					else {
						// normaler Jass
						trumpfColor = mPlayers.get(nextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
						// "X" from a non-Coiffeur AI means it pushes, and its partner has to
						// choose.
						if (trumpfColor.equalsIgnoreCase("X")) {

							mSpiel.setSchiebePlayer(nextPlayer);
							partnerPlayer = KI.getPartnerPlayer(nextPlayer);
							
							// Wenn Partner Mensch, muss er Trumpf wählen
							if (partnerPlayer == 0) {
								mPartie.mGameStatus = 3;
								mIsLeavePossible = false;
								hideChat();
								mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
							}
							// Wenn KI oder RemotePlayer
							else {
								if (isRemotePlayer(partnerPlayer))  {
									mPartie.mGameStatus = 20;
									sendMessage(20, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
								}
								else {
									trumpfColor = mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
									trumpfPlayer = partnerPlayer;
									mSpiel.setTrumpf(trumpfColor, trumpfPlayer);
								}
							}
						}
						else {
							trumpfPlayer = nextPlayer;
							mSpiel.setTrumpf(trumpfColor, trumpfPlayer);
						}
					}
				}
				break;
		}
		// Trumpfcolor eingelesen
		if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") && !mSpiel.getTrumpfColor().equalsIgnoreCase("7") && !mSpiel.getTrumpfColor().equalsIgnoreCase("8")) {
			setTrumpfData();	// Gewünschte und gespielte Farbfaktoren werden in der Counter-Klasse gesetzt
		}
	}

	private void setTrumpfData() {
		mCounter.setTrumpfFactor(mSpiel, mPartie.mCardSuffix);
		// The played Coiffeur colour index is one below the trump factor. For example, factor 3
		// marks index 2.
		mCounter.setPlayedCoiffeurColor(KI.getTeam(mSpiel.getTrumpfPlayer()), mCounter.getTrumpfFactor()-1);
		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());

		if (mPartie.mGameTyp == 5) {
			// Reset after showTrumpfColor, so the display still shows who pushed, while the
			// broadcast and the log below carry -1.
			mSpiel.setSchiebePlayer(-1);
			mAnimation.showCoiffeurAnsagePlayer( mPartie.getCoiffeurAnsagePlayer());
		}
		
		// Trumpf an Player mit data = trumpfColor, trumpfPlayer, trumpfFactor, schiebePlayer, nextPlayer, coiffeurAnsagePlayer senden
		if (mPartie.mMultiplayerMode == 1) {
			// Field order: trumpfColor, trumpfPlayer, trumpfFactor, schiebePlayer, nextPlayer,
			// coiffeurAnsagePlayer.
			String data = new StringBuilder().append(mSpiel.getTrumpfColor()).append(",").append(mSpiel.getTrumpfPlayer()).append(",").append(mCounter.getTrumpfFactor()).append(",").append(mSpiel.getSchiebePlayer()).append(",").append(mSpiel.getNextPlayer()).append(",").append(mPartie.getCoiffeurAnsagePlayer()).toString();
			sendMessage(4, data);

			// Statuspunkt beim nächsten Spieler anzeigen
			mAnimation.showStatus(mSpiel.getNextPlayer());
		}

		// Aktion in Log schreiben ( CoiffeurColorFactors je Team, Trumpf)
		if (mPartie.mGameTyp == 5) {
			// One type-9 event per team (1 and 2). restoreGame reads the factors back from the
			// card-stock field.
			mLog.addEvent(9, 0, 0, 1, "", Helper.intArrayToString(mCounter.getCoiffeurColorFactors(1)), 0, "", 0, 0, 0, 0);
			mLog.addEvent(9, 0, 0, 2, "", Helper.intArrayToString(mCounter.getCoiffeurColorFactors(2)), 0, "", 0, 0, 0, 0);
		}
		mLog.addEvent(4, 0, 0, mSpiel.getTrumpfPlayer(), "", "", mCounter.getTrumpfFactor(), mSpiel.getTrumpfColor(), 0, 0, 0, mSpiel.getSchiebePlayer());
	}

	private void showCounter() {
		mCounter.showCounter();
		if (mPartie.mMultiplayerMode == 1) {
			String data = new StringBuilder().append(mCounter.getTeamPartieStichPoints(1)).append(",").append(mCounter.getTeamPartieStichPoints(2)).toString();
			sendMessage(5, data);
		}
	}

	/**
	 * Awards the end-of-game points to the winner and returns the team that made a match, or 0 if
	 * none. For example, a match gives 5 + 100 = 105.
	 */
	private int setSpielPoints(final int pWinner) {
		int ranz = 0;
		int endOfGamePoints = 5;		
		if (mCounter.getMatchTeam() > 0) {
			endOfGamePoints += 100;
			ranz = mCounter.getMatchTeam();
		}
		mCounter.addStichPoints(pWinner, endOfGamePoints);		
		if (mPartie.mMultiplayerMode == 1) {
			String data = new StringBuilder().append(pWinner).append(",").append(endOfGamePoints).toString();			
			sendMessage(8, data);
		}
		mLog.addEvent(8, 0, 0, pWinner, "", "", 0, "", endOfGamePoints, 0, 0, 0);
		return ranz;
	}

	private void initGame() {
		SharedPreferences settings = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Spielstand wiederaufnehmen
		if (settings.getBoolean("isGameSaved", false))  {
			editor.putBoolean("isGameSaved", false);
			editor.commit();
			restoreGame();
		}
		else {
			// A new game discards the previous log, so the log only ever holds the current Partie.
			mLog.delete(mCtx);
			initPartie();
			initSpiel();
		}
	}
	
	/**
	 * Rebuilds the game by replaying the log in written order. A type-0 event must come first,
	 * because it sets mPlayers, which the later events use. After replay, the game waits on the
	 * continue panel with status 0.
	 */
	private void restoreGame() {
		try {
			mLog.readCSV(mCtx);
		} catch (IOException pIOException) {
			// A read error is only shown as a toast. The replay runs over whatever events were
			// loaded.
			toast(pIOException.toString());
		}
		ArrayList<GameLogEvent> logEvents = mLog.getLogEvents();
		for (GameLogEvent event : logEvents) {
			switch (event.getLogType()) {
				case 0:
					mPlayers = mPartie.getPlayers();
					break;

				case 1:
					mPlayers.get(event.getPlayer()).setCardStock(Helper.stringToStringArray(event.getCardStock()));
					mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
					break;
					
				case 2:
					// Advances the dealer exactly as initSpiel does, so replayed games match the
					// original seating.
					mPartie.setGeber(mPartie.getGeber()+1);
					mCounter.resetSpielPoints();
					mSpiel = mPartie.addSpiel();
					mSpiel.setNextPlayer(mPartie.getGeber() + 1);
					break;

				case 3:
					mStich = mSpiel.addStich();
					break;
					
				case 4:
					mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
					if (mPartie.mGameTyp == 5) {
						mSpiel.setNextPlayer(event.getPlayer());					
					}
					mSpiel.setSchiebePlayer(event.getSchiebePlayer());
					mCounter.setTrumpfFactor(event.getTrumpfFactor(), event.getPlayer());
					break;
					
				case 5:
					mPlayers.get(event.getPlayer()).removeCard(event.getCard());
					mStich.addCard(new Card(event.getCard()));
					break;
					
				case 7:
					mPartie.mWinner = event.getPlayer();
					mCounter.addStichPoints(mPartie.mWinner, event.getEndOfGamePoints());
					mCounter.addStiche(mPartie.mWinner, 1);
					mSpiel.setNextPlayer(mPartie.mWinner);
					// Weispunkte nachholen
					if (mPartie.mWeisSetting == 0) {
						if (mSpiel.getWeisCount() > 0) {
							ArrayList<Weis> weise = mSpiel.getWeise();
							for (Weis weis : weise) {
								if (weis.getQuantity() != 2) {
									int player = weis.getPlayerNo();
									int value = weis.getValue();
									mCounter.addWeisPoints(player, value);
									mSpiel.decreaseWeisCounter();
								}
							}
						}
						// Stöckepunkte nachholen
						if (mSpiel.getStoeckeCount() == 2 && mStoeckeCards != null) {
							int player = mSpiel.getStoeckePlayer();
							mCounter.addWeisPoints(player, 20);
							mSpiel.decreaseWeisCounter();
						}
					}
					mCounter.showCounter();
					break;

				case 8:
					mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
					break;
					
				case 9:
					mCounter.setCoiffeurColorFactors(event.getPlayer(), Helper.stringToIntArray(event.getCardStock()));
					break;
			}
		}
		mCounter.showCounter();
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());

		mPartie.mGameStatus = 0;
		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
		if (mPartie.mGameTyp == 5) {
			mAnimation.showCoiffeurAnsagePlayer( mPartie.getCoiffeurAnsagePlayer());
		}
		mAnimation.showContinuePanel(mSpiel.getNextPlayer());
	}
  
  private void saveGame() {
    // The log is written before the flag is set. A write error is only toasted, so the flag is
    // still set.
    writeLog();
    SharedPreferences settings = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();          
    editor.putBoolean("isGameSaved", true);
    editor.commit();      
  }

  private void writeLog() {
    try {
      mLog.writeCSV(mCtx, mPartie.getStichCount());
    } catch (IOException pIOException) {
      toast(pIOException.toString());
    }   
  }

	private void initPartie() {
		mPlayers =  mPartie.getPlayers();
    // Stays empty if the package lookup fails. It is logged as is in the type-0 event.
    String verName = "";
    try {
        PackageInfo pinfo =  getPackageManager().getPackageInfo(getPackageName(), 0);
        verName = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {

    }

		mLog.addEvent(0, mPartie.mGameTyp, mPartie.mWeisSetting, 0, verName, "", 0, "", mCounter.getEndOfGamePoints(), mPartie.mGameTyp, mPartie.mWeisSetting, 0);
	}

	private void initSpiel() {
		mPartie.setGeber(mPartie.getGeber()+1);
		mSpiel = mPartie.addSpiel();

		if (mPartie.mMultiplayerMode == 1) {
			for (int i = 0; i < 4; i++) {
				// The third field is read before the next player is set below, so it carries the
				// value left by addSpiel.
				sendMessage(0, new StringBuilder().append(Helper.stringArrayToString(mPlayers.get(i).getCardStock())).append(",").append(i).append(",").append(mSpiel.getNextPlayer()).toString());
			}
		}
		// The seat after the dealer starts the Spiel.
		mSpiel.setNextPlayer(mPartie.getGeber() + 1);
		mLog.addEvent(2, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (Player player : mPlayers) {
			mLog.addEvent(1, 0, 0, player.getNumber(), "", Helper.stringArrayToString(player.getCardStock()), 0, "", 0, 0, 0, 0);
		}
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());
	}

	private void startSpiel() {
		// A negative trump player means no trump has been set for this Spiel yet.
		if (mSpiel.getTrumpfPlayer() < 0) {
			if (isRemotePlayer(mSpiel.getNextPlayer())) {
				initTrumpf(9);
			}
			// Spieler wählt Trumpf
			else if (mSpiel.getNextPlayer() == 0) {
				mPartie.mGameStatus = 3;
				if (mPartie.mGameTyp == 5) {
					mCounter.resetCoiffeurColorFactors(KI.getTeam(0), 0);
				}
				hideChat();
				mIsLeavePossible = false;
				mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
			}
			else {
				// Wenn initTrumpf direkt Trumpf bestimmt, Spiel starten
				initTrumpf(9);
				// initTrumpf may leave the trump unset while it waits for the panel or for a
				// remote answer. The Spiel starts here only when the trump is already known.
				if (mSpiel.getTrumpfPlayer() >= 0) {
					initStich();
					mPartie.mGameStatus = 1;
					runGame();
				}
			}
		}
		else {
			initStich();
			mPartie.mGameStatus = 1;
			runGame();
		}
	}
	
	private void initStich() {
		mStich = mSpiel.addStich();
		// Startspieler des Stichs senden
		if (mPartie.mMultiplayerMode == 1) sendMessage(21, mSpiel.getNextPlayer()+"");
		// Each Stich opens with a type-3 log event, which restoreGame replays as addStich.
		mLog.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
	}
	
	private void showWeisDialog(final Weis weis, final int player, final int weisPoints) {		
		// Status 9 and the leave lock stay set while the weis cards are shown.
		mPartie.mGameStatus = 9;
		mIsLeavePossible = false;
		mCounter.addWeisPoints(player, weisPoints);
		/* Wenn Weis angesagt wurde, anzeigen */
		mAnimation.moveWeisCards(weis);		
		if (mPartie.mMultiplayerMode == 1) sendMessage(13, weisToString(weis));		
	}

	/**
	 * Erstellt den Dialog zur angegebenen Dialog-ID.
	 */
	@Override
	protected Dialog onCreateDialog(final int pID) {
		Dialog dialog = null;
		switch(pID) {
			case 8:				
				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.enter_server_ip)
				.setCancelable(false)
				.setView(this.ipEditText)
				.setPositiveButton(R.string.connectButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						SchieberActivity.this.mServerIP = SchieberActivity.this.ipEditText.getText().toString();
						SchieberActivity.this.initClient();
						
						// The dialog closes the activity unless initClient produced a live
						// connection.
						if(SchieberActivity.this.mServerConnector == null || !((SocketConnection)SchieberActivity.this.mServerConnector.getConnection()).isAlive()) {
							SchieberActivity.this.finish();
						} else {
							SchieberActivity.this.sendPlayerRoleName();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						SchieberActivity.this.finish();
					}
				}).create();
				break;
				
			case 5: 
				this.mProgressDialog = new ProgressDialog(this);
				this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Multiplayer type 2 shows this device's Wi-Fi IPv4 address so the clients can
				// enter it. Any other type shows the Bluetooth message.
				if (mPartie.mMultiplayerType == 2) {
					try{
						this.mProgressDialog.setMessage(getString(R.string.server_ip)+WifiUtils.getWifiIPv4Address(this));
	        } catch (final UnknownHostException pUnknownHostException) {
	            this.mProgressDialog.setMessage("Error retrieving IP of your Server: " + pUnknownHostException);
	        }	        
				}
				else {
					this.mProgressDialog.setMessage("Bluetooth-Verbindung aufbauen...");
				}
				this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface pDialog) {
						SchieberActivity.this.finish();
					}
				});
				dialog = this.mProgressDialog;
				break;
				
  			case 18:
  				dialog = getSubscriptionDialog();
  				break;

  			case 15:
  				dialog = getRoomDialog();
  				break;

			case 10:
				dialog = getConnectingDialog();
				break;	  			
	   		case 20:
	   			dialog = getUpdateDialog();
	   			break;
	   		case 12:
	   			dialog = getLoginDialog();
	   			break;
	   		case 21:
	   			dialog = getPasswordDialog();
	   			break;
	   		case 16:
	   			dialog = getCreateRoomDialog();
	   			break;
	   		case 19:
	   			dialog = getCreateRoomErrorDialog();
	   			break;
	   		case 13:
	   			dialog = getLoginErrorDialog();
	   			break;
	   		case 17:
	   			dialog = getCreateRoomDialog();
	   			break;
  		  case 11:
  		    dialog = getConnectionErrorDialog();
  		    break;
  	    case 14:
  	      dialog = getConnectionLostDialog();
  	      break;
	   		default:
	   			dialog = this.mProgressDialog;
		}
		return dialog;
	}
}
