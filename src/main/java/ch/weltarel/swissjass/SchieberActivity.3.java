package ch.weltarel.swissjass;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import com.google.android.gms.ads.AdView;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Runs a Schieber game for single player and for several multiplayer transports (Bluetooth, WIFI
 * sockets, SmartFox). mPartie.mMultiplayerMode 0 is local play; in mode 1 this device sends game
 * state to the others with sendMessage.
 */
public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener,  ClientMessageFlags, ServerMessageFlags, IEventListener {

	public SchieberActivity() {
		// mMessagePool is a field initializer, so it already exists when the constructor body
		// runs.
		initMessagePool();
	}

	private void initMessagePool() {
		// Flag 1 must match AddWIFIMessage.getFlag(), or received messages are not mapped to this
		// class.
		this.mMessagePool.registerMessage((short) 1, AddWIFIMessage.class);
	}


	// ===========================================================
	// Fields
	// ===========================================================

	private Context mCtx;
	private String mRegId;


	private Stich mStich;
	private Partie	mPartie;
	private Spiel mSpiel;
	private Counter mCounter;
	private Animation mAnimation;
	private GameLog mLog;
	private AutoPlayTimer mAutoPlayTimer;

	
	private WifiManager.WifiLock mWifiLock;
	private WifiManager mWifiManager;

	private boolean mIsLeavePossible = true;

	private SmartFox mSfsClient;
	private Room mRoom;

	private BluetoothService mBluetoothService = null;

	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;

	private ServerConnector<SocketConnection> mServerConnector;

	private SocketServer<SocketConnectionClientConnector> mSocketServer;



	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();


	private EditText ipEditText;

	private AdView mAdView;
	
	// UI Controls for chat
	private Button mSendButton;
	private Button mHideButton;
	private EditText mChatText;


	/**
	 * Message with an id and a text, sent between the WIFI devices
	 */
	public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		private int mID;
		private String mMessage;

		public AddWIFIMessage() {
		}

		/**
		 * onWriteTransmissionData calls writeUTF on mMessage, so a message built with the empty
		 * constructor needs set() before it is sent.
		 */
		public AddWIFIMessage(int pID, String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		public void set(int pID, String pMessage) {
			this.mID = pID;
			this.mID = pID;
			this.mMessage = pMessage;
		}

		@Override
		public short getFlag() {
			return 1;
		}

		@Override
		protected void onReadTransmissionData(DataInputStream pDataInputStream) throws IOException {
			// Fields are read in the order onWriteTransmissionData writes them (int, then UTF);
			// change both together.
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeInt(this.mID);
			// writeUTF throws UTFDataFormatException when the encoded text is longer than 65535
			// bytes.
			pDataOutputStream.writeUTF(this.mMessage);
		}
	}

	
	private View.OnClickListener sendButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only empty text is skipped; whitespace-only text is still sent.
			if (!mChatText.getText().toString().equalsIgnoreCase("")) {
				// The sender name goes first, e.g. "Anna:\nHallo". This needs a logged-in SmartFox
				// client.
				String text = mSfsClient.getMySelf().getName() +":\n"+ mChatText.getText().toString();
				sendMessage(26, text);
				
				// Hide soft-keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);
				mChatText.setText("");
			}
		}

	};

	private View.OnClickListener hideButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mChatText.getVisibility() == View.VISIBLE) {
				mChatText.setVisibility(View.INVISIBLE);
				mSendButton.setVisibility(View.INVISIBLE);
				mHideButton.setText(getString(R.string.chat_on));
			} else {
				mChatText.setVisibility(View.VISIBLE);
				mSendButton.setVisibility(View.VISIBLE);
				mHideButton.setText(getString(R.string.chat_off));
			}
		}

	};



	// ===========================================================
	// Lifecycle methods
	// ===========================================================

	@Override
	public void onCreate(Bundle pSavedInstanceState) {

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mRegId = Helper.getGCMRegId(this);

		mCtx = getApplicationContext();

		mPartie = new Partie(getIntent().getExtras(), mCtx);

		ipEditText = new EditText(this);

		mLog = new GameLog();

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("WakeLockPermissionTest");
		try {
			mWifiLock.acquire();
		} catch (SecurityException e) {
			// intentionally nothing
		}

		// Game objects are created before super.onCreate, so they are ready when the engine setup
		// starts.
		super.onCreate(pSavedInstanceState);
	}



	@Override
	public void onPause() {
		// Ads pause before super.onPause and resume after super.onResume, mirroring each other.
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
	}



	@Override
	public void onDestroy() {

		if (mAdView != null)
			mAdView.destroy();

		if (mAutoPlayTimer != null)
			mAutoPlayTimer.cancel();

		super.onDestroy();

		if (mAnimation != null)
			mAnimation.unloadSprites();


		if (!mPartie.mEndOfGame &&  mPartie != null)
			if (mPartie.mSaveGame && mPartie.getStichCount() > 0 && mPartie.mWinnerTeam == 0) {
				saveGame();
		}

		if (mBluetoothService != null)
			mBluetoothService.stop();

		if (this.mSocketServer != null) {
			try {
				// Clients get the close message before the server terminates. An IOException is
				// only logged, so shutdown goes on.
				this.mSocketServer.sendBroadcastServerMessage(new ConnectionCloseServerMessage());
			} catch (final IOException e) {
				Debug.e(e);
			}

			this.mSocketServer.terminate();
		}

		if (this.mServerConnector != null)
			this.mServerConnector.terminate();

		if (this.mSocketServerDiscoveryServer != null)
			this.mSocketServerDiscoveryServer.terminate();

		if (this.mSocketServerDiscoveryClient != null)
			this.mSocketServerDiscoveryClient.terminate();


		if (mSfsClient != null) {
			mSfsClient.removeAllEventListeners();

			// Goes back to the lobby room and leaves the last joined room before logging out.
			if (mSfsClient.getLastJoinedRoom() != null)
				mSfsClient.send( new JoinRoomRequest(getString(R.string.lobbyRoom), "", mSfsClient.getLastJoinedRoom().getId() ) );


			mSfsClient.send( new LogoutRequest() );
		}
		mWifiLock.release();

	}

	@Override
	public void onBackPressed() {

		// During a running game or in any multiplayer mode, back opens the close panel instead of
		// finishing.
		if ( (mPartie != null && mAnimation!= null && mPartie.getStichCount() != 0) ||  mPartie.mMultiplayerMode != 0) {
			if (mIsLeavePossible) {
				// The current status is kept in mGameStatusSaved so the game can resume if the
				// player does not leave.
				mPartie.mGameStatusSaved = mPartie.mGameStatus; // Save game status for resume
				if (mPartie.mMultiplayerMode == 0) {
					mPartie.mGameStatus = 13;
					mAnimation.showClosePanel(true);
				} else {
					mPartie.mGameStatus = 12;
					mAnimation.showClosePanel(false);
				}
			}
			if (mSpiel != null  && ! mSpiel.getTrumpfColor().equalsIgnoreCase(""))
				mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),mSpiel.getSchiebePlayer());
		} else
			finish();

	}

	// The power key ends the activity
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean back;
	    if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
	    	endActivity();
	    	// The power key is consumed here and not passed on to the superclass.
	    	back = true;
	    } else
	    	back = super.dispatchKeyEvent(event);
	    return back;

	}

	/**
	 * show weis dialog or update counters when end of stich
	 */
	private void endOfStich() {

		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();

		// Handles one pending weis per call. The index getWeisCount()-1 is used before
		// decreaseWeisCounter, so the send must stay ahead of the decrement.
		if (mPartie.mGameStatus == 10) {

			mPartie.mGameStatus = 11;
			mAnimation.removeWeisCards(mSpiel.getWeise().get(mSpiel.getWeisCount()-1));

			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(14,
						weisToString(mSpiel.getWeise().get(mSpiel.getWeisCount() -1)) + "," + mPartie.mWinner);
			}

			mSpiel.decreaseWeisCounter();

		} else

		if (mPartie.mWeisSetting == 0 && mSpiel.getWeisCount() > 0 &&  mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() > 2) {
			// Look for winner team
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			// Set winner, other winner lost game
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5)
				setEndOfGame(mPartie.mWinnerTeam);
			else {
				// Show weis dialog
				final Weis lWeis = mSpiel.getWeise().get(mSpiel.getWeisCount() -1);
				showWeisDialog(lWeis, lWeis.getPlayerNo(), lWeis.getValue());
			}
		} else
			// Check Stoecke Team
			if ( mSpiel.getStoeckeCount() == 2 && mPartie.mWeisSetting == 0) {
				// Look for winner
				mPartie.mWinnerTeam = mCounter.getWinnerTeam();
				if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5)
					setEndOfGame(mPartie.mWinnerTeam);
				else {
					final Weis lWeis = mSpiel.getWeise().get(0);
					// The count is reset so this branch is taken once; Stoecke are shown as 20
					// points.
					mSpiel.setStoeckeCount(0);
					showWeisDialog(lWeis, mSpiel.getStoeckePlayer(),20);
				}
			} else


		if (mPartie.mEndOfGame) {
			// End of game, new game
			mPartie.mGameStatus = 25;

			hideChat();
			mAnimation.showNewGameDialog();

		} else {
			showCounter();

			mCounter.addStichPoints(mPartie.mWinner, mStich.getPoints());

			mPartie.mWinnerTeam = mCounter.getWinnerTeam();

			// Set winner, other winner lost game
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5)
				setEndOfGame(mPartie.mWinnerTeam);
			else {
				mPartie.mGameStatus = 18;
				mAnimation.removeStichCards(mStich.getWinner());
				showCounter();
				
				if (mPartie.mMultiplayerMode == 1) {
					sendMessage(6, "" + mStich.getWinner());
					mAnimation.showStatus(mStich.getWinner());
				}
			}

		}
	}

	/**
	 * bestimme Trumpf und starte dann ggf mit dem Spiel
	 */
	private void trumpfButtonPressed(int pos) {

			// Init mSpiel
			initTrumpf(pos);
			if (! ( mSpiel.getTrumpfColor().equalsIgnoreCase("")
					|| mSpiel.getTrumpfColor().equalsIgnoreCase("7")
					|| mSpiel.getTrumpfColor().equalsIgnoreCase("8") ) ) {
				initStich();
				runGame();
			}

	}

	/**
	 * Setzt alle Variablen zurück für ein neues Spiel
	 */
	private void resetGame() {

		mAnimation.reset();
		// Each game gets a new Counter, built from the current game type and settings.
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
		// New Log for each game
		mLog = new GameLog();
		mPartie.reset();

		if (mPartie.mMultiplayerMode == 1) {
			// Clients receive the reset first, then end points, game type and the eight color
			// factors, e.g. "1,1,2,2,3,3,4,4".
			sendMessage(25, "");
			sendMessage(10, "" + mCounter.getEndOfGamePoints());
			sendMessage(12, "" + mPartie.mGameTyp);
			final int[] lColorFactors = mCounter.getColorFactors();
			sendMessage(11,
					lColorFactors[0] +","+ lColorFactors[1] +","+ lColorFactors[2] +","+ lColorFactors[3]
					+","+ lColorFactors[4] +","+ lColorFactors[5] +","+ lColorFactors[6] +","+ lColorFactors[7]);

			mAnimation.showStatus(getString(R.string.touch_screen_start));

			if (mPartie.mMultiplayerType == 3) {
				final SFSObject lParams = new SFSObject();
				lParams.putInt("ReqNo", 0);
				mSfsClient.send(new ExtensionRequest("roomProp", lParams));

				// With fewer than two users in the room, status -1 holds the game until players
				// join.
				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = -1;
					mAnimation.showStatus(getString(R.string.waiting_for_players));
				}
			}
		}

		mIsLeavePossible = true;
	}

	/**
	 * Lässt Computer ausspielen für aktuellen Player oder Player für menschen (View)
	 */
	private void runGame() {

		if (mPartie.mGameStatus == 1) {

 			mIsLeavePossible = false;
			// Player 0 is the local human. Remote players get message 19, and this side waits in
			// status 14.
			if (mSpiel.getNextPlayer() == 0 || isRemotePlayer(mSpiel.getNextPlayer())) {
				// Player

				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(19, "" + mSpiel.getNextPlayer());
					mPartie.mGameStatus = 14;
				} else {
					mPartie.mGameStatus = 2;
					mIsLeavePossible = true;
					final int onlyCard = mAnimation.setPossibleCards(mPartie.getPlayers().get(0).getCardStock(), mSpiel, mStich);
					// When exactly one card is playable, its index is returned and played
					// automatically; -1 means a choice is needed.
					if (mAnimation.isAutoResume() && onlyCard > -1) {
						// there is only one possible card
						playHumanCard(onlyCard);
					}
				}
			} else
				// Computer
				playCompStichCard(mSpiel.getNextPlayer());
		}
	}


	/**
	 * Computer spielt Karte aus für Player pCompPlayer
	 */
	private void playCompStichCard(int pCompPlayer) {

		final Card lCard = mSpiel.getPlayers().get(pCompPlayer).getBestCard(mPartie, mSpiel, mStich, mCounter);
		// Add to stich
		mStich.addCard(lCard);

		mAnimation.addStichCard(lCard.getCard());

		// Animation with AndEngine
		mAnimation.moveComputerCard(pCompPlayer, lCard.getCard());

		mPartie.mGameStatus = 16;

		// Send played card to client
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(1, lCard.getCard() +","+ pCompPlayer);
			if (mStich.getCardCount() < 4) {
				// Seats wrap from 3 to 0, so player 3 is followed by player 0.
				int lNextPlayer = pCompPlayer+ 1;
				if (lNextPlayer > 3)
					lNextPlayer = 0;
				//  Show status to player
				mAnimation.showStatus(lNextPlayer);
			}
		}

		mLog.addEvent(5, mPartie.getSpieleCount(), mSpiel.getStichCount(), mSpiel.getNextPlayer(),
				lCard.getCard(), "", 0, "", 0, 0, 0, 0);
	}

	private void checkNextStep() {

		// is the stich full?
		if (mStich.getCardCount() > 3) {
			// Stich full, we have a winner

			mPartie.mGameStatus = 5;
			mIsLeavePossible = true;

			mPartie.mWinner = mStich.getWinner();

			// Add stich
			mCounter.addStiche(mPartie.mWinner, 1);

			//Animation change Stich points
			mAnimation.setStichPoints(mPartie.mWinner, mStich.getPoints() * mCounter.getTrumpfFactor() );

			// Send stich points to client
			if (mPartie.mMultiplayerMode == 1) {
				final String lData = ""+ mPartie.mWinner +","+ mStich.getPoints();
				sendMessage(8, lData);

				int lWeisPlayer = 0;
				// lWeisPlayer stays 0 when neither the winner nor the partner is remote. Winner 0
				// is local, so its partner is not asked.
				if (isRemotePlayer(mPartie.mWinner))
					lWeisPlayer = mPartie.mWinner;
				else
					if (isRemotePlayer(KI.getPartnerPlayer(mPartie.mWinner)) && mPartie.mWinner != 0)
						// Partner gehört Remote Player
						lWeisPlayer = KI.getPartnerPlayer(mPartie.mWinner);

				// A client is asked only when no weis or Stoecke dialog is pending here, the same
				// conditions endOfStich checks.
				if (lWeisPlayer > 0
						&& ( mPartie.mWeisSetting != 0
								|| mSpiel.getWeisCount() <= 0
								|| mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() <= 2)
								&& ( mSpiel.getStoeckeCount() != 2 || mPartie.mWeisSetting != 0)) {

					mPartie.mGameStatus = 21;
					mAnimation.showStatus(getString(R.string.waiting_to_client));

					sendMessage(24, ""+lWeisPlayer);
				} else
					mAnimation.showStatus(getString(R.string.touch_screen));
			}

			// The stich winner leads the next stich.
			mSpiel.setNextPlayer(mPartie.mWinner);

			mLog.addEvent(7, 0, 0, mPartie.mWinner,
					"", "", 0, "", mStich.getPoints(), 0, 0, 0);

			// A round has nine stiche with 36 cards and four players, so the round ends after the
			// ninth.
			if (mSpiel.getStichCount() > 8) {
				// Save round counter to partie
				saveRoundCounter();
				setSpielPoints(mPartie.mWinner);
			}

			mAnimation.showUndoButton();
			mAnimation.showLogButton();

			// Auto start new stich
			mAnimation.autoContinue(3500L);
		} else
			// next player
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() +1);
	}

}
