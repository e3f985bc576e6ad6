/*
 * Runs one four-seat card game on AndEngine, either against computer seats or over Bluetooth (type
 * 1), local WiFi sockets (type 2) or SmartFoxServer (type 3); mMultiplayerMode 1 is the host and 2
 * is a client. The engine callbacks load textures and build the scene, onPopulateScene creates
 * Animation and Counter, and setGameMode picks the transport. From then on, taps (touchScreen) and
 * Animation events posted to mSpriteHandler move mPartie.mGameStatus through initSpiel,
 * startSpiel, initTrumpf, initStich, runGame, checkNextStep and endOfStich. A host mirrors each
 * step to its peers with sendMessage as comma-separated text whose first field is a SEND_ or ASK_
 * code, and every transport hands received text to decodeMessage, which repeats the step on the
 * client. The state all of this shares is mPartie, mSpiel, mStich, mCounter, mPlayers and
 * mRemotePlayers; stich cards, trumpf and points are also written to mLog so that restoreGame can
 * replay a saved local game.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.util.FPSLogger;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData.DefaultDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.IPUtils;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.RoomExtension;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.requests.SubscribeRoomGroupRequest;

/**
 * The activity takes scene touches through onSceneTouchEvent and SmartFox events through dispatch.
 * The two flag interfaces are the AndEngine multiplayer example flag sets that the socket messages
 * build on.
 */
@SuppressWarnings("deprecation")
public class SchieberActivity
	extends SimpleBaseGameActivity
	implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

	/**
	 * The camera spans the fixed 1280x768 world set up in onCreateEngineOptions; every position
	 * used by Animation lives in that space.
	 */
	private Camera mCamera;
	private Scene mScene;
	/**
	 * The texture atlases are filled in onCreateResources and handed to Animation in
	 * onPopulateScene, so they must be loaded before the scene is populated.
	 */
	private BitmapTextureAtlas mTrumpfColorTexture;
	private BitmapTextureAtlas mButtonTexture;
	private TiledTextureRegion mButtonsTextureRegion;
	private BitmapTextureAtlas mCardDeckTexture;

	/**
	 * This is the application context, set in onCreate. Toasts, Counter, Animation and the
	 * preference reads use it because it outlives dialogs.
	 */
	private Context mCtx;

	/**
	 * The match state is built from the intent extras in onCreate. It holds the status machine
	 * (mGameStatus and mGameStatusSaved), the transport type and mode, the local seat, the players
	 * and the dealer. Nearly every method here reads it.
	 */
	private Partie mPartie;

	/**
	 * These are the players of mPartie. Index 0 is drawn as the local hand. The list is assigned
	 * in initPartie, restoreGame, the SEND_GAME_TYP case and online room joins.
	 */
	private ArrayList<Player> mPlayers;
	/**
	 * This is the current Spiel, replaced by initSpiel, restoreGame and the client's first
	 * SEND_CARDSTOCK. mStich is the stich in progress inside it.
	 */
	private Spiel mSpiel;
	private Stich mStich;
	/**
	 * The game log records every step for restoreGame and sendLog; resetGame replaces it.
	 */
	private GameLog mLog;
	/**
	 * The score keeper. It is created in onPopulateScene and replaced by resetGame and by the
	 * client reset cases; both replacements keep the Animation reference.
	 */
	private Counter mCounter;

	/**
	 * Message codes, sent as the first field of every text message. Codes 0 to 33 go from the host
	 * to clients, and 51 to 55 go from clients to the host. sendMessage puts the code in front,
	 * and decodeMessage switches on it after Integer.valueOf, so both sides must use the same
	 * numbers.
	 */
	public final static int SEND_CARDSTOCK = 0;
	public final static int SEND_CARD = 1;
	public final static int SEND_PLAYERS = 2;
	public final static int SEND_TRUMPF = 4;
	public final static int SEND_COUNTER = 5;
	public final static int SEND_CLEAR_TABLE = 6;
	public final static int SEND_STICH_POINTS = 8;
	public final static int SEND_END_POINTS = 10;
	public final static int SEND_TRUMPF_FACTORS = 11;
	public final static int SEND_GAME_TYP = 12;
	public final static int SEND_SHOW_WEIS = 13;
	public final static int SEND_REMOVE_WEIS = 14;
	public final static int SEND_SPIEL_DIALOG = 15;
	public final static int SEND_REMOVE_SPIEL_DIALOG = 16;
	public final static int SEND_REMOVE_WIN_DIALOG = 17;
	public final static int SEND_WIN_DIALOG = 18;
	public final static int ASK_FOR_CARD = 19;
	public final static int ASK_FOR_TRUMPF = 20;
	public final static int SEND_NEW_STICH = 21;
	public final static int SEND_UNDO_CARD = 22;
	public final static int SEND_WRONG_ROLE = 23;
	public final static int SEND_ASK_FOR_TOUCH = 24;
	public final static int SEND_RESET_PLAYGROUND = 25;
	public final static int SEND_CHAT_MESSAGE = 26;
	public final static int SEND_WRONG_GAME_TYPE = 31;
	public final static int SEND_UNDO_STICH = 32;
	public final static int SEND_ASK_FOR_NEW_GAME = 33;

	/**
	 * These client-to-host codes are routed differently in sendMessage. Over WiFi, 51 to 54 go to
	 * the server connector and not the broadcast; online, each of them is sent as its own
	 * extension command.
	 */
	public final static int SEND_CLIENT_PLAYER_ROLE = 51;
	public final static int SEND_CLIENT_CARD = 52;
	public final static int SEND_CLIENT_TRUMPF = 53;
	public final static int SEND_CLIENT_TOUCH = 54;
	public final static int SEND_CLIENT_RECEIPT = 55;

	/**
	 * Region library read from spritesheets.xml in onCreateResources; it stays null if the XML
	 * cannot be parsed.
	 */
	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;

	/**
	 * One font file at three sizes, created in onCreateResources and passed to Animation.
	 */
	private Font mFontLarge;
	private Font mFontMedium;
	private Font mFontSmall;

	/**
	 * Step added to the achievement counters in saveRoundCounter each time a Spiel is counted.
	 */
	private static int ACHIEVEMENT_INCREMENT = 1;

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the matching dialog for
	 * each one.
	 */
	private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG_UPLOAD_SCORE = 9;
	private static final int DIALOG_CHOOSE_SERVER_OR_CLIENT_ID = 7;
	private static final int DIALOG_ENTER_SERVER_IP_ID = 8;

	private static final int DIALOG_SFS_CONNECTING_ID = 10;
	private static final int DIALOG_SFS_CONNECTION_ERROR_ID = 11;
	private static final int DIALOG_SFS_LOGIN_ID = 12;
	private static final int DIALOG_SFS_LOGIN_ERROR_ID = 13;
	private static final int DIALOG_SFS_CONNECTION_LOST_ID = 14;
	private static final int DIALOG_SFS_ROOM_LIST = 15;
	private static final int DIALOG_SFS_CREATE_ROOM = 16;
	private static final int DIALOG_SFS_CHOOSE_PLAYER_ROLE = 17;
	private static final int DIALOG_SUBSCRIPTION = 18;
	private static final int DIALOG_SFS_CREATE_ROOM_ERROR = 19;
	private static final int DIALOG_UPDATE = 20;
	private static final int DIALOG_SFS_INPUT_PASSWORD = 21;

	/**
	 * Member object for the chat services
	 */
	private BluetoothService mBluetoothService = null;

	//Name of the connected device
	private String mConnectedDeviceName = null;

	//Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Pool of reusable socket messages. initMessagePool registers flag 1 as AddWIFIMessage, and
	 * sendMessage obtains, fills, sends and recycles one per message.
	 */
	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();

	/**
	 * Server address for initClient. It starts as the loopback address and is replaced by the text
	 * in the IP dialog before connecting.
	 */
	private String mServerIP = "127.0.0.1";

	/**
	 * mServerConnector is the client side of a WiFi game and mSocketServer the host side. Only the
	 * one for the current mode is created; onDestroy terminates whichever exists.
	 */
	private ServerConnector<SocketConnection> mServerConnector;
	private SocketServer<SocketConnectionClientConnector> mSocketServer;

	/**
	 * UDP discovery pair for WiFi. The host's server answers on port 4445, and the client's
	 * discovery fills in the IP dialog.
	 */
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;

	/**
	 * Controls whether onBackPressed shows the close panel. It is cleared while the trumpf panel,
	 * a weis or a spiel panel is up, and while a computer seat plays.
	 */
	private boolean mIsLeavePossible = true;
	/**
	 * The WiFi lock is acquired in onCreate and released in onDestroy only if it is still held.
	 */
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;

	/**
	 * mAnimation draws the table and posts sprite and animation events to mSpriteHandler; it is
	 * created in onPopulateScene.
	 */
	private Animation mAnimation;
	private EditText mChatText;
	private Button mSendButton;

	/**
	 * mHideButton's label doubles as the chat on/off state read by showChat and the chat message
	 * case.
	 */
	private Button mHideButton;

	private RepeatingSpriteBackground mBackground;
	private EditText ipEditText;
	/** The ad */
	private AdView mAdView;
	private SmartAdServerAdBannerView mAdServerView;
	private InterstitialAd mInterstitial;
	/** A request to the ad server */
	private AdRequest mAdRequest;
	private SmartAdServerAd mAdServerAd;
	/**
	 * Created only for online play. It is paused when a card or trumpf is chosen and resumed when
	 * the server asks for the next card, trumpf or new game.
	 */
	private AutoPlayTimer mAutoPlayTimer;
	/**
	 * mAdActive gates all ad code in onSetContentView, showAd and removeAd.
	 */
	private boolean mAdActive = false;
	/**
	 * When set, the interstitial listener closes the activity after the ad is closed or fails to
	 * load.
	 */
	private boolean endAfterAd = false;
	private Sound mBellSound;
	private Sound mDoorSound;

	/**
	 * -1 means no network connection has started yet; the WiFi listeners set it to 20 or 21.
	 */
	private volatile int mConnectStatus = -1;
	/**
	 * Push registration id obtained in onCreate; sendInvitation passes it with open-room
	 * invitations.
	 */
	private String mRegId;
	/**
	 * Last error text from a SmartFox event. The error and password dialogs show it, and their
	 * buttons clear it.
	 */
	private String mLoginError = "";
	private SmartFox mSfsClient;
	/**
	 * mOnlineName is the name the SmartFox login returned, shown again in the login error dialog.
	 * mPassword and mRoomName describe the room being created or joined.
	 */
	private String mOnlineName;
	private String mPassword;
	private String mRoomName = "";
	/**
	 * The room from the latest roomJoin event, the lobby included; resetGame, the invite button
	 * and sendInvitation read it.
	 */
	private Room mRoom;
	/**
	 * Seats claimed by remote clients through SEND_CLIENT_PLAYER_ROLE. isRemotePlayer decides from
	 * this list whether a seat is asked over the network instead of played by the computer.
	 */
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
	/**
	 * Set when this user creates a room. An admin sends the game parameters to the room extension
	 * on joining, while others read them from room variables.
	 */
	private boolean mSFSAdmin;

	private ProgressDialog mProgressDialog;
	/**
	 * Waits for the WiFi or Bluetooth peers and then sends the game setup. A new thread is started
	 * each time the progress dialog is prepared.
	 */
	private ProgressThread mProgressThread;

	/**
	 * Receives the Bluetooth service's messages on the UI thread. A state change, a read, the
	 * device name and a toast are each handled here, and every message then passes its arg1 to
	 * setStatusMessage.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case BluetoothService.MESSAGE_STATE_CHANGE:
					// connection state changed
					switch (msg.arg1) {
						case BluetoothService.STATE_CONNECTED:
							// Status 3 is one of the values that let ProgressThread stop waiting.
							mConnectStatus = 3;
							// A Bluetooth client announces its seat and name as soon as the link
							// is up.
							if (mPartie.mMultiplayerMode == 2)
								sendPlayerRoleName();
							break;
					}
					break;
				case BluetoothService.MESSAGE_READ:
					// Only the first msg.arg1 bytes of the buffer belong to this message. The
					// String uses the platform charset, the same one sendMessage uses for
					// getBytes.
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String readMessage = new String(readBuf, 0, msg.arg1);
					decodeMessage(readMessage);

					break;
				case BluetoothService.MESSAGE_DEVICE_NAME:
					//save the connected device's name
					mConnectedDeviceName = msg.getData().getString("device_name");
					Toast.makeText(mCtx, "Connected to "
									+ mConnectedDeviceName, Toast.LENGTH_SHORT)
							.show();
					break;
				case BluetoothService.MESSAGE_TOAST:
					Toast.makeText(mCtx, msg.getData().getString("toast"), Toast.LENGTH_LONG).show();
					// A toast with Action 0 ends the game without saving. Bundle.getInt returns 0
					// for a missing key, so a toast without an Action extra ends the game too.
					if (msg.getData().getInt("Action") == 0) {
						mPartie.mSaveGame = false;
						finish();
					}
					break;
			}
			setStatusMessage(msg.arg1);
		}
	};

	/**
	 * Handles the callback messages that drive the game state machine.
	 */
	private final Handler mSpriteHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Each event carries its kind in msg.what and, in its data, a hand position (cardNo)
			// and a sprite id (id), both 0 when missing. Most cases first compare mGameStatus with
			// the status set when the step began. A late or repeated event therefore falls through
			// without moving the game a second time.
			Bundle data = msg.getData();
			int cardNo = data.getInt("cardNo", 0);
			int id = data.getInt("id", 0);
			switch (msg.what) {
			case Animation.MOVE_HUMAN_CARD:
				// human player has played a card
				if (mPartie.mGameStatus == Partie.STATUS_MOVE_HUMAN_CARD) {
					// The card leaves the local hand only after its move ends. playHumanCard had
					// already added it to mStich and dropped it from the weis list.
					mPlayers.get(0).removeCard(cardNo);

					// In mode 2 the card goes out as "cardNo,localPlayer" in SEND_CLIENT_CARD, and
					// the game waits for the server instead of advancing locally.
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
						// For example, hand position 3 played by local seat 2 is sent as "52,3,2".
						// The host's SEND_CLIENT_CARD case reads the position and the seat.
						SchieberActivity.this.sendMessage(SEND_CLIENT_CARD,
								cardNo + "," + mPartie.mLocalPlayer);
					} else {
						// In a local or host game, checkNextStep either closes a full stich or
						// moves the seat on. runGame then plays only if the status is still
						// RUNNING.
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						checkNextStep();
						runGame();
					}
				}
				break;

			case Animation.MOVE_COMP_CARD:
				// A computer card, or on the host a card from SEND_CLIENT_CARD (which also sets
				// MOVE_COMP_CARD), has landed. A client's SEND_CARD case does not set this status,
				// so on a client only the receipt below is sent.
				if (mPartie.mGameStatus == Partie.STATUS_MOVE_COMP_CARD) {
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					checkNextStep();
					runGame();
				}
				// Online, each finished card move is acknowledged to the room extension with an
				// empty RECEIPT request. The same acknowledgement follows several other animations
				// and decodeMessage cases.
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				break;

			case Animation.MOVE_LAST_WEIS_CARD:
				// All weis cards are shown. A host or local game moves to REMOVE_WEIS, so the next
				// tap or auto-continue calls endOfStich to take them back. A client waits for
				// SEND_REMOVE_WEIS instead.
				if (mPartie.mGameStatus == Partie.STATUS_SHOW_WEIS) {
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
						if (mPartie.mMultiplayerType == 3) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
									mSfsClient.getLastJoinedRoom()));
						}
					} else {
						mPartie.mGameStatus = Partie.STATUS_REMOVE_WEIS;
					}
					// The weis stays visible for 3500 ms unless someone taps first. The stich end
					// uses the same delay and the spiel panel 10000 ms.
					mAnimation.autoContinue(3500L);
				}
				break;

			case Animation.REMOVE_LAST_WEIS_CARD:
				// The weis cards are gone and leaving is allowed again. On a host or local game,
				// STICH_END makes the next touchScreen call endOfStich again, which shows the next
				// pending weis or books the stich.
				if (mPartie.mGameStatus == Partie.STATUS_WEIS_REMOVED) {
					mIsLeavePossible = true;
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
						if (mPartie.mMultiplayerType == 3) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT",
									obj, mSfsClient.getLastJoinedRoom()));
						}
					} else {
						mPartie.mGameStatus = Partie.STATUS_STICH_END;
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
							// The remote tap is asked for only if the host has nothing left to
							// show: with weis setting 0, a last weis of quantity above 2 or a
							// Stöcke count of 2 must first go through endOfStich. checkNextStep
							// uses the same test.
							if (schiebePlayer > 0
									&& (mPartie.mWeisSetting != 0
											|| mSpiel.getWeisCount() <= 0 || mSpiel
											.getWeise()
											.get(mSpiel.getWeisCount() - 1)
											.getQuantity() <= 2)
									&& (mSpiel.getStoeckeCount() != 2 || mPartie.mWeisSetting != 0)) {
								mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
								mAnimation
										.showStatus(getString(R.string.waiting_to_client));
								SchieberActivity.this.sendMessage(SEND_ASK_FOR_TOUCH,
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

			case Animation.REMOVE_STICH_CARD:
				if (mPartie.mGameStatus == Partie.STATUS_REMOVE_STICH) {
					// A stich count above 8 is treated as the end of the Spiel. setSpielPoints
					// already added the last-stich bonus in checkNextStep.
					if (mSpiel.getStichCount() > 8) {
						mPartie.mGameStatus = Partie.STATUS_SPIEL_END;
						hideChat();
						mAnimation.showSpielPanel(mCounter, mSpiel);
						if (mPartie.mMultiplayerMode == 1) {
							// The next dealer index wraps past 3 back into 0..3, so dealer 2 gives
							// 4 and becomes 0. Peers get it as the last field of SEND_SPIEL_DIALOG.
							int nextGeberIndex = mPartie.getGeber() + 2;
							if (nextGeberIndex > 3) {
								nextGeberIndex -= 4;
							}
							// Seven fields after the code: team 1 and team 2 stich points, team 1
							// and team 2 weis points, team 1 and team 2 stiche, and the next
							// dealer. The client's SEND_SPIEL_DIALOG case reads them as s[1] to
							// s[7].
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
							SchieberActivity.this.sendMessage(SEND_SPIEL_DIALOG,
									team12points);
							mAnimation.showStatus(nextGeberIndex);
						}
						mAnimation.autoContinue(10000L);
					} else {
						// Not the last stich yet. initStich opens the next stich and tells clients
						// who leads, then runGame asks the stich winner, set in checkNextStep, for
						// a card.
						initStich();
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						runGame();
					}
				}
				break;

			case Animation.REMOVE_LAST_STICH_CARD:
				// The cards of the final stich are cleared; online this is only acknowledged,
				// since the server drives what follows.
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				break;

			// Dealing is done. Hosts and local games start the Spiel here. A restored game sits in
			// STATUS_CONTINUE and waits for YES on the continue panel, which calls startSpiel
			// itself; this keeps the Spiel from starting twice.
			case Animation.MOVE_LAST_STOCK_CARD:
				if (mPartie.mMultiplayerType == 3) {
					SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj,
							mSfsClient.getLastJoinedRoom()));
				}
				if (mPartie.mMultiplayerMode != 2
						&& mPartie.mGameStatus != Partie.STATUS_CONTINUE) {
					startSpiel();
				}
				break;

			case Animation.RESET_LAST_STOCK_CARD:
				// After a reset deal, only a local game or a host returns to START_GAME. A network
				// client keeps its status and waits for the host.
				if (mPartie.mMultiplayerType != 0
						&& mPartie.mMultiplayerMode != 1) {
					break;
				}
				mPartie.mGameStatus = Partie.STATUS_START_GAME;
				break;

			// The delay set by autoContinue and a real tap both end in touchScreen, so the two
			// paths cannot diverge.
			case Animation.AUTO_CONTINUE:
				touchScreen();
				break;

			case Animation.CARD_SPRITE:
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN) {
					// cardNo 99 requests auto play. The local hint card and the local hand go to
					// KI.getCardNumber, and the hand position it returns is played as if tapped.
					if (cardNo == 99) {
						// auto play card requested
						cardNo = KI.getCardNumber(mSpiel.getPlayers()
								.get(0).getHintCard(mPartie, mSpiel, mStich,
								mCounter).getCard(),
								mPartie.getPlayers().get(0)
										.getCardStock());
					}
					playHumanCard(cardNo);
				}
				break;

			case Animation.TRUMPF_COLOR_SPRITE:
				if (mPartie.mGameStatus == Partie.STATUS_WAITING_FOR_TRUMPF) {
					// The timer stops while the choice is passed on; the ASK_FOR_TRUMPF case in
					// decodeMessage resumes it the next time.
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.pause();
					}
					// id 99 requests an automatic choice. The colour from setTrumpfColor is looked
					// up case-insensitively in Animation's colour list to get its index, and "X"
					// becomes 8, the push. If nothing matches, id stays 99.
					if (id == 99) {
						// auto play requested
						final String trumpfColor = mPlayers.get(0)
								.setTrumpfColor(mSpiel,
										mCounter.getColorFactors(),
										mPartie.mCardColors);
						for (int i = 0; i < mAnimation.getCardColors().length; i++) {
							if (mAnimation.getCardColors()[i]
									.equalsIgnoreCase(trumpfColor)) {
								id = i;
								break;
							}
						}
						if (trumpfColor.equalsIgnoreCase("X")) {
							id = 8;
						}
					}
					// remove trumpf panel and set trumpf color
					mAnimation.removeTrumpfPanel();
					// Closing the panel ends the blocked phase, so leaving and the chat are
					// allowed again before the choice is passed on.
					mIsLeavePossible = true;
					showChat();
					if (mPartie.mMultiplayerMode == 2) {
						// In mode 2, only Coiffeur type 5 with choice 6 or 7 is handled locally.
						// Every other choice goes out as SEND_CLIENT_TRUMPF, with "-" when no
						// Coiffeur colour is set.
						if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR
								|| (id != 6 && id != 7)) {
							mSpiel.setCoiffeurHasGeschoben(mPartie.mLocalPlayer);
							mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;

							if (mSpiel.getCoiffeurTrumpfColor()
									.equalsIgnoreCase("")) {
								SchieberActivity.this.sendMessage(SEND_CLIENT_TRUMPF,
										String.valueOf(id) + ",-");
							} else {
								SchieberActivity.this.sendMessage(SEND_CLIENT_TRUMPF,
										String.valueOf(id) + ","
												+ mSpiel.getCoiffeurTrumpfColor());
							}
							// The Coiffeur colour is cleared after it has been sent, so the next
							// choice starts without it.
							mSpiel.setCoiffeurTrumpfColor("");
						} else {
							// Coiffeur choices 6 and 7 stay local because initTrumpf answers them
							// by reopening the panel with the adjusted factors.
							trumpfButtonPressed(id);
						}
					} else {
						// Local or host: RUNNING is set first so that runGame, which
						// trumpfButtonPressed calls once a trumpf is fixed, actually plays.
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						trumpfButtonPressed(id);
					}
				}
				break;

			case Animation.BUTTON_SPRITE:
				// Undo is accepted while cards are being taken back one by one (UNDO_CARD), or
				// right after a stich closed (STICH_END), and only for the undo button.
				if ((mPartie.mGameStatus == Partie.STATUS_UNDO_CARD
						|| mPartie.mGameStatus == Partie.STATUS_STICH_END) && id == ButtonSprite.UNDO_BUTTON) {
					if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
						int schriberPoints = 0;
						if (mSpiel.getStichCount() > 8) {
							// the spiel points event of the last stich
							mLog.removeLastEvent();
							schriberPoints += 5;
							if (mCounter.getMatchTeam() > 0) {
								schriberPoints += 100;
							}
						}
						// The total is negated, so undoing a stich subtracts its points. For
						// example, on the last stich with a match, 20 points become
						// (20 + 5 + 100) * -1 = -125. Clients booked them all; here the stich's own
						// points are booked only when play goes on past it, so only the rest is
						// taken back.
						schriberPoints = (mStich.getPoints() + schriberPoints) * -1;
						mCounter.addStichPoints(mStich.getWinner(),
								schriberPoints + mStich.getPoints());
						// This takes back the stich that checkNextStep counted for
						// mPartie.mWinner.
						mCounter.addStiche(mPartie.mWinner, -1);

						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(SEND_STICH_POINTS,
									mStich.getWinner() + ","
											+ schriberPoints);
						}
					}
					// While the current stich holds cards, the last card goes back to its hand in
					// Animation and its log entry is dropped. Staying in UNDO_CARD keeps this
					// branch open for the next press; clients repeat the undo from SEND_UNDO_CARD.
					if (mStich.getCardCount() > 0) {
						mPartie.mGameStatus = Partie.STATUS_UNDO_CARD;
						mLog.removeLastEvent();
						mAnimation.undoCard();
						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(SEND_UNDO_CARD, "");
						}
					} else {
						showCounter();
						// An empty stich that has an earlier stich reopens that earlier one. Its
						// winner leads again and the status returns to STICH_END, so the same
						// button can take back its cards as well. With no earlier stich, play
						// resumes.
						if (mSpiel.getStichCount() > 1) {
							mPartie.mGameStatus = Partie.STATUS_STICH_END;
							mSpiel.removeCurrentStich();
							mStich = mSpiel.getLastStich();
							// The stich lies on the table again, so its points come off until play
							// goes on past it.
							mCounter.addStichPoints(mStich.getWinner(), -mStich.getPoints());
							// the first card and the start of the removed stich
							mLog.removeLastEvent();
							mLog.removeLastEvent();
							mAnimation.undoLastStich(mStich);
							// The reopened stich's winner is set both as next player and as
							// mPartie.mWinner, which the STICH_END undo branch and endOfStich
							// read.
							mSpiel.setNextPlayer(mStich.getWinner());
							mPartie.mWinner = mStich.getWinner();
							mAnimation.showUndoButton();
							if (mPartie.mMultiplayerMode == 1) {
								SchieberActivity.this.sendMessage(SEND_UNDO_STICH, "");
							}
							mAnimation.showTrumpfColor(
									mStich.getTrumpfColor(),
									mSpiel.getTrumpfPlayer(),
									mCounter.getTrumpfFactor(),
									mSpiel.getSchiebePlayer());
						} else {
							mPartie.mGameStatus = Partie.STATUS_RUNNING;
							runGame();
						}
					}
				}
				// The hint only marks a card; the player still has to tap it to play.
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN
						&& id == ButtonSprite.HINT_BUTTON) {
					// Show hint card
					Card card = mSpiel.getPlayers().get(0)
							.getHintCard(mPartie, mSpiel, mStich, mCounter);
					mAnimation.showHintCard(card);
				}
				// The status is saved so the TOUCH_TEXT case can restore it whatever the answer.
				// mRoom comes from an online room join, where roomJoin shows this button to the
				// admin.
				if (id == ButtonSprite.INVITE_BUTTON) {
					mPartie.mGameStatusSaved = mPartie.mGameStatus;
					mPartie.mGameStatus = Partie.STATUS_SHOW_INVITATION;
					mAnimation.showInvitePanel(mRoom.isPasswordProtected());
				}
				// Sending the log is offered only between stiche; the TOUCH_TEXT case returns to
				// STICH_END afterwards.
				if (id == ButtonSprite.LOG_BUTTON
						&& mPartie.mGameStatus == Partie.STATUS_STICH_END) {
					mPartie.mGameStatus = Partie.STATUS_SEND_LOG;
					mAnimation.showSendLogDialog();
				}
				break;

			case Animation.REMOVE_SPIEL_PANEL:
				// After the spiel panel the next Spiel is dealt. If the game has ended, or was
				// continued past its end and the last stich is done, the new-game question comes
				// instead.
				if (mPartie.mGameStatus == Partie.STATUS_SPIEL_END) {
					if (!mPartie.mEndOfGame
							&& !(mPartie.mContinueGame && mSpiel
									.getStichCount() > 8)) {
						// A Coiffeur Partie ends after 16 Spiele. The end panel replaces the next
						// deal, and the break skips initSpiel.
						if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR
								&& mPartie.getSpieleCount() == 16) {
							mPartie.mGameStatus = Partie.STATUS_PARTIE_END;
							mAnimation.showCoiffeurEndPanel(mCounter.getCoiffeurWinnerTeam(),
									mPartie.mMultiplayerMode);
							if (mPartie.mMultiplayerMode == 1) {
								SchieberActivity.this.sendMessage(SEND_WIN_DIALOG,
										"" + mCounter.getCoiffeurWinnerTeam());
							}
							// store a new local coiffeur high score
							if (mCounter.getWinnerTeam() == 1
									&& mPartie.mMultiplayerType == 0) {
								// The best Coiffeur score in the GoogleGamesService preferences is
								// replaced only by a larger team 1 total from a game against
								// computer seats. The default of -1 lets any total of 0 or more
								// become the first entry.
								SharedPreferences prefs = getApplicationContext()
										.getSharedPreferences("GoogleGamesService", 0);
								SharedPreferences.Editor editor = prefs.edit();
								if (mCounter.getCoiffeurTeamPartieTotalPoints(1)
										> prefs.getInt("coiffeur_high_score", -1)) {
									editor.putInt("coiffeur_high_score",
											mCounter.getCoiffeurTeamPartieTotalPoints(1));
									editor.commit();
								}
							}
							break;
						}
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						initSpiel();
					} else {
						mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
						mAnimation.showNewGameDialog();
					}
				}
				break;

			case Animation.TOUCH_TEXT:
				// OK on the end panel sets mEndOfGame, so the next touch reaches endOfStich's
				// new-game branch. Continue sets mContinueGame, which keeps endOfStich from
				// calling setEndOfGame again. STICH_END is set so that the next tap goes to
				// endOfStich.
				if (mPartie.mGameStatus == Partie.STATUS_PARTIE_END) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
					if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
						mAnimation.removeEndPanel();
						showChat();
						if (id == Animation.TOUCH_TEXT_OK) {
							mPartie.mEndOfGame = true;
						} else if (id == Animation.TOUCH_TEXT_CONTINUE_GAME) {
							mPartie.mContinueGame = true;
						}
						if (mPartie.mMultiplayerMode == 1) {
							SchieberActivity.this.sendMessage(SEND_REMOVE_WIN_DIALOG, "");
						}
					} else {
						mAnimation.removeStandardDialog();
						mPartie.mEndOfGame = true;
					}
				}
				// These blocks are separate ifs, not a chain, so each one sees any status the
				// block before it set; their order decides which can follow another within one
				// event.
				if (mPartie.mGameStatus == Partie.STATUS_NEW_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						// Online, YES only pauses the timer and acknowledges with RECEIPT. The
						// local reset is left to the reset cases in decodeMessage.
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
					} else if (id == Animation.TOUCH_TEXT_NO) {
						endActivity();
					}
					showChat();
				}
				// On the close panel, YES in the local save variant writes the log as CSV and
				// returns result 1 to the caller. YES and NO both clear mSaveGame so that
				// onDestroy does not save again. Any other answer restores the saved status, and a
				// host calls runGame, which acts only if that status is RUNNING.
				if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME
						|| mPartie.mGameStatus == Partie.STATUS_STOP_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME) {
							setResult(1);
							try {
								mLog.writeCSV(mCtx, mPartie.getStichCount());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mPartie.mSaveGame = false;
						endActivity();
					} else if (id == Animation.TOUCH_TEXT_NO) {
						mPartie.mSaveGame = false;
						endActivity();
					} else {
						mPartie.mGameStatus = mPartie.mGameStatusSaved;
						if (mPartie.mMultiplayerMode == 1) {
							runGame();
						}
					}
				}
				// The invitation answer restores the status the invite button saved; OK hides the
				// button and sends the invitation.
				if (mPartie.mGameStatus == Partie.STATUS_SHOW_INVITATION) {
					mPartie.mGameStatus = mPartie.mGameStatusSaved;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						mAnimation.hideInviteButton();
						sendInvitation();
					}
				}
				if (mPartie.mGameStatus == Partie.STATUS_SEND_LOG) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						sendLog();
					}
				}
				// On the continue panel after restoreGame, YES starts the replayed Spiel and any
				// other answer closes the activity.
				if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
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

	public SchieberActivity() {
		// The message type must be registered before sendMessage's first obtainMessage, so it is
		// registered at construction.
		initMessagePool();
	}

	private void initMessagePool() {
		// Flag 1 is the only game message type; the socket server and client register the same
		// flag for their handlers.
		this.mMessagePool.registerMessage((short) 1, AddWIFIMessage.class);
	}

	
	private View.OnClickListener sendButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Online chat puts the sender's SmartFox name and a newline in front of the text, and
			// sendMessage sends it as a public room message under code 26. Empty input is ignored
			// and the field is cleared after sending.
			if (!mChatText.getText().toString().equalsIgnoreCase("")) {
				String text = mSfsClient.getMySelf().getName() +":\n"+ mChatText.getText().toString();
				sendMessage(SEND_CHAT_MESSAGE, text);
				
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
			// The button's own label records the chat state: while it reads chat_off the chat is
			// shown. showChat and the SEND_CHAT_MESSAGE case test that label.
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

		// The soft keyboard stays hidden until the chat field is focused.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mRegId = Helper.getGCMRegId(this);

		mCtx = getApplicationContext();

		// mPartie must exist before super.onCreate, because AndEngine's onCreate runs
		// onCreateEngineOptions and onSetContentView, and onSetContentView reads
		// mPartie.mMultiplayerType.
		mPartie = new Partie(getIntent().getExtras(), mCtx);

		ipEditText = new EditText(this);

		mLog = new GameLog();

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A WiFi lock keeps the radio awake for socket play. Without the permission, acquire
		// throws SecurityException and the game continues without the lock.
		mWifiLock = mWifiManager.createWifiLock("WakeLockPermissionTest");
		try {
			mWifiLock.acquire();
		} catch (SecurityException e) {
			// intentionally nothing
		}

		super.onCreate(pSavedInstanceState);
	}



	@Override
	public void onPause() {
		// Ads exist only when onSetContentView created them, hence the null checks here and in
		// onResume and onDestroy.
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

		// Shutdown order: ads and the timer stop, the engine and sprites are released, an
		// unfinished local game is saved, then each transport closes, and the WiFi lock is
		// released last.
		if (mAdView != null)
			mAdView.destroy();

		if (mAutoPlayTimer != null)
			mAutoPlayTimer.cancel();

		super.onDestroy();

		if (mAnimation != null)
			mAnimation.unloadSprites();


		// A save happens only for a game that asked for it (setGameMode sets mSaveGame for local
		// play), has at least one stich and has no winner team yet. Paths that end the game on
		// purpose clear mSaveGame first.
		if (!mPartie.mEndOfGame &&  mPartie != null)
			if (mPartie.mSaveGame && mPartie.getStichCount() > 0 && mPartie.mWinnerTeam == 0) {
				saveGame();
		}

		if (mBluetoothService != null)
			mBluetoothService.stop();

		if (this.mSocketServer != null) {
			try {
				// Clients are told before the server stops. Their ConnectionCloseServerMessage
				// handler in initClient clears mSaveGame and finishes.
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
			// Listeners go first so that the requests below cause no further dispatch calls into
			// this finishing activity.
			mSfsClient.removeAllEventListeners();

			// Online, the user goes back to the lobby room, which leaves the game room, and then
			// logs out.
			if (mSfsClient.getLastJoinedRoom() != null)
				mSfsClient.send( new JoinRoomRequest(getString(R.string.lobbyRoom), "", mSfsClient.getLastJoinedRoom().getId() ) );


			mSfsClient.send( new LogoutRequest() );
		}
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}

	}

	@Override
	public void onBackPressed() {

		// The close panel is offered once a game has started or in any network mode; otherwise
		// back just finishes. The panel appears only while leaving is allowed, and a local game
		// gets the save variant (STATUS_STOP_SAVE_GAME).
		if ( (mPartie != null && mAnimation!= null && mPartie.getStichCount() != 0) ||  mPartie.mMultiplayerMode != 0) {
			if (mIsLeavePossible) {
				mPartie.mGameStatusSaved = mPartie.mGameStatus; // Save game status for resume
				if (mPartie.mMultiplayerMode == 0) {
					mPartie.mGameStatus = Partie.STATUS_STOP_SAVE_GAME;
					mAnimation.showClosePanel(true);
				} else {
					mPartie.mGameStatus = Partie.STATUS_STOP_GAME;
					mAnimation.showClosePanel(false);
				}
			}
			// Once a trumpf is known, its display is drawn again alongside the panel.
			if (mSpiel != null  && ! mSpiel.getTrumpfColor().equalsIgnoreCase(""))
				mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),mSpiel.getSchiebePlayer());
		} else
			finish();

	}

	// The power key ends the activity
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean back;
	    // The power key closes the activity instead of being passed on.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
	    	endActivity();
	    	back = true;
	    } else
	    	back = super.dispatchKeyEvent(event);
	    return back;

	}

	/**
	 * show weis dialog or update counters when end of stich
	 */
	private void endOfStich() {

		// Each call does one step and runs again on the next tap or auto-continue while the status
		// is STICH_END or REMOVE_WEIS. With one weis pending: the first call shows it (SHOW_WEIS),
		// MOVE_LAST_WEIS_CARD sets REMOVE_WEIS, the second call takes it back and lowers the weis
		// count, REMOVE_LAST_WEIS_CARD sets STICH_END, and the third call books the stich.
		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();

		if (mPartie.mGameStatus == Partie.STATUS_REMOVE_WEIS) {

			// Weise are taken from the end of the list, at getWeisCount()-1, and
			// decreaseWeisCounter then points at the one before.
			mPartie.mGameStatus = Partie.STATUS_WEIS_REMOVED;
			mAnimation.removeWeisCards(mSpiel.getWeise().get(mSpiel.getWeisCount()-1));

			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(SEND_REMOVE_WEIS,
						weisToString(mSpiel.getWeise().get(mSpiel.getWeisCount() -1)) + "," + mPartie.mWinner);
			}

			mSpiel.decreaseWeisCounter();

		} else

		if (!mPartie.mEndOfGame && mPartie.mWeisSetting == 0 && mSpiel.getWeisCount() > 0 &&  mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() > 2) {
			// Look for winner team
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			// Set winner, other winner lost game
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR)
				setEndOfGame(mPartie.mWinnerTeam);
			else {
				// Show weis dialog
				final Weis lWeis = mSpiel.getWeise().get(mSpiel.getWeisCount() -1);
				// Reached only while no team has won, or in Coiffeur, or after a continue.
				// showWeisDialog books the weis points at once. The winner test at the start of
				// this branch is what catches a target reached by the weis shown on the previous
				// call.
				showWeisDialog(lWeis, lWeis.getPlayerNo(), lWeis.getValue());
			}
		} else
			// Check Stoecke Team
			if (!mPartie.mEndOfGame && mSpiel.getStoeckeCount() == 2 && mPartie.mWeisSetting == 0) {
				// Look for winner
				mPartie.mWinnerTeam = mCounter.getWinnerTeam();
				if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR)
					setEndOfGame(mPartie.mWinnerTeam);
				else {
					// The Stöcke follow the same path, always worth 20 for getStoeckePlayer and
					// drawn from the first weis entry. Setting the count to 0 makes them show only
					// once.
					final Weis lWeis = mSpiel.getWeise().get(0);
					mSpiel.setStoeckeCount(0);
					showWeisDialog(lWeis, mSpiel.getStoeckePlayer(),20);
				}
			} else


		if (mPartie.mEndOfGame) {
			// End of game, new game
			mPartie.mGameStatus = Partie.STATUS_NEW_GAME;

			// The game has ended: the new-game question is answered through the TOUCH_TEXT case.
			hideChat();
			mAnimation.showNewGameDialog();

		} else {
			showCounter();

			// The stich's own points are added only here, after all weise, and the winner test
			// below sees them.
			mCounter.addStichPoints(mPartie.mWinner, mStich.getPoints());

			mPartie.mWinnerTeam = mCounter.getWinnerTeam();

			// Set winner, other winner lost game
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR)
				setEndOfGame(mPartie.mWinnerTeam);
			else {
				mPartie.mGameStatus = Partie.STATUS_REMOVE_STICH;
				// REMOVE_STICH waits for Animation's REMOVE_STICH_CARD, which opens the next stich
				// or ends the Spiel. Clients clear their table from the winner in
				// SEND_CLEAR_TABLE.
				mAnimation.removeStichCards(mStich.getWinner());
				showCounter();
				
				if (mPartie.mMultiplayerMode == 1) {
					sendMessage(SEND_CLEAR_TABLE, "" + mStich.getWinner());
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
			// initTrumpf fixes a colour only when the choice is final. When it opened the panel or
			// asked a remote seat, the stich waits, and play starts later from the panel or from
			// SEND_CLIENT_TRUMPF.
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

		// A new Counter, a new log and a reset Partie. On a host, clients get the reset and then
		// the same setup ProgressThread sends, in the same order: end points, game type, eight
		// colour factors.
		mAnimation.reset();
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
		// New Log for each game
		mLog = new GameLog();
		mPartie.reset();

		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_RESET_PLAYGROUND, "");
			sendMessage(SEND_END_POINTS, "" + mCounter.getEndOfGamePoints());
			sendMessage(SEND_GAME_TYP, "" + mPartie.mGameTyp);
			final int[] lColorFactors = mCounter.getColorFactors();
			// The eight factors go out as "f0,...,f7", and the SEND_TRUMPF_FACTORS case reads them
			// as s[1] to s[8].
			sendMessage(SEND_TRUMPF_FACTORS,
					lColorFactors[0] +","+ lColorFactors[1] +","+ lColorFactors[2] +","+ lColorFactors[3]
					+","+ lColorFactors[4] +","+ lColorFactors[5] +","+ lColorFactors[6] +","+ lColorFactors[7]);

			mAnimation.showStatus(getString(R.string.touch_screen_start));

			// Online, the room extension gets roomProp with ReqNo 0. With fewer than two users in
			// the room the game stops, and a later user_prop response moves the admin to
			// START_GAME.
			if (mPartie.mMultiplayerType == 3) {
				final SFSObject lParams = new SFSObject();
				lParams.putInt("ReqNo", 0);
				mSfsClient.send(new ExtensionRequest("roomProp", lParams));

				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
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

		// Nothing happens unless the status is RUNNING, so a call made while waiting for an
		// animation, a panel or a remote seat has no effect.
		if (mPartie.mGameStatus == Partie.STATUS_RUNNING) {

 			// Leaving is blocked while a computer seat plays and allowed again while waiting for a
 			// human or remote card.
 			mIsLeavePossible = false;
			// Player 0 is the local human. Remote players get ASK_FOR_CARD, and this side waits
			// for the client's card.
			if (mSpiel.getNextPlayer() == 0 || isRemotePlayer(mSpiel.getNextPlayer())) {
				// Player

				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(ASK_FOR_CARD, "" + mSpiel.getNextPlayer());
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_CARD;
				} else {
					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					mIsLeavePossible = true;
					// setPossibleCards marks the playable cards and returns the position of the
					// only one, or -1. With auto-resume on, a single possible card is played
					// without a tap.
					final int onlyCard = mAnimation.setPossibleCards(mPartie.getPlayers().get(0).getCardStock(), mSpiel, mStich);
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

		// For a computer turn, the card joins the stich at once, is animated, and the status
		// becomes MOVE_COMP_CARD. The MOVE_COMP_CARD event at the end of the move runs
		// checkNextStep and runGame, so the following seats chain through the handler rather than
		// by recursion.
		final Card lCard = mSpiel.getPlayers().get(pCompPlayer).getBestCard(mPartie, mSpiel, mStich, mCounter);
		// Add to stich
		mStich.addCard(lCard);

		mAnimation.addStichCard(lCard.getCard());

		// Animation with AndEngine
		mAnimation.moveComputerCard(pCompPlayer, lCard.getCard());

		mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;

		// Send played card to client
		if (mPartie.mMultiplayerMode == 1) {
			// Clients get "1,card,seat" and show the status dot on the next seat, wrapping 3 to 0,
			// while fewer than four cards lie.
			sendMessage(SEND_CARD, lCard.getCard() +","+ pCompPlayer);
			if (mStich.getCardCount() < 4) {
				int lNextPlayer = pCompPlayer+ 1;
				if (lNextPlayer > 3)
					lNextPlayer = 0;
				//  Show status to player
				mAnimation.showStatus(lNextPlayer);
			}
		}

		// getNextPlayer() still names this computer seat, because checkNextStep moves it only
		// after the animation.
		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), mSpiel.getNextPlayer(),
				lCard.getCard(), "", 0, "", 0, 0, 0, 0);
	}

	/**
	 * Called after each card's animation. A fourth card closes the stich; otherwise the seat moves
	 * on as getNextPlayer()+1, with no wrap applied in this method.
	 */
	private void checkNextStep() {

		// is the stich full?
		if (mStich.getCardCount() > 3) {
			// Stich full, we have a winner

			mPartie.mGameStatus = Partie.STATUS_STICH_END;
			mIsLeavePossible = true;

			mPartie.mWinner = mStich.getWinner();

			// Add stich
			mCounter.addStiche(mPartie.mWinner, 1);

			//Animation change Stich points
			mAnimation.setStichPoints(mPartie.mWinner, mStich.getPoints() * mCounter.getTrumpfFactor() );

			// Send stich points to client
			if (mPartie.mMultiplayerMode == 1) {
				// Clients receive "8,winner,points" at once, while the host itself books the same
				// points only in the next endOfStich.
				final String lData = ""+ mPartie.mWinner +","+ mStich.getPoints();
				sendMessage(SEND_STICH_POINTS, lData);

				int lWeisPlayer = 0;
				if (isRemotePlayer(mPartie.mWinner))
					lWeisPlayer = mPartie.mWinner;
				else
					if (isRemotePlayer(KI.getPartnerPlayer(mPartie.mWinner)) && mPartie.mWinner != 0)
						// Partner gehört Remote Player
						lWeisPlayer = KI.getPartnerPlayer(mPartie.mWinner);

				if (lWeisPlayer > 0
						&& ( mPartie.mWeisSetting != 0
								|| mSpiel.getWeisCount() <= 0
								|| mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() <= 2)
								&& ( mSpiel.getStoeckeCount() != 2 || mPartie.mWeisSetting != 0)) {

					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
					mAnimation.showStatus(getString(R.string.waiting_to_client));

					sendMessage(SEND_ASK_FOR_TOUCH, ""+lWeisPlayer);
				} else
					mAnimation.showStatus(getString(R.string.touch_screen));
			}

			// The stich winner leads the next stich.
			mSpiel.setNextPlayer(mPartie.mWinner);

			// The points go into the slot that restoreGame reads back through getEndOfGamePoints.
			mLog.addEvent(GameLog.LOGTYPE_STICH_POINTS, 0, 0, mPartie.mWinner,
					"", "", 0, "", mStich.getPoints(), 0, 0, 0);

			// After the last stich the round counter is stored, and setSpielPoints gives the
			// winner 5, or 105 with a match.
			if (mSpiel.getStichCount() > 8) {
				// Save round counter to partie
				saveRoundCounter();
				setSpielPoints(mPartie.mWinner);
			}

			// Undo and log stay available until endOfStich hides them on the next step.
			mAnimation.showUndoButton();
			mAnimation.showLogButton();

			// Auto start new stich
			mAnimation.autoContinue(3500L);
		} else
			// next player
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() +1);
	}

	/**
	 * pTrumpfColor is the chosen index. Values 0 to 5 index mPartie.mCardColors; 6 and 7 are the
	 * Coiffeur solo choices and index mCardColors outside Coiffeur; 8 pushes the choice to the
	 * partner; 9 lets the next seat decide. For 9, a remote seat is asked, a computer seat
	 * chooses, and the local seat gets the panel. A trumpf colour is set only when the choice is
	 * final.
	 */
	private void initTrumpf(int pTrumpfColor) {
		int trumpfPlayer;
		String trumpfColor = "";
		int nextPlayer = mSpiel.getNextPlayer();
		int partnerPlayer = KI.getPartnerPlayer(nextPlayer);		
		int coiffeurAnsagePlayer = mPartie.getCoiffeurAnsagePlayer();
		
		// Coiffeur geschoben: der nächste Spieler wählt den Trumpf (weiter wie Auswahl 9)
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR && pTrumpfColor == 8) {
			// A Coiffeur push records the chooser, moves to the next seat (3 wraps to 0) and
			// continues as choice 9.
			mSpiel.setCoiffeurHasGeschoben(nextPlayer);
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
				// When the recorded pusher is still the next player, the panel choice came after a
				// push, so partnerPlayer becomes the trumpf player.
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
				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
					// Coiffeur solo: 6 becomes factor 7 and 7 becomes 8. The factors of the
					// chooser's team (via KI.getTeam) are reset with it, it is stored as the
					// Coiffeur colour, and the panel reopens for the colour itself.
					int colorFactor = pTrumpfColor + 1;
					mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), colorFactor);
					mSpiel.setCoiffeurTrumpfColor(colorFactor+"");
					mIsLeavePossible = false;
					hideChat();
					mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
				}
				else {
					trumpfPlayer = 0;
					trumpfColor = mPartie.mCardColors[pTrumpfColor].toString();
					mSpiel.setTrumpf(trumpfColor, trumpfPlayer);					
				}
				break;
				
			case 8:		// Trumpf schieben
				// Push: the next seat is recorded as pusher and partnerPlayer must choose. A
				// remote partner is asked with "20,pusher,chooser,ansage", a computer partner
				// chooses at once, and a local partner (seat 0) gets the panel.
				mSpiel.setSchiebePlayer(nextPlayer);
				// Wenn Partner entfernter Spieler, Schiebeansage senden
				if (nextPlayer == 0) {
					if (isRemotePlayer(partnerPlayer))  {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
						sendMessage(ASK_FOR_TRUMPF, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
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
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
						mIsLeavePossible = false;
						hideChat();
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
					}
					else {
						if (isRemotePlayer(partnerPlayer))  {
							mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
							sendMessage(ASK_FOR_TRUMPF, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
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
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
					mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
					if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
						mSpiel.setNextPlayer(nextPlayer);
					}
					
					sendMessage(ASK_FOR_TRUMPF, new StringBuilder().append(-1).append(",").append(nextPlayer).append(",").append(coiffeurAnsagePlayer).toString());
				}
				else {
					// Bei Coiffeurjass kann KI Trumpf wählen
					if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
						// Computer seats choose in turn, and "X" passes to the next seat. The loop
						// stops on a choice, at seat 0 or at a remote seat. For example, starting
						// at seat 2: seat 2 gives X, seat 3 gives X, the seat wraps to 0 and the
						// local panel opens.
						boolean isTrumpfChosen = false;
						partnerPlayer = nextPlayer;				
						mSpiel.setCoiffeurTrumpfColor("");				// Coiffeurtrumpf zurücksetzen
						if (partnerPlayer != 0) {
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

						if (partnerPlayer == 0) {
							mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
							mCounter.resetCoiffeurColorFactors(KI.getTeam(partnerPlayer), 0);
							mSpiel.setNextPlayer(partnerPlayer);
							mIsLeavePossible = false;
							hideChat();
							mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
						}
						else if (isRemotePlayer(partnerPlayer)) {
							mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
							mCounter.resetCoiffeurColorFactors(KI.getTeam(partnerPlayer), 0);
							mSpiel.setNextPlayer(partnerPlayer);
							sendMessage(ASK_FOR_TRUMPF, new StringBuilder().append(-1).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
						}							
					}
					else {
						// normaler Jass
						trumpfColor = mPlayers.get(nextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
						// Outside Coiffeur, an "X" from a computer seat is a push to its partner
						// and is handled as in case 8.
						if (trumpfColor.equalsIgnoreCase("X")) {

							mSpiel.setSchiebePlayer(nextPlayer);
							partnerPlayer = KI.getPartnerPlayer(nextPlayer);
							
							// Wenn Partner Mensch, muss er Trumpf wählen
							if (partnerPlayer == 0) {
								mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
								mIsLeavePossible = false;
								hideChat();
								mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
							}
							// Wenn KI oder RemotePlayer
							else {
								if (isRemotePlayer(partnerPlayer))  {
									mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
									sendMessage(ASK_FOR_TRUMPF, new StringBuilder().append(nextPlayer).append(",").append(partnerPlayer).append(",").append(coiffeurAnsagePlayer).toString());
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
		// The factor is computed from the Spiel and the card suffix. setPlayedCoiffeurColor
		// receives the trumpf player's team and factor-1.
		mCounter.setTrumpfFactor(mSpiel, mPartie.mCardSuffix);
		mCounter.setPlayedCoiffeurColor(KI.getTeam(mSpiel.getTrumpfPlayer()), mCounter.getTrumpfFactor()-1);
		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());

		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			// In Coiffeur the pusher is cleared to -1 after the display, so clients and the log
			// receive -1.
			mSpiel.setSchiebePlayer(-1);
			mAnimation.showCoiffeurAnsagePlayer( mPartie.getCoiffeurAnsagePlayer());
		}
		
		// Trumpf an Player mit data = trumpfColor, trumpfPlayer, trumpfFactor, schiebePlayer, nextPlayer, coiffeurAnsagePlayer senden
		if (mPartie.mMultiplayerMode == 1) {
			String data = new StringBuilder().append(mSpiel.getTrumpfColor()).append(",").append(mSpiel.getTrumpfPlayer()).append(",").append(mCounter.getTrumpfFactor()).append(",").append(mSpiel.getSchiebePlayer()).append(",").append(mSpiel.getNextPlayer()).append(",").append(mPartie.getCoiffeurAnsagePlayer()).toString();
			sendMessage(SEND_TRUMPF, data);

			// Statuspunkt beim nächsten Spieler anzeigen
			mAnimation.showStatus(mSpiel.getNextPlayer());
		}

		// Aktion in Log schreiben ( CoiffeurColorFactors je Team, Trumpf)
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			// Coiffeur logs each team's factor array before the trumpf event, so restoreGame sets
			// them before replaying the TRUMPF event.
			mLog.addEvent(GameLog.LOGTYPE_COIFFEUR_FACTORS, 0, 0, 1, "", Helper.intArrayToString(mCounter.getCoiffeurColorFactors(1)), 0, "", 0, 0, 0, 0);
			mLog.addEvent(GameLog.LOGTYPE_COIFFEUR_FACTORS, 0, 0, 2, "", Helper.intArrayToString(mCounter.getCoiffeurColorFactors(2)), 0, "", 0, 0, 0, 0);
		}
		mLog.addEvent(GameLog.LOGTYPE_TRUMPF, 0, 0, mSpiel.getTrumpfPlayer(), "", "", mCounter.getTrumpfFactor(), mSpiel.getTrumpfColor(), 0, 0, 0, mSpiel.getSchiebePlayer());
	}

	/**
	 * Clients get "5,team1,team2", but their SEND_COUNTER case only redraws their own Counter,
	 * whose points come from SEND_STICH_POINTS.
	 */
	private void showCounter() {
		mCounter.showCounter();
		if (mPartie.mMultiplayerMode == 1) {
			String data = new StringBuilder().append(mCounter.getTeamPartieStichPoints(1)).append(",").append(mCounter.getTeamPartieStichPoints(2)).toString();
			sendMessage(SEND_COUNTER, data);
		}
	}

	private int setSpielPoints(final int pWinner) {
		// The last-stich bonus is 5. A match team raises it to 105 and that team is returned;
		// without a match the result is 0. Clients get the bonus as ordinary stich points.
		int ranz = 0;
		int endOfGamePoints = 5;		
		if (mCounter.getMatchTeam() > 0) {
			endOfGamePoints += 100;
			ranz = mCounter.getMatchTeam();
		}
		mCounter.addStichPoints(pWinner, endOfGamePoints);		
		if (mPartie.mMultiplayerMode == 1) {
			String data = new StringBuilder().append(pWinner).append(",").append(endOfGamePoints).toString();			
			sendMessage(SEND_STICH_POINTS, data);
		}
		mLog.addEvent(GameLog.LOGTYPE_SPIEL_POINTS, 0, 0, pWinner, "", "", 0, "", endOfGamePoints, 0, 0, 0);
		return ranz;
	}

	private void initGame() {
		// The saved flag is cleared before the replay, so a replay that fails is not offered
		// again. Without a save, the old log is deleted and a new Partie and its first Spiel
		// start.
		SharedPreferences settings = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Spielstand wiederaufnehmen
		if (settings.getBoolean("isGameSaved", false))  {
			editor.putBoolean("isGameSaved", false);
			editor.commit();
			restoreGame();
		}
		else {
			mLog.delete(mCtx);
			initPartie();
			initSpiel();
		}
	}
	
	private void restoreGame() {
		// Replays the CSV log written by saveGame, applying each event as the live code did.
		// NEW_PARTIE must come before the CARDSTOCK events because it sets mPlayers, and each
		// NEW_SPIEL must come before its stiche. The replay ends in STATUS_CONTINUE with the
		// continue panel, whose YES calls startSpiel.
		try {
			mLog.readCSV(mCtx);
		} catch (IOException pIOException) {
			// A read error is only toasted; the loop then replays whatever events were read.
			toast(pIOException.toString());
		}
		ArrayList<GameLogEvent> logEvents = mLog.getLogEvents();
		for (GameLogEvent event : logEvents) {
			switch (event.getLogType()) {
				case GameLog.LOGTYPE_NEW_PARTIE:
					mPlayers = mPartie.getPlayers();
					break;

				case GameLog.LOGTYPE_CARDSTOCK:
					mPlayers.get(event.getPlayer()).setCardStock(Helper.stringToStringArray(event.getCardStock()));
					mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
					break;
					
				case GameLog.LOGTYPE_NEW_SPIEL:
					// As in initSpiel, the dealer moves up one and the seat after the dealer
					// leads.
					mPartie.setGeber(mPartie.getGeber()+1);
					mCounter.resetSpielPoints();
					mSpiel = mPartie.addSpiel();
					mSpiel.setNextPlayer(mPartie.getGeber() + 1);
					break;

				case GameLog.LOGTYPE_NEW_STICH:
					mStich = mSpiel.addStich();
					break;
					
				case GameLog.LOGTYPE_TRUMPF:
					mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
					if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
						mSpiel.setNextPlayer(event.getPlayer());					
					}
					mSpiel.setSchiebePlayer(event.getSchiebePlayer());
					// The logged factor is set directly instead of being computed from the colour
					// again.
					mCounter.setTrumpfFactor(event.getTrumpfFactor(), event.getPlayer());
					break;
					
				case GameLog.LOGTYPE_STICH_CARD:
					mPlayers.get(event.getPlayer()).removeCard(event.getCard());
					mStich.addCard(new Card(event.getCard()));
					// as in play, so the Stöck are counted once both are played
					mSpiel.removeWeisCard(event.getCard());
					break;
					
				case GameLog.LOGTYPE_STICH_POINTS:
					mPartie.mWinner = event.getPlayer();
					// The stich points were logged in the slot that getEndOfGamePoints reads.
					mCounter.addStichPoints(mPartie.mWinner, event.getEndOfGamePoints());
					mCounter.addStiche(mPartie.mWinner, 1);
					mSpiel.setNextPlayer(mPartie.mWinner);
					// Weispunkte nachholen, once after the first stich, as the game shows them
					if (mPartie.mWeisSetting == 0) {
						if (mSpiel.getStichCount() == 1 && mSpiel.getWeisCount() > 0) {
							ArrayList<Weis> weise = mSpiel.getWeise();
							for (Weis weis : weise) {
								// Entries of quantity 2 are skipped here; the Stöcke are booked
								// separately below from getStoeckeCount.
								if (weis.getQuantity() != 2) {
									int player = weis.getPlayerNo();
									int value = weis.getValue();
									mCounter.addWeisPoints(player, value);
									mSpiel.decreaseWeisCounter();
								}
							}
						}
						// Stöckepunkte nachholen
						if (mSpiel.getStoeckeCount() == 2) {
							int player = mSpiel.getStoeckePlayer();
							mCounter.addWeisPoints(player, 20);
							mSpiel.decreaseWeisCounter();
							mSpiel.setStoeckeCount(0);
						}
					}
					mCounter.showCounter();
					break;

				case GameLog.LOGTYPE_SPIEL_POINTS:
					mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
					break;
					
				case GameLog.LOGTYPE_COIFFEUR_FACTORS:
					mCounter.setCoiffeurColorFactors(event.getPlayer(), Helper.stringToIntArray(event.getCardStock()));
					break;
			}
		}
		mCounter.showCounter();
		// Only the local hand is dealt again on screen. The other hands were rebuilt from
		// CARDSTOCK events minus the played cards.
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());

		mPartie.mGameStatus = Partie.STATUS_CONTINUE;
		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			mAnimation.showCoiffeurAnsagePlayer( mPartie.getCoiffeurAnsagePlayer());
		}
		mAnimation.showContinuePanel(mSpiel.getNextPlayer());
	}
  
  private void saveGame() {
    // The flag makes initGame replay this log on the next start instead of dealing new cards.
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
		// The app's version name goes into the NEW_PARTIE event and stays empty if the package
		// cannot be found. That event also stores game type, weis setting and end points.
		mPlayers =  mPartie.getPlayers();
    String verName = "";
    try {
        PackageInfo pinfo =  getPackageManager().getPackageInfo(getPackageName(), 0);
        verName = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {

    }

		mLog.addEvent(GameLog.LOGTYPE_NEW_PARTIE, mPartie.mGameTyp, mPartie.mWeisSetting, 0, verName, "", 0, "", mCounter.getEndOfGamePoints(), mPartie.mGameTyp, mPartie.mWeisSetting, 0);
	}

	private void initSpiel() {
		// The dealer moves up one before the new Spiel is added.
		mPartie.setGeber(mPartie.getGeber()+1);
		mSpiel = mPartie.addSpiel();

		if (mPartie.mMultiplayerMode == 1) {
			for (int i = 0; i < 4; i++) {
				// Each of the four hands goes to every client as "0,card1,...,card9,seat,next".
				// With nine cards the seat is s[10] and the next player s[11]; the client cuts
				// each card to three characters and opens a new Spiel for seat 0. The next player
				// sent is the value before setNextPlayer below.
				sendMessage(SEND_CARDSTOCK, new StringBuilder().append(Helper.stringArrayToString(mPlayers.get(i).getCardStock())).append(",").append(i).append(",").append(mSpiel.getNextPlayer()).toString());
			}
		}
		// The seat after the dealer leads; this value is not wrapped here.
		mSpiel.setNextPlayer(mPartie.getGeber() + 1);
		mLog.addEvent(GameLog.LOGTYPE_NEW_SPIEL, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (Player player : mPlayers) {
			mLog.addEvent(GameLog.LOGTYPE_CARDSTOCK, 0, 0, player.getNumber(), "", Helper.stringArrayToString(player.getCardStock()), 0, "", 0, 0, 0, 0);
		}
		// Only the local hand is animated; mSpriteHandler's MOVE_LAST_STOCK_CARD case then calls
		// startSpiel.
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());
	}

	private void startSpiel() {
		// With no trumpf player yet, a remote chooser is asked, the local seat gets the panel, and
		// a computer seat decides through initTrumpf(9). Play then starts only if a trumpf player
		// was set, which a push to a local or remote partner does not do. With a trumpf player
		// already known, as after restoreGame, play starts at once.
		if (mSpiel.getTrumpfPlayer() < 0) {
			if (isRemotePlayer(mSpiel.getNextPlayer())) {
				initTrumpf(9);
			}
			// Spieler wählt Trumpf
			else if (mSpiel.getNextPlayer() == 0) {
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
					mCounter.resetCoiffeurColorFactors(KI.getTeam(0), 0);
				}
				hideChat();
				mIsLeavePossible = false;
				mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
			}
			else {
				// Wenn initTrumpf direkt Trumpf bestimmt, Spiel starten
				initTrumpf(9);
				if (mSpiel.getTrumpfPlayer() >= 0) {
					initStich();
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					runGame();
				}
			}
		}
		else {
			initStich();
			mPartie.mGameStatus = Partie.STATUS_RUNNING;
			runGame();
		}
	}
	
	private void initStich() {
		// Clients are told who leads, so their SEND_NEW_STICH case sets the same seat and adds the
		// stich.
		mStich = mSpiel.addStich();
		// Startspieler des Stichs senden
		if (mPartie.mMultiplayerMode == 1) sendMessage(SEND_NEW_STICH, mSpiel.getNextPlayer()+"");
		mLog.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
	}
	
	private void showWeisDialog(final Weis weis, final int player, final int weisPoints) {		
		// Weis points are booked at once, before the cards move. Clients get the weis through
		// weisToString and run this same method from SEND_SHOW_WEIS.
		mPartie.mGameStatus = Partie.STATUS_SHOW_WEIS;
		mIsLeavePossible = false;
		mCounter.addWeisPoints(player, weisPoints);
		/* Wenn Weis angesagt wurde, anzeigen */
		mAnimation.moveWeisCards(weis);		
		if (mPartie.mMultiplayerMode == 1) sendMessage(SEND_SHOW_WEIS, weisToString(weis));		
	}

	/**
	 * Erstellt den Dialog zur angegebenen Dialog-ID.
	 */
	@Override
	protected Dialog onCreateDialog(final int pID) {
		// Called by showDialog the first time an id is shown and again after each removeDialog.
		// Each SmartFox dialog removes itself before acting, so the next showDialog builds it
		// fresh with current data.
		Dialog dialog = null;
		switch(pID) {
			case DIALOG_ENTER_SERVER_IP_ID:				
				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.enter_server_ip)
				.setCancelable(false)
				.setView(this.ipEditText)
				.setPositiveButton(R.string.connectButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						// The typed text is used as is; initClient connects to it on port 4444.
						SchieberActivity.this.mServerIP = SchieberActivity.this.ipEditText.getText().toString();
						// The socket is opened off the UI thread, which may not use the network.
						new Thread() {
							public void run() {
								SchieberActivity.this.initClient();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The activity closes unless initClient produced a live
										// connection.
										if(SchieberActivity.this.mServerConnector == null || !SchieberActivity.this.mServerConnector.getConnection().isAlive()) {
											SchieberActivity.this.finish();
										} else {
											SchieberActivity.this.sendPlayerRoleName();
										}
									}
								});
							}
						}.start();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						SchieberActivity.this.finish();
					}
				}).create();
				break;
				
			case DIALOG_PROGRESS: 
				// A WiFi host shows its own IPv4 address so clients can type it, and cancel closes
				// the activity. onPrepareDialog starts the ProgressThread that dismisses this
				// dialog.
				this.mProgressDialog = new ProgressDialog(this);
				this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
				
  			case DIALOG_SUBSCRIPTION:
  				dialog = getSubscriptionDialog();
  				break;

  			case DIALOG_SFS_ROOM_LIST:
  				dialog = getRoomDialog();
  				break;

			case DIALOG_SFS_CONNECTING_ID:
				dialog = getConnectingDialog();
				break;	  			
	   		case DIALOG_UPDATE:
	   			dialog = getUpdateDialog();
	   			break;
	   		case DIALOG_SFS_LOGIN_ID:
	   			dialog = getLoginDialog();
	   			break;
	   		case DIALOG_SFS_INPUT_PASSWORD:
	   			dialog = getPasswordDialog();
	   			break;
	   		case DIALOG_SFS_CREATE_ROOM:
	   			dialog = getCreateRoomDialog();
	   			break;
	   		case DIALOG_SFS_CREATE_ROOM_ERROR:
	   			dialog = getCreateRoomErrorDialog();
	   			break;
	   		case DIALOG_SFS_LOGIN_ERROR_ID:
	   			dialog = getLoginErrorDialog();
	   			break;
	   		case DIALOG_SFS_CHOOSE_PLAYER_ROLE:
	   			// The player role dialog is built by the same method as the create-room dialog.
	   			dialog = getCreateRoomDialog();
	   			break;
  		  case DIALOG_SFS_CONNECTION_ERROR_ID:
  		    dialog = getConnectionErrorDialog();
  		    break;
  	    case DIALOG_SFS_CONNECTION_LOST_ID:
  	      dialog = getConnectionLostDialog();
  	      break;
	   		default:
	   			// Any other id returns the current progress dialog, which is null until
	   			// DIALOG_PROGRESS has been created once.
	   			dialog = this.mProgressDialog;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// removeDialog drops the cached dialog, so the next showDialog builds it anew. For
		// DIALOG_PROGRESS, each preparation starts a new ProgressThread waiting for the peers.
		removeDialog(id);
		switch (id) {
			case DIALOG_PROGRESS:
				mProgressThread = new ProgressThread();						
				mProgressThread.start();
				break;

			default:
				break;
		}
	}
	
	private void setEndOfGame(int winnerTeam) {
		// The end panel replaces the chat and the ads. A host sends thirteen fields: stich points,
		// weis points and stiche for seat 0, then for seats 1, 2 and 3, then the winner team;
		// SEND_WIN_DIALOG reads them as s[1] to s[13].
		showCounter();
		this.removeAd();
		hideChat();
		mAnimation.showEndPanel(mCounter, winnerTeam, mPartie.mMultiplayerMode, mPartie.mMultiplayerType);
		mPartie.mGameStatus = Partie.STATUS_PARTIE_END;
		if (mPartie.mMultiplayerMode == 1) {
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
			sendMessage(SEND_WIN_DIALOG, data);
		}
		// A host records finished network games: WiFi with mRemotePlayerCounter+1 as the player
		// count, Bluetooth with 2.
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
		// Messages are plain text "code,field,...", and each case reads its fields by position. A
		// missing field or a non-number is caught at the end, logged and the message dropped. A
		// leading "O" is removed first, so "O19,2" is handled as ASK_FOR_CARD for seat 2. An empty
		// code is ignored.
		final String[] s = message.split(",");
		String code = s[0];
		// a leading "O" in front of the message code is stripped
		if (s[0].length() > 1 && s[0].substring(0, 1).equalsIgnoreCase("O")) {
			code = s[0].substring(1, s[0].length());
			Log.d("Error","**********************");
		}
		if (!code.equalsIgnoreCase("")) {
		try {
		switch (Integer.valueOf(code)) {
			case SEND_CARDSTOCK: {
				// A new hand means play has begun, so the invite button goes. Seat 0's hand is
				// sent first and opens a new Spiel here.
				mAnimation.hideInviteButton();
				if (Integer.valueOf(s[10]) == 0)
					mSpiel = mPartie.addSpiel(); 
				final ArrayList<String> cardstock = new ArrayList<String>();
				// The cards are s[1] to s[length-3], each cut to its first three characters. The
				// seat is mapped through getRelativePlayer, and only index 0 is drawn as the local
				// hand.
				for (int i=1; i<s.length-2; i++) {
					final String card = s[i].substring(0,3);
					cardstock.add(card);
				}
				int rp = mAnimation.getRelativePlayer(Integer.valueOf(s[10]));
				mPlayers.get(rp).setCardStock(cardstock); 
				if (rp == 0)
					mAnimation.initCardstock(cardstock);
				int nextPlayer = Integer.valueOf(s[11]);
				// A next player above 3 wraps to 0 for the status dot.
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
				break;
			}
			case SEND_CARD:
				// Another seat's card is drawn, added to mStich and removed from that seat's hand.
				// The local seat's own card comes back from the host too; online it is only
				// acknowledged, because the local hand already dropped it. A third field, as sent
				// from the host's playHumanCard, is not read.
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
				if (mStich.getCardCount() < 4) {
					int nextPlayer = Integer.valueOf(s[2])+1;
					if (nextPlayer > 3)
						nextPlayer = 0;
					mAnimation.showStatus(nextPlayer);
				}
				break;
			case SEND_PLAYERS:
				// Names arrive by seat as s[1] to s[4]. The local seat keeps its own name, except
				// online, where the server's name for that seat is used.
				mAnimation.setPlayerName(mAnimation.getPlayerNames()[0], mPartie.mLocalPlayer);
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
			case SEND_TRUMPF:
				// The fields are colour, trumpf player, factor, pusher, next player and, when
				// present, the Coiffeur announcing seat, in the order setTrumpfData writes them.
				mSpiel.setTrumpf(s[1], Integer.valueOf(s[2]));
				mCounter.setTrumpfFactor(Integer.valueOf(s[3]), Integer.valueOf(s[2]));
				
				// coiffeur
				mCounter.setPlayedCoiffeurColor(KI.getTeam(Integer.valueOf(s[2])), mCounter.getTrumpfFactor()-1);
				mAnimation.showTrumpfColor(s[1], Integer.valueOf(s[2]), Integer.valueOf(s[3]), Integer.valueOf(s[4]));
				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR){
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
			case SEND_COUNTER:
				mCounter.showCounter();
				break;
			case SEND_CLEAR_TABLE:
				// The stich winner is given, so the cards are swept toward that seat and the
				// status dot moves there.
				mAnimation.removeStichCards(Integer.valueOf(s[1]));
				mAnimation.showStatus(Integer.valueOf(s[1]).intValue());
				break;
			case SEND_STICH_POINTS:
				// The points may be negative: an undo on the host sends the amount to take back.
				mCounter.addStichPoints(Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				mAnimation.showStatus(Integer.valueOf(s[1]).intValue());
				break;	
			case SEND_END_POINTS:
				mCounter.setEndOfGamePoints(Integer.valueOf(s[1]));
				break;
			case SEND_TRUMPF_FACTORS:
				// Exactly eight factors are expected, at s[1] to s[8].
				final int[] colorFactors = new int[8];
				for (int i=0; i<colorFactors.length; i++) {
					colorFactors[i] = Integer.valueOf(s[i+1]);
				}
				mCounter.setColorFactors(colorFactors);
				break;
			case SEND_GAME_TYP:
				// Only mPlayers is refreshed; the game type in s[1] is not applied here.
				mPlayers = mPartie.getPlayers();
				break;
				
			case SEND_SHOW_WEIS:
				mAnimation.removeStandardDialog();
				final ArrayList<Card> cards = new ArrayList<Card>();
				// The weis text from weisToString is seat, value, quantity, best card, type, and
				// then the cards from s[6] on. showWeisDialog books the value for the seat, as on
				// the host.
				for (int i=6; i<s.length; i++) {
					final String card = s[i].substring(0,3);
					cards.add(new Card(card));
				}
				final Weis weis = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[3]), Integer.valueOf(s[2]), s[4], Integer.valueOf(s[5]), cards);
				showWeisDialog(weis, Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				mIsLeavePossible = false;
				break;
				
			case SEND_REMOVE_WEIS:
				final ArrayList<Card> wCards = new ArrayList<Card>();
				// SEND_REMOVE_WEIS has the stich winner as an extra last field, so the cards stop
				// one field earlier and the status dot goes to the winner.
				for (int i=6; i<s.length-1; i++) {
					final String card = s[i].substring(0,3);
					wCards.add(new Card(card));
				}
				final Weis removedWeis = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[2]), Integer.valueOf(s[3]), s[4], Integer.valueOf(s[5]), wCards);
				mPartie.mGameStatus = Partie.STATUS_WEIS_REMOVED;
				mAnimation.removeWeisCards(removedWeis);
				mAnimation.showStatus(Integer.valueOf(s[s.length-1]).intValue());
				mIsLeavePossible = true;
				break;
				
			case SEND_SPIEL_DIALOG:
				mAnimation.removeStandardDialog();
				// The host's Spiel totals replace the local ones before the panel is drawn.
				// Clients count their round here, as the host does in checkNextStep.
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
			case SEND_REMOVE_SPIEL_DIALOG:
				mAnimation.removeSpielPanel();
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				mIsLeavePossible = true;
				showChat();
				removeAd();
				break;
			case SEND_REMOVE_WIN_DIALOG:
				mAnimation.removeEndPanel();
				mIsLeavePossible = true;
				showChat();
				break;
			case SEND_WIN_DIALOG:
				mAnimation.removeStandardDialog();
				mAnimation.showStatus(0);
				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
					// For Coiffeur only the winner team is sent; other games send the thirteen
					// fields written by setEndOfGame.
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
			case ASK_FOR_CARD:
				// Only the seat named in s[1] acts on the request; all others ignore it.
				if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
					mAnimation.removeStandardDialog();
					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					final int onlyCard = mAnimation.setPossibleCards(mPlayers.get(0).getCardStock(), mSpiel, mStich);
					if (mAnimation.isAutoResume() && onlyCard > -1)
						playHumanCard(onlyCard);
					
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				}
				break;	
			case ASK_FOR_TRUMPF:
				// The named chooser gets the panel. s[1] is the pusher (-1 for none) and s[3] the
				// optional Coiffeur announcing seat. In Coiffeur the chooser's team factors are
				// reset and the local seat becomes next player, as initTrumpf does on the host.
				if (Integer.valueOf(s[2]) == mPartie.mLocalPlayer) {
					mSpiel.setSchiebePlayer(Integer.valueOf(s[1]));
					mAnimation.removeStandardDialog();
					mIsLeavePossible = false;
					hideChat();
					if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
						mCounter.resetCoiffeurColorFactors(KI.getTeam(Integer.valueOf(s[2])), 0);
						mSpiel.setNextPlayer(mPartie.mLocalPlayer);
					}
					if (s.length > 3) {
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, Integer.valueOf(s[3]));
					}
					else {
						mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, -1);
					}
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				} 
				if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
					// The other seats see an arrow at the pusher whenever someone pushed.
					if (Integer.valueOf(s[1]) >= 0 && Integer.valueOf(s[2]) != mPartie.mLocalPlayer)
						mAnimation.showSchieberArrow(Integer.valueOf(s[1]));
				} else {
					if (s.length > 3) {
						mAnimation.showCoiffeurAnsagePlayer(Integer.valueOf(s[3]));
					}
				}
				
				mAnimation.showStatus(Integer.valueOf(s[2]).intValue());
				break;
			case SEND_NEW_STICH:
				// The leading seat is set before the stich is added, matching initStich on the
				// host.
				mSpiel.setNextPlayer(Integer.valueOf(s[1]));
				mStich = mSpiel.addStich();
				break;
				
			case SEND_UNDO_CARD:
				mAnimation.undoCard();
				break;
				
			case SEND_WRONG_ROLE:
				// A refused seat or game type closes only the client whose seat is named.
				if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
					finish();
				}
				break;
			case SEND_WRONG_GAME_TYPE:
				if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
					finish();
				}
				break;
			case SEND_ASK_FOR_TOUCH:
				if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer)  {
					mAnimation.showStatus(getString(R.string.touch_screen));
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TOUCH;
				}
				break;
			case SEND_UNDO_STICH:
				mSpiel.removeCurrentStich();
				mStich = mSpiel.getLastStich();
				mAnimation.undoLastStich(mStich);
				// The reopened stich's winner leads again, as in the host's undo.
				mSpiel.setNextPlayer(mStich.getWinner());
				mAnimation.showTrumpfColor(mStich.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
				break;
			case SEND_RESET_PLAYGROUND:
			case SEND_ASK_FOR_NEW_GAME:
				// End points and colour factors carry over to the new Counter; the factors are
				// restored only online, where the new-game question is asked.
				mAnimation.reset();
				final int[] cf = mCounter.getColorFactors();
				final int p = mCounter.getEndOfGamePoints();
				mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
				mCounter.setEndOfGamePoints(p);
				mPartie.reset();
				if (mPartie.mMultiplayerType == 3) {
					mCounter.setColorFactors(cf);
					mAnimation.showStatus(getString(R.string.waiting_for_players));
					mPlayers = mPartie.getPlayers();
					mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
					mAnimation.showNewGameDialog();
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.resume();
				} else {
					mAnimation.showStatus(0);
				}
				mIsLeavePossible = true;
				break;
			case SEND_CHAT_MESSAGE:
				// Chat text is toasted only while the chat is shown.
				if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off)))
					// the whole text after the code, commas included
					toast(message.substring(message.indexOf(',') + 1));
				break;
			case SEND_CLIENT_PLAYER_ROLE:
				// A client claims a seat with "51,seat,name,gameTyp". A free seat is recorded as
				// remote, its name is shown, and mRemotePlayerCounter goes down, which
				// ProgressThread waits to see reach 0. A seat already claimed is refused with
				// SEND_WRONG_ROLE.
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
					sendMessage(SEND_WRONG_ROLE, "" + playerRole);
				}
				// A remote Coiffeur needs a local Coiffeur, a remote Schieber type (below Coiffeur)
				// a local one, and a type above Coiffeur is always refused; for example remote 3
				// against local 6 is refused with SEND_WRONG_GAME_TYPE. This check runs even when
				// the role was already refused.
				if (Integer.valueOf(s[3]) == Partie.GAME_TYP_COIFFEUR && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR ||
						Integer.valueOf(s[3]) < Partie.GAME_TYP_COIFFEUR && mPartie.mGameTyp >= Partie.GAME_TYP_COIFFEUR	||
								Integer.valueOf(s[3]) > Partie.GAME_TYP_COIFFEUR)
					{
						toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
						sendMessage(SEND_WRONG_GAME_TYPE, "" + playerRole);
					}
				break;
			case SEND_CLIENT_CARD:
				// Only the host applies a client's card. s[1] is the hand position and s[2] the
				// absolute seat. The card is taken from that seat's hand, animated like a computer
				// card so that MOVE_COMP_CARD continues the game, and removed by position.
				if (mPartie.mMultiplayerMode == 1) {
					final Card card = mPlayers.get(Integer.valueOf(s[2])).getCardByPos(Integer.valueOf(s[1]));
					mStich.addCard(card);
					mAnimation.addStichCard(card.getCard());
					mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
					mAnimation.moveComputerCard(Integer.valueOf(s[2]), card.getCard());
					mPlayers.get(Integer.valueOf(s[2])).removeCard(Integer.valueOf(s[1]).intValue());
					// The host sends the played card to the others as SEND_CARD with the same card
					// and player index that its case reads.
					sendMessage(SEND_CARD, card.getCard() + "," + Integer.valueOf(s[2]));
					if (mStich.getCardCount() < 4) {
						int nextPlayer = Integer.valueOf(s[2])+1;
						if (nextPlayer > 3)
							nextPlayer = 0;
						mAnimation.showStatus(nextPlayer);
					}
				} 
				break;
				
			case SEND_CLIENT_TRUMPF:
				if (mPartie.mMultiplayerMode == 1) {
					// s[1] is the choice index and s[2] the Coiffeur colour, or "-" for none. In
					// Differenzler verdeckt a push (8) is turned into 9. If initTrumpf set a
					// colour, the first stich starts.
					final int item = Integer.valueOf(s[1]);
					if (!s[2].equalsIgnoreCase("-"))
						mSpiel.setCoiffeurTrumpfColor(s[2]);
					int trumpfColor = -1;
					if (mPartie.mGameTyp == Partie.GAME_TYP_DIFFERENZLER_VERDECKT && item == 8)
						trumpfColor = 9;
					else 
						trumpfColor = item;
					initTrumpf(trumpfColor);
					if (!mSpiel.getTrumpfColor().equalsIgnoreCase("")) {
						initStich();
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						runGame();
					}
				}
				break;
			case SEND_CLIENT_TOUCH:
				// The remote tap stands in for the host's own tap at the end of a stich.
				if (mPartie.mMultiplayerMode == 1) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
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
	
	private boolean checkPlayerRole(int playerRole) {
		// Returns true when no remote client has claimed the seat yet.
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
		// Request 1 is the device list opened in setGameMode for a Bluetooth client; a chosen
		// device is connected securely.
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


//************************************************************************************************
//*  INNER CLASS FOR COMUNICATION OVER WIFI USING Extensions library addon for andengine
//************************************************************************************************
	public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		// ===========================================================
		// Fields
		// ===========================================================

		private int mID;
		/**
		 * mMessage already holds the whole "code,fields" text, code included, so receivers pass
		 * only it to decodeMessage.
		 */
		private String mMessage;

		// ===========================================================
		// Constructors
		// ===========================================================

		public AddWIFIMessage() {

		}

		/**
		 * No-argument and filled constructors: the first is used when an instance is created from
		 * the registered class, the second when all data is known up front.
		 */
		public AddWIFIMessage(int pID, String pMessage) {
			mID = pID;
			mMessage = pMessage;
		}

		/**
		 * Refills a pooled instance, which sendMessage recycles after sending.
		 */
		public void set(int pID, String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		@Override
		public short getFlag() {
			// Flag 1 matches the registrations in initMessagePool, initServer and initClient.
			return 1;
		}

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		protected void onReadTransmissionData(	final DataInputStream pDataInputStream) throws IOException {
			// Fields are read in the order they were written: an int, then a modified UTF-8
			// string, which writeUTF limits to 65535 encoded bytes.
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeInt(this.mID);
			pDataOutputStream.writeUTF(this.mMessage);
		}

	}

	/**
	 * Server-side callbacks for each connected client. A start sets status 20, which lets
	 * ProgressThread finish once no remote seats are missing. Any client disconnecting ends the
	 * host without saving.
	 */
	private class ClientConnectorListener implements SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {

		@Override
		public void onStarted(final ClientConnector<SocketConnection> pConnector) {
			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ClientConnector<SocketConnection> pConnector) {

			mPartie.mSaveGame = false;
			finish();
		}

	}

	/**
	 * Client-side connection callbacks: status 21 on start, and losing the server ends the client
	 * without saving.
	 */
	private class ExampleServerConnectorListener implements SocketConnectionServerConnector.ISocketConnectionServerConnectorListener {

		@Override
		public void onStarted(final ServerConnector<SocketConnection> pConnector) {
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ServerConnector<SocketConnection> pConnector) {

			mPartie.mSaveGame = false;
			finish();
		}
	}

	/**
	 * Socket server start and stop need no action; errors are only logged.
	 */
	private class ServerStateListener implements SocketServer.ISocketServerListener<SocketConnectionClientConnector>{

		@Override
		public void onStarted(final SocketServer<SocketConnectionClientConnector> pSocketServer) {}

		@Override
		public void onTerminated(final SocketServer<SocketConnectionClientConnector> pSocketServer) {}

		@Override
		public void onException(final SocketServer<SocketConnectionClientConnector> pSocketServer, final Throwable pThrowable) {
			Debug.e(pThrowable);
		}

	}

	/**
	 * Discovery server callbacks; only errors are logged.
	 */
	public class SocketServerDiscoveryServerListener implements ISocketServerDiscoveryServerListener<DefaultDiscoveryData> {
		@Override
		public void onStarted(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer) {}

		@Override
		public void onTerminated(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer) {}

		@Override
		public void onException(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer, final Throwable pThrowable) {
			Debug.e(pThrowable);
		}

		@Override
		public void onDiscovered(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer, final InetAddress pInetAddress, final int pPort) {}
	}
	
	/**
	 * The address extra comes from DeviceListActivity. BluetoothService.connect reports its
	 * progress back through mHandler.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		
		mBluetoothService.connect(device, secure);
	}
	
	
	private void sendMessage(int id, String message) {
		// Every message is "id,message"; for example, SEND_NEW_STICH with "2" becomes "21,2".
		// Local games (type 0) send nothing.
		String sendMessage = String.valueOf(id) + "," + message;

		if ((id == ASK_FOR_CARD) || (id == ASK_FOR_TRUMPF) || (id == SEND_SPIEL_DIALOG)
				|| (id == SEND_SHOW_WEIS) || (id == SEND_STICH_POINTS) || (id == SEND_WIN_DIALOG)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStatusMessage(23);
				}
			});
		}
		if (mPartie.mMultiplayerType == 1) {


			// Check that we're actually connected before trying anything
			if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
						.show();

			} else if (sendMessage.length() > 0) {
				// Get the message bytes and tell the BluetoothService to write
				byte[] send = sendMessage.getBytes();
				mBluetoothService.write(send);
			}

		} else if (mPartie.mMultiplayerType == 2) {

			try {
				// WiFi: a pooled AddWIFIMessage carries the text. Client codes 51 to 54 go to the
				// server, and every other code is broadcast by mSocketServer, so only a host may
				// send those other codes.
				final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) SchieberActivity.this.mMessagePool.obtainMessage((short) 1);
				addWIFIMessage.set(id, sendMessage);

				// Client messages go to the server, everything else is broadcast by the server
				if ((id != SEND_CLIENT_PLAYER_ROLE) && (id != SEND_CLIENT_CARD) && (id != SEND_CLIENT_TRUMPF) && (id != SEND_CLIENT_TOUCH)) {
					SchieberActivity.this.mSocketServer.sendBroadcastServerMessage(addWIFIMessage);
				}
				else {

					SchieberActivity.this.mServerConnector.sendClientMessage(addWIFIMessage);
				}
				mMessagePool.recycleMessage(addWIFIMessage);
			} catch (IOException e) {
				Debug.e(e);
			}


		} else if (mPartie.mMultiplayerType == 3) {

			if (sendMessage.length() > 0) {

				SFSObject params = new SFSObject();
				params.putUtfString("message", sendMessage);


				// Only the client messages below and the chat message reach SmartFox. Each client
				// message names a server extension command, and the chat goes out as a public room
				// message. All other ids are not sent in this mode.
				if (id == SEND_CLIENT_TRUMPF) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TRUMPF", params, 
									mSfsClient.getLastJoinedRoom()));	
				}

				else if (id == SEND_CLIENT_RECEIPT) {
					mSfsClient.send(new ExtensionRequest("RECEIPT", params, 
									mSfsClient.getLastJoinedRoom()));
				}

				else if (id == SEND_CLIENT_CARD) {
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD", params, 
											mSfsClient.getLastJoinedRoom()));													
				}

				else if (id == SEND_CLIENT_TOUCH) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH", params, 
							                           mSfsClient.getLastJoinedRoom()));
				}
				else if (id == SEND_CHAT_MESSAGE) {
					mSfsClient.send(new PublicMessageRequest(sendMessage));		
				}

			}		    
		}

	}
		
	
	/**
	 * Builds the weis as "seat,value,quantity,bestCard,type," followed by the cards, with commas
	 * between them and none after the last.
	 */
	private String weisToString(Weis weis) {
	
		String strWeis = "";
		
		strWeis = String.valueOf(weis.getPlayerNo() + "," + 
                  String.valueOf(weis.getValue()) + "," + 
				  String.valueOf(weis.getQuantity()) + "," +
				  String.valueOf(weis.getBestCard()) + "," + 
				  String.valueOf(weis.getType()) + ",");
		
		
		ArrayList<Card> weisCards = weis.getWeisCards();
		for (int i=0; i<weisCards.size(); i++) {
			strWeis += String.valueOf(weisCards.get(i).getCard());
			if (i<weisCards.size()-1) strWeis += ",";
		}
		
		return strWeis;
	}
	
	/**
	 * Joins with commas, so {"A","B","C"} becomes "A,B,C". A comma inside an element becomes an
	 * extra field for decodeMessage.
	 */
	private String arrayToString (String[] strArray) {
		
		String strDir = "";
		
		for (int i=0; i<strArray.length; i++) {
			strDir += strArray[i];
			if (i<strArray.length-1) strDir += ",";
		}
		
		
		return strDir;
		
	}
	
	
	private void sendPlayerRoleName() {
		// The host's SEND_CLIENT_PLAYER_ROLE case reads seat, name and game type, and the client
		// then waits for the server.
		sendMessage(SEND_CLIENT_PLAYER_ROLE, mPartie.mLocalPlayer + ","
				+ mAnimation.getPlayerNames()[0] + "," + mPartie.mGameTyp);
		mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
	}
	
	/**
	 * The host listens on TCP port 4444. Each client connection gets a connector whose flag-1
	 * handler passes the text to decodeMessage. A discovery server on port 4445 answers with this
	 * device's WiFi IPv4 address and port 4444; if that address cannot be read the error is logged
	 * and clients must type the address.
	 */
	private void initServer() {

		// Start server for play over network
		this.mSocketServer = new SocketServer<SocketConnectionClientConnector>(4444, new ClientConnectorListener(), new ServerStateListener()) {
			@Override
			protected SocketConnectionClientConnector newClientConnector(final SocketConnection pSocketConnection) throws IOException {
				final SocketConnectionClientConnector clientConnector = new SocketConnectionClientConnector(pSocketConnection);

				clientConnector.registerClientMessage((short) 1, AddWIFIMessage.class, new IClientMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) throws IOException {
						final AddWIFIMessage addWIFIMessage = (AddWIFIMessage)pClientMessage;
						readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
						SchieberActivity.this.setStatusMessage(mConnectStatus);

					}
				});

				return clientConnector;
			}
		};

		this.mSocketServer.start();

		try {

			final byte[] wifiIPv4Address = WifiUtils.getWifiIPv4AddressRaw(this);

			this.mSocketServerDiscoveryServer = new SocketServerDiscoveryServer<DefaultDiscoveryData>(4445, new SocketServerDiscoveryServerListener()) {
				@Override
				protected DefaultDiscoveryData onCreateDiscoveryResponse() {
					return new DefaultDiscoveryData(wifiIPv4Address, 4444);
				}
			};

			this.mSocketServerDiscoveryServer.start();
		} catch (final Throwable t) {

			Debug.e(t);
		}
	}
	
	/**
	 * Runs on the thread the IP dialog starts, because the Socket constructor connects at once.
	 * Flag -32768 maps to ConnectionCloseServerMessage, which the host broadcasts in onDestroy and
	 * which ends the client. Flag 1 carries game text to decodeMessage. A failure is logged and
	 * can leave mServerConnector null, which the dialog's callback checks.
	 */
	private void initClient() {
		try {
			this.mServerConnector = new SocketConnectionServerConnector(	new SocketConnection(new Socket(mServerIP,4444)), new ExampleServerConnectorListener());

			this.mServerConnector.registerServerMessage((short) -32768, ConnectionCloseServerMessage.class,
				new IServerMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage) throws IOException {

						mPartie.mSaveGame = false;
						finish();
					}
				});

			this.mServerConnector.registerServerMessage((short) 1, AddWIFIMessage.class,
				new IServerMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage) throws IOException {
						final AddWIFIMessage addWIFIMessage = (AddWIFIMessage)pServerMessage;
						readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
					}
				});

			// The connection starts reading only after both handlers are registered.
			this.mServerConnector.getConnection().start();
		} catch (final Throwable t) {

			Debug.e(t);
		}
	}
	
	
	private void initServerDiscovery() {

		try {
			// Broadcasts a discovery request to port 4445 and listens on 4446. Whether a server is
			// found, the wait times out or an error occurs, the IP dialog opens; a found address
			// is filled in first.
			this.mSocketServerDiscoveryClient = new SocketServerDiscoveryClient<DefaultDiscoveryData>(	WifiUtils.getBroadcastIPAddressRaw(this),
																																 4445,
																															   4446,
																															 DefaultDiscoveryData.class,
										   new ISocketServerDiscoveryClientListener<DefaultDiscoveryData>() {
												@Override
												public void onDiscovery(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final DefaultDiscoveryData pDiscoveryData) {

													try {

														// Pre-fills the dialog with the discovered server
														// address, on the UI thread like the dialog.
														final String serverIP = IPUtils.ipAddressToString(pDiscoveryData.getServerIP());
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ipEditText.setText(serverIP);
															}
														});
														showEnterIPDialog();
														
													} catch (final UnknownHostException e) {
														showEnterIPDialog();
													}

												}

												@Override
												public void onTimeout(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final SocketTimeoutException pSocketTimeoutException) {
													Debug.e(pSocketTimeoutException);
													showEnterIPDialog();
												}

												@Override
												public void onException(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final Throwable pThrowable) {
													Debug.e(pThrowable);
													showEnterIPDialog();
												}
										});

			this.mSocketServerDiscoveryClient.discoverAsync();
		} catch (final Throwable t) {
			Debug.e(t);
		    showEnterIPDialog();
		}
	}
	
	private void showEnterIPDialog() {
		// Can be called from discovery threads; the dialog itself is shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_ENTER_SERVER_IP_ID);
			}
		});
	}
	
	public void readWIFIMessage(int pID, String pMessage) {

		// pID is not needed because the code is already the text's first field.
		decodeMessage(pMessage);
	}

	private void log(final String pMessage) {
		Debug.d(pMessage);

	}

	private void toast(final String pMessage) {
		// Logs, then posts the toast to the UI thread, so network callbacks may call it.
		log(pMessage);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mCtx, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	// ADMOD/SMARTAD
	
	private void showAd() {
		
		// Every call is counted, online ones too. Once the count reaches mBannerIntervall an ad is
		// shown and the count restarts at 0. Provider 0 loads a new banner, while provider 1 only
		// becomes visible.
		AdController.mBannerCount++;
		if (mPartie.mMultiplayerType != 3) {
			if (mAdActive && AdController.mBannerCount >= AdController.mBannerIntervall) {

				AdController.mBannerCount = 0;
				
				switch (AdController.mAdProvider) {

				case 0:
					mAdView.setVisibility(View.VISIBLE);		
					mAdView.loadAd(mAdRequest);
					break;
				case 1:
					mAdServerView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}			
		}

	}
	
	private void removeAd() {

		// Provider 1 is hidden and refreshed so that the next showAd has a new ad ready.
		if (mPartie.mMultiplayerType != 3) {
			if (mAdActive) {
							
				switch (AdController.mAdProvider) {

				case 0:
					mAdView.setVisibility(View.INVISIBLE);
                    break;
				case 1:	

					mAdServerView.setVisibility(View.GONE);
					mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID, AdController.mPageID,
							AdController.mFormatID, AdController.mMaster, AdController.mTarget, null);

					break;
				default:
					break;
				}
			}			
		}

	}

	/**
	 * Sets up the game's resolution policy (i.e. how it scales
	 * according to the device's resolution).
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {

		// Create a camera with the dimensions of our game.
		mCamera = new Camera(0, 0, 1280, 768);

		// The fixed 1280x768 world is scaled to the screen keeping its ratio, in landscape only,
		// with the screen held dim-awake and sound on for the bell and door sounds.
		IResolutionPolicy resolutionPolicy = new RatioResolutionPolicy(
						1280, 768);

		EngineOptions engineOptions = new EngineOptions(
						true, ScreenOrientation.LANDSCAPE_FIXED, resolutionPolicy,
						mCamera);
		
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		
		// Enable sound.
        engineOptions.getAudioOptions().setNeedsSound(true);
		
		return engineOptions;
	}
 /*************************************************************************************** Image Ressources
/***************************************************************************************/
    @Override
    public void onCreateResources() {
        // Everything here must be loaded before onPopulateScene hands it to Animation. A broken
        // spritesheet XML is logged and leaves the library null. The card deck and trumpf images
        // are picked by mPartie.mCardSuffix.
        try {
            final TexturePackLoader texturePackLoader = new TexturePackLoader(this.getTextureManager(), "gfx/spritesheets/");
            final TexturePack spritesheetTexturePack = texturePackLoader.loadFromAsset(this.getAssets(), "spritesheets.xml");
            spritesheetTexturePack.loadTexture();
            this.mSpritesheetTexturePackTextureRegionLibrary = spritesheetTexturePack.getTexturePackTextureRegionLibrary();
        } catch (final TexturePackParseException e) {
            Debug.e(e);
        }

        // Cards image ressources
        mCardDeckTexture = new BitmapTextureAtlas(getTextureManager(), 1935, 1344, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCardDeckTexture, this, "gfx/carddesk"+mPartie.mCardSuffix+".png", 0, 0);
        mCardDeckTexture.load();
        mTrumpfColorTexture = new BitmapTextureAtlas(getTextureManager(), 1122, 102, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTrumpfColorTexture, this, "gfx/trumpfcolors"+mPartie.mCardSuffix+".png", 0, 0);
        mTrumpfColorTexture.load();

        // Buttons image ressources
        mButtonTexture = new BitmapTextureAtlas(getTextureManager(), 1020, 102, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // buttons.png is cut into 10 tiles in a single row.
        mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mButtonTexture, this, "gfx/buttons.png", 0, 0, 10, 1);
        mButtonTexture.load();

        // Fonts
        BitmapTextureAtlas mFontSmallTexture = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // One font file at three sizes: small 41.6, medium 51.2 and large 76.8.
        this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(), mFontSmallTexture, this.getAssets(), "coopbl.ttf", 41.600002f, true, Color.WHITE);
        this.mFontSmall.load();
        BitmapTextureAtlas mFontMediumTexture = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(), mFontMediumTexture, this.getAssets(), "coopbl.ttf", 51.2f, true, Color.WHITE);
        this.mFontMedium.load();
        BitmapTextureAtlas mFontLargeTexture = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(), mFontLargeTexture, this.getAssets(), "coopbl.ttf", 76.8f, true, Color.WHITE);
        this.mFontLarge.load();

        // Sound
        SoundFactory.setAssetBasePath("mfx/");
        try {
            // Missing sounds are only logged. mBellSound plays when a player joins online and
            // mDoorSound when one leaves.
            mBellSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "boxing-bell.wav");
            mDoorSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "door-slam.wav");
        } catch (final IOException e) {
            Debug.e(e);
        }

        // Background
        mBackground = new RepeatingSpriteBackground(1280f, 768f, getTextureManager(), AssetBitmapTextureAtlasSource.create(getAssets(), "gfx/playground.png"), 1.25f, getVertexBufferObjectManager());
    }

    /*************************************************************************************** Engine
     ****************************************************************************************/
    @Override
    public Engine onCreateEngine(final EngineOptions pEngineOptions) {
        // The frame rate is capped at 60.
        Engine e = new LimitedFPSEngine(pEngineOptions, 60);
        return e;
    }

    /*************************************************************************************** Scene
    /***************************************************************************************/
    @Override
    public Scene onCreateScene() {
        // The scene passes touches to onSceneTouchEvent. Touch areas are checked front to back and
        // stay bound to the area touched on the down action.
        this.mEngine.registerUpdateHandler(new FPSLogger());
        this.mScene = new Scene();
        mScene.setBackground(mBackground);
        mScene.setOnAreaTouchTraversalFrontToBack();
        mScene.setTouchAreaBindingOnActionDownEnabled(true);
        mScene.setTouchAreaBindingOnActionMoveEnabled(true);
        mScene.setOnSceneTouchListener(this);
        this.onPopulateScene();
        return mScene;
    }

    public void onPopulateScene() {
        // Animation gets mSpriteHandler, through which all its events come back. Counter is
        // created after it because Counter is given the Animation.
        this.mAnimation = new Animation(mCtx, mScene, mCardDeckTexture, mTrumpfColorTexture, mSpritesheetTexturePackTextureRegionLibrary, mButtonsTextureRegion, mPartie, mFontLarge, mFontMedium, mFontSmall, mSpriteHandler, this.getVertexBufferObjectManager());
        this.mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);

        // Online only: a heartbeat every 15 s and an auto-play timer using the server's time
        // limit, sharing mSpriteHandler.
        if (mPartie.mMultiplayerType == 3) {
            //Send heartbeat to server every 15 seconds
            mScene.registerUpdateHandler(new TimerHandler(15, true, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler arg0) {
                    // No client while the availability dialogs wait for the player.
                    if (mSfsClient == null) {
                        return;
                    }
                    SFSObject obj = new SFSObject();
                    mSfsClient.send(new ExtensionRequest("HB", obj, mSfsClient.getLastJoinedRoom()));
                }
            }));
            this.mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit, mSpriteHandler, mPartie, mAnimation, mCtx);
        }
        setGameMode();
    }

    private void setGameMode() {
        // Picks the transport. A Bluetooth host listens and shows the waiting dialog, and a
        // Bluetooth client picks a device (see onActivityResult). A WiFi host starts its server
        // and waits, and a WiFi client searches. Online always plays as a client: availability 0
        // connects, 1 closes with a toast, and 2 or 3 shows the subscription or update dialog.
        if (mPartie.mMultiplayerType == 1) {
            // Bluetooth game
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothService = new BluetoothService(this, mHandler);
            if (mPartie.mMultiplayerMode == 1) {
                mBluetoothService.start();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_PROGRESS);
                    }
                });
            } else if (mPartie.mMultiplayerMode == 2) {
                mBluetoothService = new BluetoothService(this, mHandler);
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, 1);
            }
        } else if (mPartie.mMultiplayerType == 2) {
            // Local network game
            if (mPartie.mMultiplayerMode == 1) {
                initServer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_PROGRESS);
                    }
                });
            } else if (mPartie.mMultiplayerMode == 2) {
                initServerDiscovery();
            }
        } else if (mPartie.mMultiplayerType == 3) {
            // Online game
            mPartie.mMultiplayerMode = 2;
            int onlineAvailability = SFSController.checkOnlineAvailability(mCtx);
            if (onlineAvailability == 0) {
                initSmartFox();
            } else if (onlineAvailability == 1) {
                this.toast(getString(R.string.no_data_connection));
                this.finish();
            } else if (onlineAvailability == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_SUBSCRIPTION);
                    }
                });
            } else if (onlineAvailability == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_UPDATE);
                    }
                });
            }
        } else {
            // Local play: the first tap starts the game, and an unfinished game will be saved.
            mPartie.mGameStatus = Partie.STATUS_START_GAME;
            mPartie.mSaveGame = true;
        }
    }

/***************************************************************************************
        Touch events
 ****************************************************************************************/
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        // Only the down action counts. touchScreen runs on the UI thread, where the handler events
        // it competes with also run.
        if (pSceneTouchEvent.isActionDown()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    touchScreen();
                }
            });
        }
        return true;
    }

    private void touchScreen() {
        // Taps matter only in these statuses; in any other, such as while a card moves, they are
        // ignored.
        switch (mPartie.mGameStatus) {
            case Partie.STATUS_STICH_END:
                this.endOfStich();
                break;
            case Partie.STATUS_REMOVE_WEIS:
                this.endOfStich();
                break;
            case Partie.STATUS_SPIEL_END:
                // A tap closes the spiel panel: the spiel points reset and a host tells clients to
                // close theirs.
                this.mCounter.resetSpielPoints();
                showChat();
                removeAd();
                if (mPartie.mMultiplayerMode == 1)
                    sendMessage(SEND_REMOVE_SPIEL_DIALOG, "");
                break;
            case Partie.STATUS_START_GAME:
                // STOPPED blocks further taps during the start. Online, the server is asked to
                // start the game; otherwise initGame deals or restores.
                mPartie.mGameStatus = Partie.STATUS_STOPPED;
                if (mPartie.mMultiplayerType != 0) {
                    mAnimation.showStatus(0);
                }
                if (mPartie.mMultiplayerType == 3){
                    SFSObject obj = new SFSObject();
                    mSfsClient.send(new ExtensionRequest("GAME_START", obj, mSfsClient.getLastJoinedRoom()));
                } else {
                        removeAd();
                        initGame();
                }
                break;
            case Partie.STATUS_WAITING_FOR_TOUCH:
                // Only a client sends SEND_CLIENT_TOUCH and then waits for the server.
                if (mPartie.mMultiplayerMode == 2){
                        sendMessage(SEND_CLIENT_TOUCH, "");
                        mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
                }
                break;
        }
    }

    /*************************************************************************************** Content View
     ****************************************************************************************/

    @Override
    protected void onSetContentView() {
        // With ads on, the render view and a banner, placed according to mBannerPos, share a
        // FrameLayout. An interstitial is also prepared that shows itself once loaded and, with
        // endAfterAd, closes the activity afterwards. Online play adds a chat column at the top
        // right.
        super.onSetContentView();
        if (mAdActive) {
            AdController.getProperties();
            FrameLayout frameLayout = new FrameLayout(this);
            final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            int gravity = 80;
            if (AdController.mBannerPos == 0)
                gravity = 48;
            final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | gravity);

            mRenderSurfaceView = new RenderSurfaceView(this);
            mRenderSurfaceView.setRenderer(mEngine, this);
            final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) SimpleBaseGameActivity.createSurfaceViewLayoutParams());
            frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
            surfaceViewLayoutParams.gravity = Gravity.CENTER;

            switch (AdController.mAdProvider) {
                case 0:
                    mAdView = new AdView(this);
                    mAdView.setAdSize(AdController.mAdSize);
                    mAdView.setAdUnitId(AdController.mBannerID);
                    mAdView.refreshDrawableState();
                    frameLayout.addView(mAdView, adViewLayoutParams);
                    mAdRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(mAdRequest);
                    break;
                case 1:
                    SmartAdServerAd.setSiteId(AdController.mSiteID);
                    mAdServerAd = new SmartAdServerAd();
                    mAdServerView = new SmartAdServerAdBannerView(this);
                    mAdServerAd.init(mAdServerView,this,AdController.mSiteID,AdController.mPageID,AdController.mFormatID,AdController.mMaster,AdController.mTarget,null,AdController.mTimeOut);
                    frameLayout.addView(mAdServerView, adViewLayoutParams);
                    mAdServerAd.refresh(mAdServerView,this,AdController.mSiteID,AdController.mPageID,AdController.mFormatID,AdController.mMaster,AdController.mTarget,null);
                    break;
            }

            this.setContentView(frameLayout, frameLayoutLayoutParams);

            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(AdController.mGameEndInterstitialID);
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    displayInterstitial();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // With endAfterAd set, the activity closes after the ad, whether it was shown
                    // and closed or failed to load.
                    if (endAfterAd) {
                        finish();
                    } else {
                        endAfterAd = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (endAfterAd) {
                        finish();
                    } else {
                        endAfterAd = false;
                    }
                }
            });
        }

        if (mPartie.mMultiplayerType == 3) {
            FrameLayout frameLayout = new FrameLayout(this);
            final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            // The chat column sits 60 px below the top, on the right.
            frameLayoutLayoutParams.setMargins(0, 60, 0, 0);

            mRenderSurfaceView = new RenderSurfaceView(this);
            mRenderSurfaceView.setRenderer(mEngine, this);
            final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) SimpleBaseGameActivity.createSurfaceViewLayoutParams());
            surfaceViewLayoutParams.gravity = Gravity.CENTER;
            
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            mSendButton = new Button(this);
            mSendButton.setText("Send");
            mSendButton.setOnClickListener(sendButtonListener);
            mSendButton.setEms(6);
            mHideButton = new Button(this);
            mHideButton.setText(getString(R.string.chat_off));
            mHideButton.setOnClickListener(hideButtonListener);
            mHideButton.setEms(6);
            mChatText = new EditText(this);
            mChatText.setEms(6);
            mChatText.setHint("Chat");
            mChatText.setMaxLines(1);
            layout.addView(mChatText);
            layout.addView(mSendButton);
            layout.addView(mHideButton);

            frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
            frameLayout.addView(layout, frameLayoutLayoutParams);
            setContentView(frameLayout);
        }
    }

    private void showChat() {
        // The chat exists only online. The hide button always reappears, but the text field and
        // send button return only if the user had not hidden them.
        if (mPartie.mMultiplayerType == 3) {
            mHideButton.setVisibility(View.VISIBLE);
            if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off))) {
                mChatText.setVisibility(View.VISIBLE);
                mSendButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideChat() {
        // Hides all three while panels cover the table; the user's own choice stays in the hide
        // button's label.
        if (mPartie.mMultiplayerType == 3) {
            mChatText.setVisibility(View.INVISIBLE);
            mSendButton.setVisibility(View.INVISIBLE);
            mHideButton.setVisibility(View.INVISIBLE);
        }
    }

    /*************************************************************************************** Human player
     ****************************************************************************************/
    private void playHumanCard(int cardNo) {
        // The timer stops once a card is chosen, and the ninth stich may show an ad. The card
        // joins mStich and leaves the weis list now; it leaves the hand in the MOVE_HUMAN_CARD
        // event after its move.
        if (mAutoPlayTimer != null) {
            mAutoPlayTimer.pause();
        }
        if (mSpiel.getStichCount() == 9)
            showAd();
        Card card = mPlayers.get(0).getCardByPos(cardNo);
        mPartie.mGameStatus = Partie.STATUS_MOVE_HUMAN_CARD;
        mAnimation.moveHumanCard(cardNo);
        mStich.addCard(card);
        mSpiel.removeWeisCard(card.getCard());

        mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), 0, card.getCard(), "", 0, "", 0, 0, 0, 0);

        if (mPartie.mMultiplayerMode == 1) {//On Server
            // The host sends seat 0 with the trumpf colour as an extra field that SEND_CARD does
            // not read; the status dot moves to the next seat, wrapping 3 to 0.
            sendMessage(SEND_CARD, card.getCard() + "," + 0 + "," + mSpiel.getTrumpfColor());
            if (mStich.getCardCount() < 4) {
                int whosTurn = mSpiel.getNextPlayer() + 1;
                if (whosTurn > 3)
                    whosTurn = 0;
                mAnimation.showStatus(whosTurn);
            }
        }
    }

    private boolean isRemotePlayer(int player) {
        // Linear search through the seats claimed by remote clients; the Integer entries are
        // unboxed for the comparison.
        boolean isRemotePlayer = false;
        for (Integer rp : mRemotePlayers) {
            if (rp == player)
                isRemotePlayer = true;
        }
        return isRemotePlayer;
    }

    /*************************************************************************************** SmartFox
     ****************************************************************************************/
    private void initSmartFox() {
        // SFSController.listen supplies the client. If it is already connected the login starts
        // here; otherwise the connection event in dispatch starts it.
        mSfsClient = SFSController.listen(this);

        if (mSfsClient.isConnected()) {
            mOnlineName = SFSController.login(mSfsClient, mCtx);
            mAnimation.showStatus(getString(R.string.login_dialog_login));
        } else {
            SFSController.connectToServer();
            mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
        }
    }

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
	
		// SmartFox calls this off the UI thread, so all handling is posted to the UI thread, where
		// game state and views are changed. The event type string selects the branch.
		Log.v("dispatch", event.getType());
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		if (event.getType().equalsIgnoreCase("connection")) 
        		{	// Connection Success
                    // A failed connection replaces the connecting dialog with the retry dialog.
                    if (event.getArguments().get("success").equals(true))
                    {
                		mOnlineName = SFSController.login(mSfsClient, mCtx);
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                    }
                    else
                    {
                        removeDialog(DIALOG_SFS_CONNECTING_ID);
                        showDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
                    }
        		}
        		else if (event.getType().equalsIgnoreCase("connectionLost"))
        		{	// Connection lost
        			try
        			{
            			mLoginError = event.getArguments().get("errorMessage").toString();
            			showDialog(DIALOG_SFS_CONNECTION_LOST_ID);
        			}
        			catch(Exception e)
        			{
        				toast("Connection lost!");
        				finish();
        			}
        		}
        		else if (event.getType().equalsIgnoreCase("login")) 
        		{	// Join Lobby Room
        			mSfsClient.getMySelf();
     				mSfsClient.send(new JoinRoomRequest(getString(R.string.lobbyRoom)));
        		}
        		else if (event.getType().equalsIgnoreCase("loginError")) 
        		{	// Login failed
                     int errorCode = Integer.valueOf(event.getArguments().get("errorCode").toString());
                     if(errorCode ==6){	// Try again, get a new playername from server
                    	mSfsClient.send(new LoginRequest("", "", "SwissJass"));
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                     }
                     else{
                    	mLoginError = event.getArguments().get("errorMessage").toString();
                    	showDialog(DIALOG_SFS_LOGIN_ERROR_ID);
                     }
        		}
        		else if (event.getType().equalsIgnoreCase("roomJoin"))
        		{	
    				// Get actual Room object from Server
    				Room room = (Room) event.getArguments().get("room");
    				// mRoom is overwritten by every joined room, the lobby included.
    				mRoom = room;
    				
        			// Joining the lobby subscribes the room group for this game type, and the
        			// roomGroupSubscribe event then opens the room list.
        			if (room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom) )){		            			
            			// Subscribe the room group of the game type (Coiffeur or other)
        				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR){
        					mSfsClient.send(new SubscribeRoomGroupRequest( "Coiffeur" ));
        				}
        				else{
        					mSfsClient.send(new SubscribeRoomGroupRequest( "SwissJass" ));
        				}
        			}
        			else{
        				// The admin sends the game parameters, the other users read them from the room
        				if (!mSFSAdmin){	// Room is already created by another user. Read parameters from room variables
        					// A joiner reads the end points and the eight comma-separated colour
        					// factors from room variables, and each other user's seat from its
        					// player_number variable.
        					int endPoints = room.getVariable("end_points").getIntValue();
        					mCounter.setEndOfGamePoints(endPoints);
        					String colorFactors = room.getVariable("color_factors").getStringValue();
        					String[]  s= colorFactors.split(",");
        					int[] cf = new int[8];
        					for (int i=0;  i<cf.length; i++){
        						cf[i] = Integer.valueOf(s[i]);
        					}
        					mCounter.setColorFactors(cf);
        					
        	                for (User user : room.getUserList())
        	                { 
        	                    if (user != mSfsClient.getMySelf()) 
        	                    { 
        	                		int playerNumber = user.getVariable("player_number").getIntValue();
        	                		mAnimation.setPlayerName(user.getName(), playerNumber);
        	                    }
        	                }
        	                mAnimation.showPlayerNames();
    	        			mAnimation.showTeamNames();
        				}
        				else 
        				{	// User is admin, send parameter to room extension
        					// The creator sends game type, weis setting, end points and factors to
        					// the room extension with GAME_PROP, and gets the invite button.
        					SFSObject obj = new SFSObject();
        					obj.putInt("game_type",mPartie.mGameTyp); 
        					obj.putInt("weis_settings", mPartie.mWeisSetting);
        					obj.putInt("end_points", mCounter.getEndOfGamePoints());  
        					obj.putUtfString("color_factors", Helper.intArrayToString( mCounter.getColorFactors()));
        					mSfsClient.send(new ExtensionRequest("GAME_PROP" ,obj,mSfsClient.getLastJoinedRoom()));
        					mAnimation.showInviteButton();
        				}
    		            // Set Player ArrayList 
    		    		mPlayers = mPartie.getPlayers();				// ArrayList with all players
    		    		
            			mAnimation.showRoomName(room.getName());
            			// User is connected, but has no player number
            			mPartie.mLocalPlayer = -1;
        			}
        		}
        		else if (event.getType().equalsIgnoreCase("roomJoinError") )
        		{	// Join fails, error code 21 asks for the room password
        			String errorCode = event.getArguments().get("errorCode").toString(); 
        			mLoginError = event.getArguments().get("errorMessage").toString(); 
        			if(errorCode.equalsIgnoreCase("21"))
        				showDialog(DIALOG_SFS_INPUT_PASSWORD);
        			else{
        				mAnimation.showStatus("ROOM_JOIN_ERROR: Code: " + mLoginError);
        			}
        		}
        		else if (event.getType().equalsIgnoreCase("roomCreationError") )
        		{	// Error on creating room
        			mLoginError = event.getArguments().get("errorMessage").toString(); 
        			showDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
        		}
        		else if (event.getType().equals("roomGroupSubscribe")){
        			// Show Dialog for Room
        			showDialog(DIALOG_SFS_ROOM_LIST);
        		}
        		else if (event.getType().equals("connectionRetry")){
        			// Try to reconnect. Show message and pause game.
        			mPartie.mGameStatusSaved = mPartie.mGameStatus;
        			// A reconnect attempt saves the status and stops the game; connectionResume
        			// restores it.
        			mPartie.mGameStatus = Partie.STATUS_STOPPED;
        			toast("Try to reconnect!");
        		}
        		else if (event.getType().equals("connectionResume")){
        			// Connection Resume. Show message and continue game.
        			mPartie.mGameStatus = mPartie.mGameStatusSaved;
        			toast("Connection resume!");
        		}
        		else if (event.getType().equals("publicMessage")){
        			// Message send from one player client
    				User sender = (User)event.getArguments().get("sender");
    				// This user's own public messages are skipped, so a client does not apply its
    				// own chat twice.
    				if (sender !=  mSfsClient.getMySelf()){
    					String msg = event.getArguments().get("message").toString();
    					decodeMessage(msg);
    				}
        		}
        		else if (event.getType().equals("adminMessage")){
        			// Message send from server
    				String msg = event.getArguments().get("message").toString();
    				toast(msg);
        		}
        		else if (event.getType().equals("extensionResponse")){
        			// Extension responses 
        			// - user_prop
        			// - exit_room
        			// - server_message					
        			String cmd =  event.getArguments().get("cmd").toString();
    				@SuppressWarnings("unused")
					SFSObject obj = new SFSObject();
					ISFSObject resObj =  (ISFSObject)event.getArguments().get( "params");	// use ISFSObject !!
        			if (cmd.equalsIgnoreCase("user_prop")){
    					// user_prop announces a seat and its name. The admin can start by tapping
    					// once two users are in the room; everyone else waits for players.
    					int usernr = resObj.getInt("number");
    					String userName = resObj.getUtfString("name");

    					if (mPartie.mLocalPlayer == -1){	// Local player takes the first number received
    						mPartie.mLocalPlayer = usernr;
    						mAnimation.setClientPlayer(usernr);
    					}
    					if (mSFSAdmin && mRoom.getUserCount() >= 2){
	    					mAnimation.showStatus(getString(R.string.touch_screen_start ));	
	    					mPartie.mGameStatus = Partie.STATUS_START_GAME;	// ready to start on touch
    					}
    					else{
	    					mAnimation.showStatus(getString(R.string.waiting_for_players ));	
	    					mPartie.mGameStatus = Partie.STATUS_STOPPED;	// waiting for players
    					}
    					
    					mAnimation.setPlayerName(userName, usernr);
	        			mAnimation.showPlayerNames();
	        			mAnimation.showTeamNames();
	        			toast(userName + " " + getString(R.string.player_has_join_room));
	        			mBellSound.play();
        			}
        			else if (cmd.equalsIgnoreCase("exit_room" )){
    					int playerNumber = resObj.getInt("number");
    					String name = resObj.getUtfString("name");
    					toast(name + " " + getString(R.string.player_has_left_room));
    					mDoorSound.play();
    					// A seat that leaves is shown as a computer seat again, for example seat 2
    					// as "Comp3".
    					mAnimation.setPlayerName("Comp" + (playerNumber+1), playerNumber);
        				mAnimation.showPlayerNames();
        				mAnimation.showTeamNames();
        			}
        			else if (cmd.equalsIgnoreCase("server_message" )){
    					// server_message carries code and text separately; they are joined back
    					// into "code,text" for decodeMessage.
    					decodeMessage(resObj.getInt("message_type") + "," + resObj.getUtfString("message"));
        			}
        		}
			}
		});
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private Dialog getRoomDialog() {
		// Lists rooms of the subscribed group that are not full, not the lobby, not hidden, have a
		// game_type of at most 5 and at least one user. A tap joins the room, or asks for the
		// password first. The button opens the create dialog, and cancel closes the activity.
		int weisSettings;
		int gameType;
		CharSequence[] gameTypeItems;
        // Put items in a dialog
		
		if (mPartie.mCardSuffix.equalsIgnoreCase("_f"))
			gameTypeItems = getResources().getStringArray(R.array.gameItemsFranzFull);
		else
			gameTypeItems = getResources().getStringArray(R.array.gameItemsGermanFull);

		CharSequence[] weisSettingsItems = getResources().getStringArray(R.array.weisItems);
		
		List<Room> roomList = mSfsClient.getRoomList();
		
        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>( ); 
        HashMap<String, String> map;
        String players;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        for (Room room : roomList)
        {
            // Limit number of shown rooms
            if(	room.getUserCount() < room.getMaxUsers() 											// Room not full
            &&  !room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom)) 					// Lobby Room
        	&&  !room.isHidden()																	// Invisible Room
            && room.getVariable("game_type") != null && room.getVariable("game_type").getIntValue() <= 5  		// User has right start parameter
            &&  room.getUserCount() > 0 ) {
            	// Protected rooms are listed too and marked later
            	if (room.isPasswordProtected()){
            	}
            	
            	map = new HashMap<String, String>();
            	map.put("name", room.getName());
            	
                List<User> playerList = room.getPlayerList();
                players = "";
                
                for (User user : playerList)
                {
                    if (players.equalsIgnoreCase("")) {
                        players += ", ";
                    }
                    players += user.getName();
                }
                map.put("players", + room.getUserCount() +"");
                gameType = room.getVariable("game_type").getIntValue(); 
                weisSettings = room.getVariable("weis_settings").getIntValue(); 

                // The game_type value indexes the names array directly, so the array needs an
                // entry for every listed type.
                map.put("gameType", gameTypeItems[gameType].toString());
                if (gameType == 6){
                	map.put("endPoints", ", " + getString(R.string.zielspieleTitle) + ": " + room.getVariable("end_points").getIntValue().toString());
                	map.put("weisSettings", "");
                }
                else if (gameType == 5){
                	map.put("endPoints", "");
                	map.put("weisSettings", "");
                }
                else{
                	map.put("endPoints", ", " + getString(R.string.targetPoints) + ": " + room.getVariable("end_points").getIntValue().toString());
                	map.put("weisSettings", ", " + weisSettingsItems[weisSettings].toString());
                }
               	// J or N records protection for both the row text and the click handler.
               	map.put("protected", (room.isPasswordProtected()?"J":"N"));
                list.add(map);
            }
        }

        CharSequence[] listItems = new CharSequence[list.size()];
        
        for (int i=0; i<list.size(); i++){
        	String isProtected = "";
        	
        	if (list.get(i).get("protected").equalsIgnoreCase("J")){
        		isProtected = getString(R.string.protected_room) + "\n";
        	}
        	// Each row shows a protected marker if needed, then the room name, the user count, the
        	// game type, and, outside types 5 and 6, the weis setting and target points.
        	listItems[i] = isProtected + getString(R.string.room) + ": " + list.get(i).get("name") + " / " + list.get(i).get("players") + " " + getString(R.string.player) + "\n" + 
        	               list.get(i).get("gameType") + list.get(i).get("weisSettings") + list.get(i).get("endPoints");
        }
        
        builder.setTitle(getString(R.string.room_dialog_titel));
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Removing rather than dismissing makes the next showDialog(DIALOG_SFS_ROOM_LIST)
                // rebuild the list from the current room list.
                removeDialog(DIALOG_SFS_ROOM_LIST);
                if (list.get(item).get("protected").equalsIgnoreCase("J")){
            		mRoomName = list.get(item).get("name");
                	showDialog(DIALOG_SFS_INPUT_PASSWORD);
                }
                else{
                	mSfsClient.send(new JoinRoomRequest(list.get(item).get("name")));
                }
            }
        });

        builder.setPositiveButton(R.string.create_room_button, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface pDialog, int pWhich) {
                removeDialog(DIALOG_SFS_ROOM_LIST);
                showDialog(DIALOG_SFS_CREATE_ROOM);
            }
        });

		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

        return builder.create();
    }

	/**
	 *
	 * @return Dialog wait for server connection
	 */
	private Dialog getConnectingDialog() {
		// Shown while connecting; cancel closes the activity.
		ProgressDialog connectingDialog = new ProgressDialog(this);
		connectingDialog.setMessage(getString(R.string.connecting_dialog_connecting));
		connectingDialog.setCancelable(true);
		connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});

		return connectingDialog;
	}

	/**
	 *
	 * @return Error dialog, if no server connection is available (try again or cancel)
	 */
	private Dialog getConnectionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Try again runs initSmartFox once more; cancel closes the activity.
        builder.setMessage(R.string.connection_error_dialog_connection_error)
               .setCancelable(false)
               .setPositiveButton(R.string.tryAgainButton, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
                       initSmartFox();
                   }
               });

        builder.setNeutralButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
                finish();
            }
        });
        return builder.create();
	}
	
	private Dialog getSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message text comes from SFSController, and OK closes the activity.
        builder.setMessage(SFSController.mValidText)
               .setCancelable(false)
               .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       finish();
                   }
               });

        return builder.create();
	}
	private Dialog getUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Update opens this app's store page and closes the activity; cancel only closes it.
        builder.setMessage(R.string.need_newest_version)
               .setCancelable(false)
               .setPositiveButton(R.string.updateButton, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName()));
                  	    startActivity(intent);
                  	    finish();	
                   }
               }).setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
            });

        return builder.create();
	}
	
	/**
	 * 
	 * @return Dialog for login
	 */
	private Dialog getLoginDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The name is prefilled from the player1 preference, or the default name string when none
		// is saved; cancel closes the activity.
		View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));
		EditText textUserName = (EditText) layout.findViewById(R.id.text_username);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		textUserName.setText(prefs.getString("player1", mCtx.getString(R.string.player1Summary)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout)
        	   .setCancelable(true)
        	   .setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(final DialogInterface dialog) {
    					finish();
    				}
        	   }).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                		EditText textUserName = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
                        String userName = textUserName.getText().toString();

                        // Removing the dialog lets the next showDialog(DIALOG_SFS_LOGIN_ID) prefill
                        // the name from the preferences again.
                        removeDialog(DIALOG_SFS_LOGIN_ID);
                        
                        mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
                   }
               });
        return builder.create();
	}
	
	private Dialog getPasswordDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.password_dialog_layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The last join error is shown above the field. The password is sent with mRoomName, which
        // was set when the protected room was picked in the list.
        builder.setView(layout)
        	   .setMessage(mLoginError)
        	   .setCancelable(true)
        	   .setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(final DialogInterface dialog) {
    					finish();
    				}
        	   }).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                		EditText textPassword = (EditText) ((Dialog) dialog).findViewById(R.id.password);
                        String password = textPassword.getText().toString();

                        // Removed so the next showDialog(DIALOG_SFS_INPUT_PASSWORD) builds a fresh
                        // dialog with the current error text and an empty field.
                        removeDialog(DIALOG_SFS_INPUT_PASSWORD);
                        
                        mSfsClient.send(new JoinRoomRequest(mRoomName, password));
                        mLoginError = "";
                   }
               });
        return builder.create();
	}



    private Dialog getCreateRoomDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.create_room_dialog, (ViewGroup) findViewById(R.id.room_dialog_layout_root));
        final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
        final CheckBox protectedRoom = (CheckBox) layout.findViewById(R.id.is_protected);
        final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);

        // The password row is visible only while the box is ticked.
        protectedRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    textRoomPassword.setVisibility(View.VISIBLE);
                    passwordTitle.setVisibility(View.VISIBLE);
                }else {
                    textRoomPassword.setVisibility(View.GONE);
                    passwordTitle.setVisibility(View.GONE);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })

                .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAnimation.showStatus("Create room...");
                        removeDialog(DIALOG_SFS_CREATE_ROOM);
                        EditText textRoomName = (EditText)((Dialog)dialog).findViewById(R.id.text_roomname);
                        mRoomName = textRoomName.getText().toString();
                        // Text typed in the password field while the box was ticked counts only
                        // if the box is still ticked.
                        mPassword = protectedRoom.isChecked() ? textRoomPassword.getText().toString() : "";
                        final RoomSettings roomSettings = new RoomSettings(mRoomName);
                        // Four users, a game room, grouped as Coiffeur or SwissJass like the lobby
                        // subscription, and running the named room extension. The creator is
                        // marked admin before the request, so its roomJoin sends GAME_PROP.
                        roomSettings.setMaxUsers(4);
                        roomSettings.setGame(true);
                        roomSettings.setPassword(mPassword);
                        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR)
                            roomSettings.setGroupId("Coiffeur");
                        else
                            roomSettings.setGroupId("SwissJass");


                        RoomExtension roomExt = new RoomExtension("swissjass", "ch.weltarel.sfs.SwissJassExtension");
                        roomSettings.setExtension(roomExt);

                        mSFSAdmin = true;
                        //Send request to create the room and join it
                        mSfsClient.send(new CreateRoomRequest(roomSettings, true, mSfsClient.getLastJoinedRoom()));

                    }
                });

        return builder.create();
    }


    private Dialog getLoginErrorDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));
        EditText textUserName = (EditText) layout.findViewById(R.id.text_username);
        // Prefilled with the name from the last login and selected, so typing replaces it; the
        // server's error text appears when known.
        textUserName.setSelectAllOnFocus(true);
        textUserName.setText(mOnlineName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!mLoginError.equalsIgnoreCase("")) {
            builder.setMessage(mLoginError);
        }
        builder.setView(layout)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })

                .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText textUserName = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
                        String userName = textUserName.getText().toString();
                        removeDialog(DIALOG_SFS_LOGIN_ID);
                        mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                        mLoginError = "";
                    }
                });


        return builder.create();
    }

    private Dialog getCreateRoomErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // OK returns to the create-room dialog to try another room.
        builder.setMessage(mLoginError)
                .setCancelable(false)
                .setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
                        showDialog(DIALOG_SFS_CREATE_ROOM);
                        mLoginError = "";
                    }
                });

        return builder.create();
    }


    private Dialog getConnectionLostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.connection_lost_dialog_connection_lost)
                .setCancelable(false)
                .setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeDialog(DIALOG_SFS_CONNECTION_LOST_ID);
                        finish();
                    }
                });
        return builder.create();
    }

    private void saveRoundCounter() {
        // Four counters: Coiffeur or other game types, each either against computers (type 0) or
        // in multiplayer. Each call adds ACHIEVEMENT_INCREMENT to one of them, so a stored 4
        // becomes 5.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR){
            if (mPartie.mMultiplayerType == 0){
                int currentCount = prefs.getInt("coiffeur_achievement", 0);			// return 0 if not found
                editor.putInt("coiffeur_achievement", currentCount + ACHIEVEMENT_INCREMENT);
            }
            else{
                int currentCount = prefs.getInt("coiffeur_multiplayer_achievement", 0);			// return 0 if not found
                editor.putInt("coiffeur_multiplayer_achievement", currentCount + ACHIEVEMENT_INCREMENT);
            }
        }
        else {
            if (mPartie.mMultiplayerType == 0){
                int currentCount = prefs.getInt("schieber_achievement", 0);			// return 0 if not found
                editor.putInt("schieber_achievement", currentCount + ACHIEVEMENT_INCREMENT);
            }
            else{
                int currentCount = prefs.getInt("schieber_multiplayer_achievement", 0);			// return 0 if not found
                editor.putInt("schieber_multiplayer_achievement", currentCount + ACHIEVEMENT_INCREMENT);
            }

        }

        editor.commit();
    }

    public void sendLog() {
        // The log is written first. The internal file status_log is then copied to an app folder
        // on external storage when it is mounted, or to the cache dir otherwise, and attached to a
        // send chooser.
        writeLog();

        String filePath = "/status_log";
        File internalFile = new File(this.getFilesDir() + filePath);


        File cacheDir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),
                    this.getPackageName());
        else
            cacheDir = mCtx.getCacheDir();
        cacheDir.mkdirs();
        File externalFile = new File(cacheDir + filePath);

        try {
            copyFile(internalFile, externalFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "SwissJass Log");
        String[] recipients = new String[] {"support@jassapp.example"};
        i.putExtra(Intent.EXTRA_EMAIL, recipients);
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.log_text));
        String logFile = cacheDir + filePath;
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(logFile)));
        i.setType("text/plain");

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, "Send mail"));

    }

    private void copyFile(File src, File dst) throws IOException {
        // Both channels are closed in finally, input first, even if the copy fails.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
            } finally {
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }
    public void copyLog(){

        // Copies the other way round, from a fixed external path into the app's files.
        String filePath = "/status_log";
        File internalFile = new File(this.getFilesDir() + filePath);
        File externalFile = new File("/mnt/sdcard/Android/status_log");

        try {
            copyFile(externalFile, internalFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendInvitation() {

        // A protected room gets a shareable text with the user's name, the room and its password,
        // plus a link that opens the app. An open room gets a push invitation through
        // ServerUtilities with this device's registration id.
        if (mRoom.isPasswordProtected()) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation));
            String message = String.format(mCtx.getResources().getString(R.string.invite_vip_notification),mSfsClient.getMySelf().getName(),mRoomName, mPassword);
            String uri = "ch.weltarel.swissjass://";
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message + "<br><br>" + "<a href=\"" + uri + "\">Click to launch SwissJass</a>"));
            i.setType("text/html");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(i, "Send mail"));

        } else {
            String message = String.format(mCtx.getResources().getString(R.string.invite_notification),mSfsClient.getMySelf().getName(),mRoomName);
            ServerUtilities.invite(mRegId, message);
        }
    }

    private void endActivity() {

        this.finish();
    }

    private void displayInterstitial() {
        // Called from the interstitial listener; show runs on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mInterstitial.show();
            }
        });

    }




    private class LoadAvatarImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(final String... params) {
            // The texture reads the image through the opener when load runs, opening an HTTP
            // connection to params[0]. IO failures are printed, and the task returns an empty
            // string either way.
            try {
                ITexture mTexture = new BitmapTexture(mEngine.getTextureManager(), new IInputStreamOpener() {
                    @Override
                    public InputStream open() throws IOException {
                        URL url = new URL(params[0]);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();

                        BufferedInputStream in = new BufferedInputStream(input);
                        return in;
                    }
                });
                mTexture.load();
                TextureRegion avatarIcon = TextureRegionFactory.extractFromTexture(mTexture);
                final AvatarSprite avatar = new AvatarSprite(0, 0, avatarIcon, getVertexBufferObjectManager(), 1);
                avatar.setZIndex(5);
                // The scene is changed on the engine's update thread, not on this task's.
                mEngine.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mScene.attachChild(avatar);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Started by onPrepareDialog for the host's waiting dialog. It polls mConnectStatus once a
     * second until Bluetooth is connected (3), or the WiFi server has started (20) and
     * mRemotePlayerCounter is down to 0, and then sends the setup. For example, with two remote
     * seats expected the counter falls 2, 1, 0 as roles arrive.
     */
    private class ProgressThread extends Thread {
        public void run() {

            // Wait until the game is starting or the client is connected with no remote players left to join
            while ((mConnectStatus != 3) && ((mConnectStatus != 20) || (mPartie.mRemotePlayerCounter > 0))) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread Interrupted");
                }
            }

            mProgressDialog.dismiss();

            mPartie.mGameStatus = Partie.STATUS_START_GAME;
            // The setup goes out in this order: names, end points, game type, eight factors;
            // resetGame later sends the same setup.
            sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
            sendMessage(SEND_END_POINTS, mCounter.getEndOfGamePoints()+"");
            sendMessage(SEND_GAME_TYP, mPartie.mGameTyp+"");
            int[] colorFactors = mCounter.getColorFactors();
            sendMessage(SEND_TRUMPF_FACTORS, colorFactors[0]+","+colorFactors[1]+","+colorFactors[2]+","+colorFactors[3]+","+colorFactors[4]+","+colorFactors[5]+","+colorFactors[6]+","+colorFactors[7]);
            String text = getString(R.string.touch_screen_start);
            mAnimation.showStatus(text);
        }
    }
}
