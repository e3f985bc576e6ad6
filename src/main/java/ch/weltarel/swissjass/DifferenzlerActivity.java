package ch.weltarel.swissjass;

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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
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
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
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
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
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
 * Serves as the scene's touch listener, carries the AndEngine multiplayer message flag interfaces,
 * and is the SmartFox event listener whose dispatch method receives every online event.
 */
public class DifferenzlerActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
		ServerMessageFlags, IEventListener {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int SEND_CARDSTOCK = 0;
	/**
	 * Message codes that travel as the first field of each remote message and are switched on in
	 * decodeMessage, so no two may share a value. The host sends the codes below 50; the
	 * SEND_CLIENT_ codes from 51 up go from a client to the host, and the WiFi branch of
	 * sendMessage relies on that split to choose between the server connection and a broadcast.
	 */
	public static final int SEND_CARD = 1;
	public static final int SEND_PLAYERS = 2;
	public static final int SEND_COUNTER = 5;
	public static final int SEND_TRUMPF = 4;
	public static final int SEND_CLEAR_TABLE = 6;
	public static final int SEND_STICH_POINTS = 8;
	public static final int SEND_TRUMPF_FACTORS = 11;
	public static final int SEND_GAME_TYP = 12;
	public static final int SEND_SPIEL_DIALOG = 15;
	public static final int SEND_REMOVE_SPIEL_DIALOG = 16;
	public static final int SEND_REMOVE_WIN_DIALOG = 17;
	public static final int SEND_WIN_DIALOG = 18;
	public static final int ASK_FOR_CARD = 19;
	public static final int SEND_NEW_STICH = 21;
	public static final int SEND_UNDO_CARD = 22;
	public static final int SEND_WRONG_ROLE = 23;
	public static final int SEND_ASK_FOR_TOUCH = 24;
	public static final int SEND_RESET_PLAYGROUND = 25;
	public static final int SEND_CHAT_MESSAGE = 26;
	public static final int SEND_END_SPIELE = 28;
	public static final int ASK_FOR_ANSAGE = 29;
	public static final int SEND_ANSAGE_POINTS = 30;
	public static final int SEND_WRONG_GAME_TYPE = 31;
	public static final int SEND_ASK_FOR_NEW_GAME = 33;
	public static final int SEND_CLIENT_PLAYER_ROLE = 52;
	public static final int SEND_CLIENT_CARD = 53;
	public static final int SEND_CLIENT_DIALOG_COUNTER = 51;
	public static final int SEND_CLIENT_TRUMPF = 54;
	public static final int SEND_CLIENT_TOUCH = 55;
	public static final int SEND_CLIENT_RECEIPT = 56;
	public static final int SEND_CLIENT_ANSAGE = 57;

	// Konstanten fuer Dialogs
	private static final int DIALOG_PROGRESS = 5;
	/**
	 * Ids handed to showDialog and resolved in onCreateDialog; they only need to differ from each
	 * other, so DIALOG_PROGRESS having the same value as SEND_COUNTER causes no clash.
	 */
	private static final int DIALOG_UPLOAD_SCORE = 9;
	private static final int DIALOG_CHOOSE_SERVER_OR_CLIENT_ID = 7;
	private static final int DIALOG_ENTER_SERVER_IP_ID = 8;

	/**
	 * Dialog ids for the online flow; they are shown from setGameMode, from dispatch and from the
	 * buttons of the other online dialogs.
	 */
	private static final int DIALOG_SFS_CHOOSE_PLAYER_ROLE = 17;
	private static final int DIALOG_SFS_CONNECTING_ID = 10;
	private static final int DIALOG_SFS_CONNECTION_ERROR_ID = 11;
	private static final int DIALOG_SFS_CONNECTION_LOST_ID = 14;
	private static final int DIALOG_SFS_LOGIN_ID = 12;
	private static final int DIALOG_SFS_INPUT_PASSWORD = 21;
	private static final int DIALOG_SFS_LOGIN_ERROR_ID = 13;
	private static final int DIALOG_SFS_CREATE_ROOM = 16;
	private static final int DIALOG_SFS_CREATE_ROOM_ERROR = 19;
	private static final int DIALOG_SFS_ROOM_LIST = 15;
	private static final int DIALOG_SUBSCRIPTION = 18;
	private static final int DIALOG_UPDATE = 20;

	/**
	 * Amount that saveRoundCounter adds to the stored round counter for each finished round.
	 */
	private static int ACHIEVEMENT_INCREMENT = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private Animation mAnimation;
	/**
	 * Settings and shared state of the partie, above all mGameStatus, the multiplayer type and
	 * mode and the local seat; initGame creates it before the base onCreate runs, because resource
	 * loading and onSetContentView read it.
	 */
	private Partie mPartie;

	/**
	 * Current round; replaced by initSpiel, by restoreGame and, on clients, by a SEND_CARDSTOCK
	 * message for seat 0.
	 */
	private Spiel mSpiel;

	/**
	 * Trick on the table, created by initStich, by SEND_NEW_STICH on clients and by restoreGame.
	 */
	private Stich mStich;

	/**
	 * Players indexed by seat, seat 0 being this device's own hand; taken again from
	 * mPartie.getPlayers() after room joins, resets and SEND_GAME_TYP.
	 */
	private ArrayList<Player> mPlayers;
	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;

	private BitmapTextureAtlas mCardDeckTexture;
	private BitmapTextureAtlas mTrumpfColorTexture;
	private BitmapTextureAtlas mButtonTexture;
	private TiledTextureRegion mButtonsTextureRegion;
	private Camera mCamera;
	private Font mFontSmall;
	private Font mFontMedium;
	private Font mFontLarge;

	private Scene mScene;

	private String mConnectedDeviceName = null;
	private BluetoothService mBluetoothService = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private ProgressThread mProgressThread;
	private ProgressDialog mProgressDialog;
	/**
	 * Pool of reusable AddWIFIMessage objects under flag 1; sendMessage obtains one, sends it and
	 * hands it back.
	 */
	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();
	private GameLog mLog;

	/**
	 * Address the WiFi client connects to; it starts as loopback and is replaced by the text of
	 * ipEditText when the enter-IP dialog is confirmed.
	 */
	private String mServerIP = "127.0.0.1";
	/**
	 * Single text field used as the enter-IP dialog's view; server discovery writes a found
	 * address into it before the dialog opens.
	 */
	private EditText ipEditText;
	/**
	 * Gate for onBackPressed: while false, back opens no close panel. It is cleared while the
	 * local player works on the announcement board or plays and is set again once a card or
	 * announcement is done or a panel closes.
	 */
	private boolean mIsLeavePossible = true;
	private Sound mDoorSound;
	private Sound mBellSound;
	/**
	 * Points book for announcements, stich points and difference points; Animation reads it to
	 * draw the result panels.
	 */
	private CounterDifferenzler mCounter;

	private Context mCtx;
	/**
	 * Host side of the WiFi game: the TCP server on port 4444 started by initServer.
	 */
	private SocketServer<SocketConnectionClientConnector> mSocketServer;
	/**
	 * Client side of the WiFi game: the connection to the host opened by initClient.
	 */
	private ServerConnector<SocketConnection> mServerConnector;
	/**
	 * Answers WiFi discovery broadcasts on port 4445 with this host's address.
	 */
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
	/**
	 * Sends the WiFi discovery broadcast for a client and reports the answer.
	 */
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
	private SmartFox mSfsClient;
	/**
	 * Switch for all ad code in onSetContentView, showAd and removeAd; while it is false no ad
	 * view or interstitial is created.
	 */
	private boolean mAdActive = false;
	private AdView mAdView;
	private AdRequest mAdRequest;
	private SmartAdServerAd mAdServerAd;
	private SmartAdServerAdBannerView mAdServerView;
	private InterstitialAd mInterstitial;
	/**
	 * When true, closing the interstitial or failing to load it finishes the activity.
	 */
	private boolean endAfterAd = false;
	/**
	 * Connection state polled by ProgressThread: 3 once Bluetooth reports a connection, 20 when a
	 * WiFi client connects to this host, 21 when this WiFi client reached its host. It is volatile
	 * because listener threads write it while ProgressThread reads it.
	 */
	private volatile int mConnectStatus = -1;
	/**
	 * Room of the last roomJoin event, the lobby included; invitations and the player count checks
	 * read it.
	 */
	private Room mRoom;
	private String mOnlineName;
	/**
	 * Error text shared by the login, password, connection-lost and create-room-error dialogs; it
	 * is cleared after the user acts on the dialog.
	 */
	private String mLoginError = "";
	private String mPassword;
	/**
	 * True once this device asked to create a room; the roomJoin handler then sends the game
	 * properties to the extension instead of reading them from the room.
	 */
	private boolean mSFSAdmin;
	/**
	 * Name of the room to join with a password, or of the room just created; invitations also use
	 * it.
	 */
	private String mRoomName = "";
	/**
	 * Seats held by remote humans on the host, filled as SEND_CLIENT_PLAYER_ROLE messages are
	 * accepted; isRemotePlayer and checkPlayerRole scan it.
	 */
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
	/**
	 * Created only for online games with the server's time limit; it is paused while the local
	 * player acts and resumed when the next request for an action arrives.
	 */
	private AutoPlayTimer mAutoPlayTimer;
	/**
	 * Result dialogs the host sent to clients and has not yet seen acknowledged by
	 * SEND_CLIENT_DIALOG_COUNTER; it never drops below zero.
	 */
	private int mClientDialogCounter = 0;
	/**
	 * How many seats have been asked for their announcement in the current round, from 0 to 4;
	 * setAnsagePoints resets it when it reaches 4.
	 */
	private int mAnsageCounter = 0;
	private RepeatingSpriteBackground mBackground;
	/**
	 * Registration id read in onCreate and passed to ServerUtilities.invite when inviting to a
	 * room without a password.
	 */
	private String mRegId;

	private EditText mChatText;
	private Button mSendButton;
	private Button mHideButton;

	/**
	 * Registers the message class with the pool before any send can obtain an instance.
	 */
	public DifferenzlerActivity() {
		initMessagePool();
	}

	/**
	 * Flag 1 here must match AddWIFIMessage.getFlag and the flag that both connectors register, so
	 * that pooled, sent and received messages all map to the same class.
	 */
	private void initMessagePool() {
		mMessagePool.registerMessage((short) 1, AddWIFIMessage.class);
	}

	// ===========================================================
	// Lifecycle
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initGame runs before super.onCreate because the base class goes on to build the engine,
		// load resources and set the content view, and those steps read mPartie, for example its
		// card suffix and multiplayer type.
		mRegId = Helper.getGCMRegId(this);
		mCtx = getApplicationContext();
		ipEditText = new EditText(this);
		mLog = new GameLog();
		initGame(getIntent().getExtras());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		// The banner is paused with the activity and resumed again in onResume.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// Teardown runs in a fixed order: ads and the auto-play timer, the engine through super,
		// the sprites, then saving an unfinished partie and closing every connection.
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (mAutoPlayTimer != null) {
			mAutoPlayTimer.cancel();
		}
		super.onDestroy();
		if (mAnimation != null)
			mAnimation.unloadSprites();
		// A partie is saved only if it has not ended, has at least one round, still allows saving,
		// and either the first round has a stich or the game is multiplayer; the close panel and
		// lost connections clear mSaveGame so nothing is written here.
		if (!mPartie.mEndOfGame) {
			if (mPartie != null && mPartie.getSpiele() != null && mPartie.getSpiele().size() > 0 && mPartie.mSaveGame) {
				if (mPartie.getSpiele().get(0).getStichCount() > 0 || mPartie.mMultiplayerMode > 0)
					saveGame();
			}
		}
		if (mBluetoothService != null)
			mBluetoothService.stop();
		// Clients are told the host is closing before the server stops; their
		// ConnectionCloseServerMessage handler in initClient then finishes them without saving.
		if (mSocketServer != null) {
			try {
				mSocketServer.sendBroadcastServerMessage(new ConnectionCloseServerMessage());
			} catch (final IOException e) {
				Debug.e(e);
			}
			mSocketServer.terminate();
		}
		if (mServerConnector != null) {
			mServerConnector.terminate();
		}
		if (mSocketServerDiscoveryServer != null) {
			mSocketServerDiscoveryServer.terminate();
		}
		if (mSocketServerDiscoveryClient != null) {
			mSocketServerDiscoveryClient.terminate();
		}
		// Online, listeners are removed first so no event reaches a closing activity; the player
		// then joins the lobby, leaving the game room, and logs out.
		if (mSfsClient != null) {
			mSfsClient.removeAllEventListeners();
			if (mSfsClient.getLastJoinedRoom() != null) {
				mSfsClient.send(new JoinRoomRequest(getString(R.string.lobbyRoom), "", mSfsClient
						.getLastJoinedRoom().getId()));
			}
			mSfsClient.send(new LogoutRequest());
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Fixed 1280 by 768 virtual screen; RatioResolutionPolicy scales it to each device while
		// keeping that aspect ratio.
		mCamera = new Camera(0, 0, 1280, 768);

		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
				new RatioResolutionPolicy(1280, 768), mCamera);
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	public void onCreateResources() {
		/* Spritesheet texture. */
		try {
			// Sprite regions from the sheet go to Animation; a parse error is only logged and
			// leaves the region library unset.
			final TexturePack spritesheetTexturePack = new TexturePackLoader(this.getTextureManager(), "gfx/spritesheets/")
					.loadFromAsset(this.getAssets(), "spritesheets.xml");
			spritesheetTexturePack.loadTexture();
			mSpritesheetTexturePackTextureRegionLibrary = spritesheetTexturePack.getTexturePackTextureRegionLibrary();
		} catch (final TexturePackParseException e) {
			Debug.e(e);
		}

		// Kartendeck
		this.mCardDeckTexture = new BitmapTextureAtlas(this.getTextureManager(), 1935, 1344,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The deck and trumpf images are chosen by mPartie.mCardSuffix, so the suffix picks the
		// card design and mPartie must already exist here.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mCardDeckTexture, this, "gfx/carddesk"
				+ mPartie.mCardSuffix + ".png", 0, 0);
		mCardDeckTexture.load();

		// Trumpffarben
		this.mTrumpfColorTexture = new BitmapTextureAtlas(this.getTextureManager(), 1122, 102,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTrumpfColorTexture, this, "gfx/trumpfcolors"
				+ mPartie.mCardSuffix + ".png", 0, 0);
		mTrumpfColorTexture.load();

		// Buttons
		this.mButtonTexture = new BitmapTextureAtlas(this.getTextureManager(), 1020, 102,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The button image holds ten buttons side by side and is cut into a tiled region of 10
		// columns and 1 row.
		mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mButtonTexture, this,
				"gfx/buttons.png", 0, 0, 10, 1);
		mButtonTexture.load();

		// Small Font
		final BitmapTextureAtlas sFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Three sizes of the same font, each on its own 512 by 512 atlas.
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(), sFontTexture, this.getAssets(),
				"coopbl.ttf", 41.6f, true, Color.WHITE);
		this.mFontSmall.load();

		// Medium Font
		final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(), mFontTexture, this.getAssets(),
				"coopbl.ttf", 51.2f, true, Color.WHITE);
		mFontMedium.load();

		// Large Font
		final BitmapTextureAtlas lFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(), lFontTexture, this.getAssets(),
				"coopbl.ttf", 76.8f, true, Color.WHITE);
		this.mFontLarge.load();

		SoundFactory.setAssetBasePath("mfx/");
		try {
			// The bell plays when a player joins an online room and the door sound when one
			// leaves; a load failure is only logged.
			mBellSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "boxing-bell.wav");
			mDoorSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "door-slam.wav");
		} catch (final IOException e) {
			Debug.e(e);
		}

		// The playground image is repeated over the whole 1280 by 768 area.
		mBackground = new RepeatingSpriteBackground(1280, 768, this.getTextureManager(),
				AssetBitmapTextureAtlasSource.create(this.getAssets(), "gfx/playground.png"), 1.25f,
				this.getVertexBufferObjectManager());
	}

	@Override
	public Scene onCreateScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());

		this.mScene = new Scene();
		mScene.setBackground(mBackground);
		// Touch areas are tried front to back so the topmost sprite wins, and binding on down and
		// move keeps a touched sprite receiving the rest of its gesture; touches no area takes
		// reach onSceneTouchEvent.
		mScene.setOnAreaTouchTraversalFrontToBack();
		mScene.setTouchAreaBindingOnActionDownEnabled(true);
		mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		mScene.setOnSceneTouchListener(this);

		// Animation is built here, after the scene exists, so the scene can be handed to it.
		this.onPopulateScene();
		return mScene;
	}

	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		// Frame rate is capped at 60.
		final Engine e = new LimitedFPSEngine(pEngineOptions, 60);
		return e;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Only a press counts; the reaction runs on the UI thread because onTouchScreen may show
		// dialogs and views and send messages. Returning true consumes every scene touch.
		if (pSceneTouchEvent.isActionDown()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onTouchScreen();
				}
			});
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The current status goes to mGameStatusSaved so that leaving the close panel without yes
		// or no restores it; only single-player games get the panel variant that offers saving.
		if (mPartie != null && mAnimation != null) {
			if (mIsLeavePossible) {
				mPartie.mGameStatusSaved = mPartie.mGameStatus;
				if (mPartie.mMultiplayerMode == 0) {
					mPartie.mGameStatus = Partie.STATUS_STOP_SAVE_GAME;
					mAnimation.showClosePanel(true);
				} else {
					mPartie.mGameStatus = Partie.STATUS_STOP_GAME;
					mAnimation.showClosePanel(false);
				}
			}
			// While a trumpf is set, the trumpf display is drawn again together with the close
			// panel.
			if (mSpiel != null && !mSpiel.getTrumpfColor().equalsIgnoreCase(""))
				mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), 1,
						mSpiel.getSchiebePlayer());
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean result;
		// The power key finishes the activity at once; onDestroy still applies its saving rules.
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			endActivity();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void initGame(final Bundle pBundle) {
		// Partie is built from the starting intent's extras; the first log event records the game
		// type, the app version and the number of rounds, and a version that cannot be read stays
		// empty.
		mPartie = new Partie(pBundle, mCtx);
		mPlayers = mPartie.getPlayers();
		String verName = "";
		try {
			final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			verName = pinfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
		}
		mLog.addEvent(GameLog.LOGTYPE_NEW_PARTIE, mPartie.mGameTyp, 1, 0, verName, "", 0, "", mPartie.mEndSpiele, mPartie.mGameTyp, 1, 0);
	}

	/**
	 * Animation gets mSpriteHandler, so every finished animation and every tapped sprite comes
	 * back as a message on that handler.
	 */
	public void onPopulateScene() {
		mAnimation = new Animation(mCtx, mScene, mCardDeckTexture, mTrumpfColorTexture,
				mSpritesheetTexturePackTextureRegionLibrary, mButtonsTextureRegion, mPartie, mFontLarge, mFontMedium,
				mFontSmall, mSpriteHandler, getVertexBufferObjectManager());
		mCounter = new CounterDifferenzler(mPartie, mAnimation);

		// Online only: the timer below fires every 15 s and repeats, and an auto-play timer is
		// prepared with the server's time limit.
		if (mPartie.mMultiplayerType == 3) {
			// Heartbeat to the SmartFox room extension
			mScene.registerUpdateHandler(new TimerHandler(15f, true, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					// No client while the availability dialogs wait for the player.
					if (mSfsClient == null) {
						return;
					}
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("HB", obj, mSfsClient.getLastJoinedRoom()));
				}
			}));

			mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit, mSpriteHandler, mPartie, mAnimation, mCtx);
		}
		setGameMode();
	}

	/**
	 * mMultiplayerType picks the transport (1 Bluetooth, 2 WiFi, 3 online, any other value a local
	 * game against computer seats) and mMultiplayerMode the side (1 hosts, 2 joins).
	 */
	private void setGameMode() {
		if (mPartie.mMultiplayerType == 1) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothService = new BluetoothService(this, mBluetoothHandler);
			// A Bluetooth host waits for a connection; the progress dialog's ProgressThread ends
			// the wait once mConnectStatus reaches 3.
			if (mPartie.mMultiplayerMode == 1) {
				mBluetoothService.start();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_PROGRESS);
					}
				});

			} else if (mPartie.mMultiplayerMode == 2) {
				// A Bluetooth client picks a device first; request code 1 returns to
				// onActivityResult, which connects to it.
				mBluetoothService = new BluetoothService(this, mBluetoothHandler);
				final Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			}
		} else if (mPartie.mMultiplayerType == 2) {
			if (mPartie.mMultiplayerMode == 1) {
				// A WiFi host starts its server and discovery answer, then waits under the
				// progress dialog until all clients have joined.
				initServer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_PROGRESS);
					}
				});
			} else if (mPartie.mMultiplayerMode == 2) {
				// A WiFi client looks for a host; every outcome of the search ends in the enter-IP
				// dialog.
				initServerDiscovery();
			}
		} else if (mPartie.mMultiplayerType == 3) {
			// An online game is always a client of the room extension, so the mode is forced to 2,
			// which sends moves as client messages.
			mPartie.mMultiplayerMode = 2;
			// Availability result: 0 connects, 1 means no data connection and closes the activity,
			// 2 shows the subscription text, 3 asks for an update.
			final int onlineAvailability = SFSController.checkOnlineAvailability(mCtx);
			if (onlineAvailability == 0) {
				initSmartFox();
			} else if (onlineAvailability == 1) {
				toast(getString(R.string.no_data_connection));
				finish();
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
			// A local game is ready at once: the first tap starts the partie, and the partie may
			// be saved.
			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			mPartie.mSaveGame = true;
		}
	}

	/**
	 * A client that is still connected logs in straight away; otherwise it connects first, and the
	 * connection event in dispatch then logs in.
	 */
	private void initSmartFox() {
		mSfsClient = SFSController.listen(this);
		if (mSfsClient.isConnected()) {
			mOnlineName = SFSController.login(mSfsClient, mCtx);
			mAnimation.showStatus(getString(R.string.login_dialog_login));
		} else {
			SFSController.connectToServer();
			mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
		}
	}

	/**
	 * Reacts to a tap according to the current status; any status not listed here ignores the tap.
	 */
	private void onTouchScreen() {
		switch (mPartie.mGameStatus) {
		case Partie.STATUS_STICH_END:
			stichEnd();
			break;
		case Partie.STATUS_SPIEL_END:
			// Closing the round result; the host also closes the clients' panels. The
			// REMOVE_SPIEL_PANEL case in mSpriteHandler, still in STATUS_SPIEL_END, then ends the
			// partie or starts the next round.
			mAnimation.removeSpielPanel();
			showChat();
			removeAd();
			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(SEND_REMOVE_SPIEL_DIALOG, "");
			}
			break;
		case Partie.STATUS_PARTIE_END:
			// Closing the final panel marks the partie as ended, which stops onDestroy from saving
			// it, and the next tap offers a new game.
			mAnimation.removeEndPanel();
			mPartie.mEndOfGame = true;
			mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
			if (mPartie.mMultiplayerMode == 1)
				sendMessage(SEND_REMOVE_WIN_DIALOG, "");
			break;
		case Partie.STATUS_START_GAME:
			mPartie.mGameStatus = Partie.STATUS_STOPPED;
			if (mPartie.mMultiplayerType != 0)
				mAnimation.showStatus(0);
			// Online, the start is only requested from the room extension with GAME_START and the
			// game waits stopped for the server's messages; everywhere else the partie starts
			// here.
			if (mPartie.mMultiplayerType == 3) {
				final SFSObject obj = new SFSObject();
				mSfsClient.send(new ExtensionRequest("GAME_START", obj, mSfsClient.getLastJoinedRoom()));
				mAnimation.hideInviteButton();
				mPartie.mGameStatus = Partie.STATUS_STOPPED;
			} else {
				removeAd();
				startPartie();
			}
			break;
		case Partie.STATUS_WAITING_FOR_TOUCH:
			// A client confirms the end of a trick with CLIENT_TOUCH and then waits for the host
			// to clear the table.
			if (mPartie.mMultiplayerMode == 2) {
				sendMessage(SEND_CLIENT_TOUCH, "");
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
			}
			break;
		case Partie.STATUS_NEW_GAME:
			mAnimation.showNewGameDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * A saved game takes priority: the saved flag is cleared first, so a saved game is offered
	 * once, and the log is replayed; otherwise the old log file is deleted and a new round starts
	 * with the announcements.
	 */
	private void startPartie() {
		final SharedPreferences settings = getSharedPreferences("SwissJassPrefs", 0);
		final SharedPreferences.Editor editor = settings.edit();
		if (settings.getBoolean("isGameSaved", false)) {
			editor.putBoolean("isGameSaved", false);
			editor.commit();
			restoreGame();
		} else {
			mLog.delete(mCtx);
			initSpiel();
			setAnsagePoints();
		}
	}

	/**
	 * Starts a round: the dealer moves one seat on, a round is added, the round points are reset
	 * and the trumpf, round count and total difference of seat 0 are redrawn.
	 */
	private void initSpiel() {
		mPartie.setGeber(mPartie.getGeber() + 1);
		mSpiel = mPartie.addSpiel();
		mCounter.resetSpielPoints();
		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), 1, -1);
		mAnimation.showEndPoints(mPartie.mEndSpiele);
		mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(0));

		// The host sends each seat its hand as the cards followed by the seat and the next player,
		// then the trumpf as colour and player; clients find the seat in field 10 after nine card
		// fields.
		if (mPartie.mMultiplayerMode == 1) {
			for (int i = 0; i < 4; i++) {
				sendMessage(SEND_CARDSTOCK, Helper.stringArrayToString(mPlayers.get(i).getCardStock()) + "," + i + ","
						+ mSpiel.getNextPlayer());
			}
			final String data = mSpiel.getTrumpfColor() + "," + mSpiel.getTrumpfPlayer();
			mAnimation.showStatus(getString(R.string.waiting_for_ansage));
			sendMessage(SEND_TRUMPF, data);
		}
		// The seat after the dealer leads; the messages above carry the next player as Spiel held
		// it before this line.
		mSpiel.setNextPlayer(mPartie.getGeber() + 1);
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());

		// Events are logged in the order restoreGame replays them: new round, the four hands, the
		// trumpf.
		mLog.addEvent(GameLog.LOGTYPE_NEW_SPIEL, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (final Player player : mPlayers) {
			mLog.addEvent(GameLog.LOGTYPE_CARDSTOCK, 0, 0, player.getNumber(), "",
					Helper.stringArrayToString(player.getCardStock()), 0, "", 0, 0, 0, 0);
		}
		mLog.addEvent(GameLog.LOGTYPE_TRUMPF, 0, 0, mSpiel.getTrumpfPlayer(), "", "", 1, mSpiel.getTrumpfColor(), 0, 0, 0,
				mSpiel.getSchiebePlayer());

	}

	/**
	 * Opens the first stich and lets play begin; restoreGame's continue panel also enters here.
	 */
	private void startSpiel() {
		initStich();
		mPartie.mGameStatus = Partie.STATUS_RUNNING;
		runGame();
	}

	/**
	 * Asks the four seats for their announcement in turn, starting with the next player, and calls
	 * itself until all four are done. Computer seats answer at once and recurse, while seat 0 and
	 * remote seats stop the chain until their answer arrives, from the TOUCH_TEXT case of
	 * mSpriteHandler or a SEND_CLIENT_ANSAGE message, and those paths call back in.
	 */
	private void setAnsagePoints() {
		if (mAnsageCounter == 4) {
			// All four answered: the host sends the four announcements and the next player, every
			// seat's announcement is logged, and play begins.
			mAnsageCounter = 0;
			if (mPartie.mMultiplayerMode == 1) {
				final String data = mCounter.getSpielAnsagePoints(0) + "," + mCounter.getSpielAnsagePoints(1) + ","
						+ mCounter.getSpielAnsagePoints(2) + "," + mCounter.getSpielAnsagePoints(3) + ","
						+ mSpiel.getNextPlayer();
				sendMessage(SEND_ANSAGE_POINTS, data);
				mAnimation.showStatus(mSpiel.getNextPlayer());
			}
			for (final Player player : mPlayers) {
				mLog.addEvent(GameLog.LOGTYPE_ANSAGE, 0, 0, player.getNumber(), "", "", mCounter.getSpielAnsagePoints(player
						.getNumber()), "", 0, 0, 0, 0);
			}
			startSpiel();
		} else {
			mPartie.mGameStatus = Partie.STATUS_ANSAGE;
			// Seats wrap after 3: with next player 2 and counter 3 the sum is 5, minus 4 gives
			// seat 1.
			int ansagePlayer = mSpiel.getNextPlayer() + mAnsageCounter;
			if (ansagePlayer > 3)
				ansagePlayer -= 4;
			// Each seat starts at 0 before it answers.
			mCounter.setSpielAnsagePoints(ansagePlayer, 0);
			mAnsageCounter++;

			if (ansagePlayer == 0) {
				mIsLeavePossible = false;
				mAnimation.showAnsageTafel(0);
			} else {
				if (isRemotePlayer(ansagePlayer)) {
					sendMessage(ASK_FOR_ANSAGE, ansagePlayer + "");
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_ANSAGE;
				} else {
					mCounter.setSpielAnsagePoints(ansagePlayer, mPlayers.get(ansagePlayer).getAnsagePoints(mSpiel));
					setAnsagePoints();
				}
			}
		}
	}

	/**
	 * Adds a stich to the round; the host tells clients who leads it, and the log marks its start
	 * for restoreGame.
	 */
	private void initStich() {
		mStich = mSpiel.addStich();
		if (mPartie.mMultiplayerMode == 1)
			sendMessage(SEND_NEW_STICH, mSpiel.getNextPlayer() + "");
		mLog.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
	}

	/**
	 * Acts only in STATUS_RUNNING. A remote seat is asked with ASK_FOR_CARD, seat 0 gets its
	 * playable cards marked and plays by itself when auto-resume is on and setPossibleCards
	 * returns a card index above -1, and any other seat plays a computer card. Leaving stays
	 * possible while waiting for a person.
	 */
	private void runGame() {
		if (mPartie.mGameStatus == Partie.STATUS_RUNNING) {
			mIsLeavePossible = false;
			if (mSpiel.getNextPlayer() == 0 || isRemotePlayer(mSpiel.getNextPlayer())) {
				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(ASK_FOR_CARD, mSpiel.getNextPlayer() + "");
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_CARD;
				} else {
					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					mIsLeavePossible = true;
					final int onlyCard = mAnimation.setPossibleCards(mPartie.getPlayers().get(0).getCardStock(), mSpiel,
							mStich);
					if (mAnimation.isAutoResume() && onlyCard > -1) {
						playHumanCard(onlyCard);
					}
				}
			} else {
				playCompStichCard(mSpiel.getNextPlayer());
			}
		}
	}

	/**
	 * Starts moving the trick to its winner; the REMOVE_STICH_CARD case of mSpriteHandler
	 * continues once the status is STATUS_REMOVE_STICH. The host also clears the clients' tables.
	 */
	private void stichEnd() {
		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();
		mPartie.mGameStatus = Partie.STATUS_REMOVE_STICH;
		mAnimation.removeStichCards(mStich.getWinner());
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_CLEAR_TABLE, mStich.getWinner() + "");
			mAnimation.showStatus(mStich.getWinner());
		}
	}

	/**
	 * Clears the board, points, log and partie for a new game; the host sends the same setup that
	 * ProgressThread sends after connecting, and online play waits stopped while fewer than 2
	 * users are in the room.
	 */
	private void resetGame() {
		mAnimation.reset();
		mCounter.reset();
		mLog = new GameLog();
		mPartie.reset();
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_RESET_PLAYGROUND, "");
			sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
			sendMessage(SEND_END_SPIELE, mPartie.mEndSpiele + "");
			sendMessage(SEND_GAME_TYP, mPartie.mGameTyp + "");
			mAnimation.showStatus(getString(R.string.touch_screen_start));
			if (mPartie.mMultiplayerType == 3) {
				final SFSObject obj = new SFSObject();
				obj.putInt("ReqNo", 0);
				mSfsClient.send(new ExtensionRequest("roomProp", obj));
				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					mAnimation.showStatus(getString(R.string.waiting_for_players));
				}
			}
		}
	}

	/**
	 * The computer seat picks its card with getBestCard, which also gets the counter and so the
	 * announcements; the status stays STATUS_MOVE_COMP_CARD until Animation reports the move
	 * finished.
	 */
	private void playCompStichCard(final int player) {
		final Card card = mPlayers.get(player).getBestCard(mPartie, mSpiel, mStich, mCounter);

		mStich.addCard(card);
		mAnimation.addStichCard(card.getCard());
		mAnimation.moveComputerCard(player, card.getCard());
		mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_CARD, card.getCard() + "," + player);
			if (mStich.getCardCount() < 4) {
				// Seats wrap after 3: player 3 passes to seat 0.
				int nextPlayer = player + 1;
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
			}
		}
		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), mSpiel.getNextPlayer(), card
				.getCard(), "", 0, "", 0, 0, 0, 0);
	}

	/**
	 * Runs after each card has landed. With four cards the trick is scored: its points go to the
	 * winner, the winner leads next, and the trick ends on a tap, a client's touch or autoContinue
	 * after 3500 ms; with fewer cards the turn moves one seat on. Example: a last stich worth 20
	 * points credits 25.
	 */
	private void checkNextStep() {
		if (mStich.getCardCount() > 3) {
			mPartie.mGameStatus = Partie.STATUS_STICH_END;
			mIsLeavePossible = true;
			final int winner = mStich.getWinner();
			int points = mStich.getPoints();
			// Last stich of the round: count it and add the 5 bonus points
			if (mSpiel.getStichCount() > 8) {
				saveRoundCounter();
				points += 5;
			}
			mCounter.addStichPoints(winner, points);

			if (mPartie.mMultiplayerMode == 1) {
				final String data = winner + "," + points;
				sendMessage(SEND_STICH_POINTS, data);
				// touchPlayer stays 0 when the host or a computer seat wins, so the host's own
				// screen takes the tap; a remote winner is asked to tap instead.
				int touchPlayer = 0;
				if (isRemotePlayer(winner)) {
					touchPlayer = winner;
				}
				if (touchPlayer > 0) {
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
					mAnimation.showStatus(getString(R.string.waiting_to_client));
					sendMessage(SEND_ASK_FOR_TOUCH, touchPlayer + "");
				} else {
					mAnimation.showStatus(getString(R.string.touch_screen));
				}
			}
			mSpiel.setNextPlayer(winner);
			mLog.addEvent(GameLog.LOGTYPE_STICH_POINTS, 0, 0, winner, "", "", 0, "", points, 0, 0, 0);
			mAnimation.showUndoButton();
			mAnimation.showLogButton();
			mAnimation.autoContinue(3500);
		} else {
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() + 1);
		}
	}

	/**
	 * Rebuilds a partie by replaying the log events in file order; a read error is shown and the
	 * replay goes on with the events that were loaded. At the end the continue panel offers to go
	 * on from the next player.
	 */
	private void restoreGame() {
		try {
			mLog.readCSV(mCtx);
		} catch (final IOException e) {
			toast(e.toString());
		}
		final ArrayList<GameLogEvent> logEvents = mLog.getLogEvents();

		for (final GameLogEvent event : logEvents)

		{
			switch (event.getLogType()) {
			case GameLog.LOGTYPE_CARDSTOCK:
				mPlayers.get(event.getPlayer()).setCardStock(Helper.stringToStringArray(event.getCardStock()));
				mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
				break;
			case GameLog.LOGTYPE_NEW_STICH:
				mStich = mSpiel.addStich();
				break;
			case GameLog.LOGTYPE_STICH_CARD:
				mPlayers.get(event.getPlayer()).removeCard(event.getCard());
				mStich.addCard(new Card(event.getCard()));
				break;
			case GameLog.LOGTYPE_NEW_SPIEL:
				mPartie.setGeber(mPartie.getGeber() + 1);
				mSpiel = mPartie.addSpiel();
				mCounter.resetSpielPoints();
				mSpiel.setNextPlayer(mPartie.getGeber() + 1);
				mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(0));
				mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
				mAnimation.showEndPoints(mPartie.mEndSpiele);
				break;
			case GameLog.LOGTYPE_NEW_PARTIE:
				mPlayers = mPartie.getPlayers();
				break;
			case GameLog.LOGTYPE_TRUMPF:
				mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
				mAnimation.showTrumpfColor(event.getTrumpfColor(), event.getPlayer(), 1, -1);
				break;
			case GameLog.LOGTYPE_SPIEL_POINTS:
				// Round points and stich points both add to the counter, so replaying them
				// rebuilds the totals.
				mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
				break;
			case GameLog.LOGTYPE_STICH_POINTS:
				mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
				mSpiel.setNextPlayer(event.getPlayer());
				mAnimation.showTrumpfCounter();
				break;
			case GameLog.LOGTYPE_ANSAGE:
				// Announcements were logged with the points in the field that getTrumpfFactor
				// reads back.
				mCounter.setSpielAnsagePoints(event.getPlayer(), event.getTrumpfFactor());
				mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
				break;
			}
		}
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());
		mPartie.mGameStatus = Partie.STATUS_CONTINUE;
		mAnimation.showContinuePanel(mSpiel.getNextPlayer());
	}

	/**
	 * Writes the log and sets isGameSaved, the flag startPartie checks to offer a resume.
	 */
	private void saveGame() {
		writeLog();
		final SharedPreferences settings = getSharedPreferences("SwissJassPrefs", 0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isGameSaved", true);
		editor.commit();
	}

	private void writeLog() {
		try {
			mLog.writeCSV(mCtx, mPartie.getStichCount());
		} catch (final IOException e) {
			toast(e.toString());
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A WiFi host shows its own WiFi address so clients can type it; if the address cannot
			// be read the error is shown instead.
			if (mPartie.mMultiplayerType == 2) {
				try {
					mProgressDialog.setMessage(getString(R.string.server_ip) + WifiUtils.getWifiIPv4Address(this));

				} catch (final UnknownHostException e) {
					mProgressDialog.setMessage("Error retrieving IP of your Server: " + e);
				}
			} else {
				mProgressDialog.setMessage("Bluetooth-Verbindung aufbauen...");
			}
			// Cancelling the wait ends the activity.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					finish();
				}
			});
			dialog = mProgressDialog;
			break;
		case DIALOG_ENTER_SERVER_IP_ID:
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.enter_server_ip).setCancelable(false).setView(ipEditText)
					.setPositiveButton(R.string.connectButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface pDialog, final int pWhich) {
							mServerIP = ipEditText.getText().toString();
							// The socket is opened off the UI thread, which may not use the network.
							new Thread() {
								public void run() {
									initClient();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Back on the UI thread, a live connection sends this
											// client's seat and name; otherwise the activity
											// closes.
											if (mServerConnector != null && mServerConnector.getConnection().isAlive()) {
												sendPlayerRoleName();
											} else {
												finish();
											}
										}
									});
								}
							}.start();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface pDialog, final int pWhich) {
							finish();
						}
					}).create();
			break;
		case DIALOG_SFS_CONNECTING_ID:
			dialog = getConnectingDialog();
			break;
		case DIALOG_SFS_CONNECTION_ERROR_ID:
			dialog = getConnectionErrorDialog();
			break;
		case DIALOG_SFS_LOGIN_ID:
			dialog = getLoginDialog();
			break;
		case DIALOG_SFS_LOGIN_ERROR_ID:
			dialog = getLoginErrorDialog();
			break;
		case DIALOG_SFS_CONNECTION_LOST_ID:
			dialog = getConnectionLostDialog();
			break;
		case DIALOG_SFS_ROOM_LIST:
			dialog = getRoomDialog();
			break;
		case DIALOG_SFS_CREATE_ROOM:
			dialog = getCreateRoomDialog();
			break;
		case DIALOG_SFS_CHOOSE_PLAYER_ROLE:
			dialog = getCreateRoomDialog();
			break;
		case DIALOG_SFS_CREATE_ROOM_ERROR:
			dialog = getCreateRoomErrorDialog();
			break;
		case DIALOG_SUBSCRIPTION:
			dialog = getSubscriptionDialog();
			break;
		case DIALOG_UPDATE:
			dialog = getUpdateDialog();
			break;
		case DIALOG_SFS_INPUT_PASSWORD:
			dialog = getPasswordDialog();
			break;
		default:
			dialog = mProgressDialog;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// Each preparation of the progress dialog starts a new ProgressThread that waits for the
		// connections.
		removeDialog(id);
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressThread = new ProgressThread();
			mProgressThread.start();
			break;
		}
	}

	/**
	 * Ends the partie: the final panel is shown, and the host sends the four total difference
	 * values to the clients and counts one more dialog awaiting acknowledgement.
	 */
	private void setEndOfGame() {
		removeAd();
		hideChat();
		mAnimation.showDifferenzlerEndPanel(mCounter, mPartie);
		mPartie.mGameStatus = Partie.STATUS_PARTIE_END;
		if (mPartie.mMultiplayerMode == 1) {
			final String data = mCounter.getPartieDifferenzPoints(0) + "," + mCounter.getPartieDifferenzPoints(1) + ","
					+ mCounter.getPartieDifferenzPoints(2) + "," + mCounter.getPartieDifferenzPoints(3) + ",";
			sendMessage(SEND_WIN_DIALOG, data);
			mClientDialogCounter++;
		}
		if (mPartie.mMultiplayerMode == 1) {
			// Host only: the finished game is written to the online log with the transport name
			// and a player count.
			if (mPartie.mMultiplayerType == 2) {
				Helper.writeOnlineLog("WIFI", mAnimation.getPlayerNames()[0], "",
						mPartie.mRemotePlayerCounter + 1, mCtx);
			} else if (mPartie.mMultiplayerType == 1) {
				Helper.writeOnlineLog("BT", mAnimation.getPlayerNames()[0], "", 2, mCtx);
			}

		}
	}

	/**
	 * Stores a best result only for a single-player partie won by seat 0, for 8, 12 or 16 rounds.
	 * A lower total is better, and -1 means none is stored yet: stored 40 and a new total of 32
	 * writes 32.
	 */
	private void setHighScore() {
		if (mCounter.getBestPlayer() == 0 && mPartie.mMultiplayerType == 0) {
			final SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					"GoogleGamesService", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			if (mPartie.mEndSpiele == 8
					&& (mCounter.getPartieDifferenzPoints(0) < prefs.getInt("differenzler_8_high_score", -1) || prefs
							.getInt("differenzler_8_high_score", -1) < 0)) {
				editor.putInt("differenzler_8_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();

			} else if (mPartie.mEndSpiele == 12
					&& (mCounter.getPartieDifferenzPoints(0) < prefs.getInt("differenzler_12_high_score", -1) || prefs
							.getInt("differenzler_12_high_score", -1) < 0)) {
				editor.putInt("differenzler_12_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();
			}

			else if (mPartie.mEndSpiele == 16
					&& (mCounter.getPartieDifferenzPoints(0) < prefs.getInt("differenzler_16_high_score", -1) || prefs
							.getInt("differenzler_16_high_score", -1) < 0)) {
				editor.putInt("differenzler_16_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();
			}
		}

	}

	/**
	 * Receives BluetoothService events; it is created with the activity on the main thread, so its
	 * messages run there.
	 */
	private final Handler mBluetoothHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
					// Status 3 lets ProgressThread finish on the host; a client introduces itself
					// as soon as it is connected.
					mConnectStatus = 3;
					if (mPartie.mMultiplayerMode == 2) {
						sendPlayerRoleName();
					}
				}
				break;
			case BluetoothService.MESSAGE_READ:
				final byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				final String message = new String(readBuf, 0, msg.arg1);
				decodeRemoteMessage(message);
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(mCtx, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case BluetoothService.MESSAGE_TOAST:
				Toast.makeText(mCtx, msg.getData().getString("toast"), Toast.LENGTH_LONG).show();
				// A toast with Action 0 ends the game without saving.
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
	 * Maps a status code to its string resource: 0 to 3 follow the Bluetooth service states, 20
	 * and 21 the WiFi host and client, 23 and 24 waiting for a client or for the server; any other
	 * code matches no case.
	 */
	private void setStatusMessage(final int status) {
		switch (status) {
		case 3:
			getString(R.string.title_connected_to, mConnectedDeviceName);
			break;
		case 2:
			getString(R.string.title_connecting);
			break;
		case 1:
		case 0:
			getString(R.string.title_not_connected);
			break;
		case 24:
			getString(R.string.waiting_to_server);
			break;
		case 23:
			getString(R.string.waiting_to_client);
			break;
		case 21:
			getString(R.string.title_wifi_connecting_to_server);
			break;
		case 20:
			getString(R.string.title_wifi_connecting_to_client);
			break;
		}
	}

	/**
	 * Background wait behind the progress dialog; after the wait it sends the names, the number of
	 * rounds and the game type, the setup every client needs before the first tap.
	 */
	private class ProgressThread extends Thread {
		@Override
		public void run() {
			// Wait until Bluetooth is connected or all WiFi clients have joined
			while (mConnectStatus != 3 && (mConnectStatus != 20 || mPartie.mRemotePlayerCounter > 0)) {
				// Polls once a second. For a WiFi host waiting for two clients, the loop ends only
				// after a connection set 20 and two accepted SEND_CLIENT_PLAYER_ROLE messages
				// brought mRemotePlayerCounter to 0.
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}
			}
			mProgressDialog.dismiss();
			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
			sendMessage(SEND_END_SPIELE, mPartie.mEndSpiele + "");
			sendMessage(SEND_GAME_TYP, mPartie.mGameTyp + "");
			mAnimation.showStatus(getString(R.string.touch_screen_start));
		}
	};

	/**
	 * A message with a malformed number or a missing field is logged and dropped; other exceptions
	 * are not caught here.
	 */
	private void decodeRemoteMessage(final String message) {
		try {
			decodeMessage(message);
		} catch (final NumberFormatException e) {
			Debug.e(e);
		} catch (final IndexOutOfBoundsException e) {
			Debug.e(e);
		}
	}

	/**
	 * Splits on commas; Java's split drops trailing empty fields, so "18,40,35,22,60," gives five
	 * fields with code "18", SEND_WIN_DIALOG.
	 */
	private void decodeMessage(String message) {

		final String[] s = message.split(",");
		// Ersetze das fuehrende O
		String code;
		// A first field such as "O18" is read as "18"; a single "O" is kept and then fails as a
		// number.
		if (s[0].length() > 1 && s[0].substring(0, 1).equalsIgnoreCase("O")) {
			code = s[0].substring(1, s[0].length());
			Log.d("Error", "**********************");
		} else {
			code = s[0];
		}

		if (code.equalsIgnoreCase(""))
			return;
		switch (Integer.valueOf(code)) {
		case SEND_ASK_FOR_TOUCH:
			// Only the seat named in field 1 reacts; the message is sent to every client.
			if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
				mAnimation.showStatus(getString(R.string.touch_screen));
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TOUCH;
			}
			break;
		case SEND_NEW_STICH:
			// Field 1 is the leader of the new stich.
			mSpiel.setNextPlayer(Integer.valueOf(s[1]));
			mStich = mSpiel.addStich();
			break;
		case SEND_CLEAR_TABLE:
			mAnimation.removeStichCards(Integer.valueOf(s[1]));
			mAnimation.showStatus(Integer.valueOf(s[1]).intValue());
			break;
		case SEND_RESET_PLAYGROUND:
		case SEND_ASK_FOR_NEW_GAME:
			// Resetting the board, points and partie; online this also waits for the new game
			// decision and resumes the auto-play timer.
			mAnimation.reset();
			mCounter.reset();
			mPartie.reset();
			if (mPartie.mMultiplayerType == 3) {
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
		case SEND_GAME_TYP:
			// The player list is taken again because the partie may have rebuilt it.
			mPlayers = mPartie.getPlayers();
			break;
		case SEND_PLAYERS:
			// Names come in seat order from field 1. The local seat keeps the device's own name,
			// except online where the server's name for that seat is used; every other seat takes
			// the name sent.
			mAnimation.setPlayerName(mAnimation.getPlayerNames()[0], mPartie.mLocalPlayer);
			if (mPartie.mMultiplayerType == 3) {
				mAnimation.setPlayerName(s[mPartie.mLocalPlayer + 1], mPartie.mLocalPlayer);
			}
			for (int i = 0; i < mAnimation.getPlayerNames().length; i++) {
				if (i != mPartie.mLocalPlayer) {
					mAnimation.setPlayerName(s[i + 1], i);
				}
			}
			mAnimation.showPlayerNames();
			mAnimation.showStatus(0);
			break;
		case ASK_FOR_CARD:
			// Only the addressed seat plays; on a client, seat 0 of mPlayers is always the
			// device's own hand.
			if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
				mPartie.mGameStatus = Partie.STATUS_HUMAN;
				mAnimation.removeStandardDialog();
				final int onlyCard = mAnimation.setPossibleCards(mPlayers.get(0).getCardStock(), mSpiel, mStich);
				if (mAnimation.isAutoResume() && onlyCard > -1) {
					playHumanCard(onlyCard);
				}
				if (mAutoPlayTimer != null)
					mAutoPlayTimer.resume();
			}
			break;
		case SEND_CARD:
			// Field 1 is the card and field 2 the seat. Other seats' cards are put on the table
			// and removed from that seat's hand at the index getRelativePlayer returns; the
			// device's own card is already on the table and is only acknowledged.
			if (Integer.valueOf(s[2]) != mPartie.mLocalPlayer) {
				mAnimation.addStichCard(s[1]);
				mStich.addCard(new Card(s[1]));
				mAnimation.moveComputerCard(Integer.valueOf(s[2]), s[1]);
				final int rp = mAnimation.getRelativePlayer(Integer.valueOf(s[2]));
				mPlayers.get(rp).removeCard(s[1]);
			} else {
				sendReceipt();
			}
			if (mStich.getCardCount() < 4) {
				int nextPlayer = Integer.valueOf(s[2]) + 1;
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
			}
			break;
		case SEND_CARDSTOCK: {
			// With nine card fields, s[10] is the seat and s[11] the next player; the hand for
			// seat 0 opens a new round on the client, and each card keeps its first three
			// characters.
			mAnimation.hideInviteButton();
			if (Integer.valueOf(s[10]) == 0) {
				mSpiel = mPartie.addSpiel();
			}

			final ArrayList<String> cardstock = new ArrayList<>();
			for (int i = 1; i < s.length - 2; i++) {
				final String card = s[i].substring(0, 3);
				cardstock.add(card);
			}
			final int rp = mAnimation.getRelativePlayer(Integer.valueOf(s[10]));
			mPlayers.get(rp).setCardStock(cardstock);
			if (rp == 0)
				mAnimation.initCardstock(cardstock);
			if (Integer.valueOf(s[11]) > 3) {
			}
			mAnimation.showEndPoints(mPartie.mEndSpiele);
			mAnimation.showStatus(getString(R.string.waiting_for_ansage));
			mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(mPartie.mLocalPlayer));
			break;
		}
		case SEND_TRUMPF:

			// Field 1 is the trumpf colour and field 2 its player.
			mSpiel.setTrumpf(s[1], Integer.valueOf(s[2]));
			mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), 1, -1);
			sendReceipt();
			break;
		case SEND_STICH_POINTS:

			// Field 1 is the winner and field 2 the points, the last-stich bonus included when the
			// host added it.
			mCounter.addStichPoints(Integer.valueOf(s[1]), Integer.valueOf(s[2]));
			sendReceipt();
			break;
		case ASK_FOR_ANSAGE:
			// The addressed seat opens its announcement board at 0 and may not leave until it
			// confirms.
			if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
				mAnimation.removeStandardDialog();
				mCounter.setSpielAnsagePoints(0, 0);
				mAnimation.showAnsageTafel(0);
				mIsLeavePossible = false;
				mPartie.mGameStatus = Partie.STATUS_ANSAGE;
				if (mAutoPlayTimer != null)
					mAutoPlayTimer.resume();
			}
			break;
		case SEND_ANSAGE_POINTS: {
			// Fields 1 to 4 hold the four announcements in seat order and field 5 the next player.
			for (int i = 0; i < 4; i++) {
				mCounter.setSpielAnsagePoints(i, Integer.valueOf(s[i + 1]));
			}
			final int nextPlayer = Integer.valueOf(s[5]);
			mAnimation.showStatus(nextPlayer);
			sendReceipt();
			break;
		}
		case SEND_WRONG_ROLE:
			// Only the client whose seat was refused closes.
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
		case SEND_CHAT_MESSAGE:
			// A chat message is shown only while the chat column is open, which is when the hide
			// button reads chat_off.
			if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off))) {
				// the whole text after the code, commas included
				toast(message.substring(message.indexOf(',') + 1));
			}
			break;
		case SEND_END_SPIELE:
			mPartie.mEndSpiele = Integer.valueOf(s[1]);
			mAnimation.showEndPoints(mPartie.mEndSpiele);
			break;
		case SEND_SPIEL_DIALOG:
			mAnimation.removeStandardDialog();
			// Fields 1 to 4 are the round's difference values in seat order and field 5 the next
			// player; a client counts the round itself, and the panel continues on its own after
			// 10000 ms.
			mCounter.setSpielDifferenzPoints(0, Integer.valueOf(s[1]));
			mCounter.setSpielDifferenzPoints(1, Integer.valueOf(s[2]));
			mCounter.setSpielDifferenzPoints(2, Integer.valueOf(s[3]));
			mCounter.setSpielDifferenzPoints(3, Integer.valueOf(s[4]));
			mAnimation.showStatus(Integer.valueOf(s[5]).intValue());
			mAnimation.showDifferenzlerSpielPanel(mCounter, mSpiel);
			mAnimation.showStatus(0);
			if (mPartie.mMultiplayerMode == 2)
				saveRoundCounter();
			mIsLeavePossible = false;
			hideChat();
			showAd();
			mAnimation.autoContinue(10000);
			break;
		case SEND_WIN_DIALOG:
			mAnimation.removeStandardDialog();
			// Fields 1 to 4 are the final difference totals in seat order.
			mCounter.setPartieDifferenzPoints(0, Integer.valueOf(s[1]));
			mCounter.setPartieDifferenzPoints(1, Integer.valueOf(s[2]));
			mCounter.setPartieDifferenzPoints(2, Integer.valueOf(s[3]));
			mCounter.setPartieDifferenzPoints(3, Integer.valueOf(s[4]));
			mIsLeavePossible = false;
			hideChat();
			mAnimation.showDifferenzlerEndPanel(mCounter, mPartie);
			sendReceipt();
			mAnimation.showStatus(0);
			break;
		case SEND_REMOVE_WIN_DIALOG:
			mAnimation.removeEndPanel();
			mIsLeavePossible = true;
			showChat();
			break;
		case SEND_REMOVE_SPIEL_DIALOG:
			// The round points are cleared here because a client runs no initSpiel.
			mAnimation.removeSpielPanel();
			mCounter.resetSpielPoints();
			mIsLeavePossible = true;
			showChat();
			removeAd();
			sendReceipt();
			break;
		case SEND_UNDO_CARD:
			// Mirrors the scoring in checkNextStep: a full trick that was already scored loses its
			// points again, plus the 5 bonus when it was the last stich.
			if (mStich.getCardCount() == 4) {
				if (mSpiel.getStichCount() > 8) {
					mCounter.addStichPoints(mStich.getWinner(), -5);
				}
				mCounter.addStichPoints(mStich.getWinner(), mStich.getPoints() * -1);
			}
			mAnimation.undoCard();
			break;
		case SEND_CLIENT_DIALOG_COUNTER:
			// One result dialog was acknowledged; once none are left the status text is set again
			// from the connection state.
			mClientDialogCounter--;
			if (mClientDialogCounter < 0)
				mClientDialogCounter = 0;
			if (mClientDialogCounter <= 0) {
				if (mPartie.mMultiplayerType == 1) {
					setStatusMessage(mBluetoothService.getState());
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setStatusMessage(mConnectStatus);
						}
					});
				}
			}
			break;
		case SEND_CLIENT_PLAYER_ROLE: {
			// Expected form "52,seat,name,gameType". A seat is accepted only from 1 up to the
			// number of players minus one and only if not already taken; otherwise the client is
			// told its seat was refused. A different game type is reported separately.
			final int playerRole = Integer.valueOf(s[1]);

			if (playerRole > 0 && playerRole < mPlayers.size() && checkPlayerRole(playerRole)) {
				mAnimation.setPlayerName(s[2], playerRole);
				mAnimation.showPlayerNames();
				mRemotePlayers.add(playerRole);
				mPartie.mRemotePlayerCounter--;
				toast("Connected with player: " + s[2]);
			} else {
				toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
				sendMessage(SEND_WRONG_ROLE, playerRole + "");
			}
			if (Integer.valueOf(s[3]) != mPartie.mGameTyp) {
				toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
				sendMessage(SEND_WRONG_GAME_TYPE, playerRole + "");
			}
			break;
		}
		case SEND_CLIENT_CARD:
			// Host only, and only for a remote seat: field 1 is the card's position in that seat's
			// hand, field 2 the seat. The host plays it, removes it by position and sends it to
			// every client as card and seat.
			if (mPartie.mMultiplayerMode == 1 && isRemotePlayer(Integer.valueOf(s[2]))) {
				final Card card = mPlayers.get(Integer.valueOf(s[2])).getCardByPos(Integer.valueOf(s[1]));
				mStich.addCard(card);
				mAnimation.addStichCard(card.getCard());
				mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
				mAnimation.moveComputerCard(Integer.valueOf(s[2]), card.getCard());

				mPlayers.get(Integer.valueOf(s[2])).removeCard(Integer.valueOf(s[1]).intValue());
				sendMessage(SEND_CARD,
						card.getCard() + "," + Integer.valueOf(s[2]));
				if (mStich.getCardCount() < 4) {
					int nextPlayer = Integer.valueOf(s[2]) + 1;
					if (nextPlayer > 3)
						nextPlayer = 0;
					mAnimation.showStatus(nextPlayer);
				}
			}
			break;
		case SEND_CLIENT_TOUCH:
			// A remote winner tapped, so the host clears the table as after its own tap.
			if (mPartie.mMultiplayerMode == 1) {
				mPartie.mGameStatus = Partie.STATUS_STICH_END;
				mAnimation.showStatus(mSpiel.getNextPlayer());
				stichEnd();
			}
			break;
		case SEND_CLIENT_ANSAGE:
			// Only answers from remote seats are taken; they continue the announcement chain in
			// setAnsagePoints.
			if (mPartie.mMultiplayerMode == 1) {
				final int player = Integer.valueOf(s[1]);
				final int points = Integer.valueOf(s[2]);
				if (!isRemotePlayer(player))
					break;
				mCounter.setSpielAnsagePoints(player, points);
				setAnsagePoints();
			}
			break;
		}
	}

	/**
	 * True when no remote player holds the seat yet.
	 */
	private boolean checkPlayerRole(final int playerRole) {
		for (final Integer player : mRemotePlayers) {
			if (player == playerRole)
				return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Request code 1 is the device list started in setGameMode; a cancelled pick leaves the
		// client unconnected.
		case 1:
			if (resultCode == RESULT_OK) {
				connectDevice(data, true);
			}
			break;
		}
	}

	/**
	 * Connects to the picked device's address with a secure connection.
	 */
	private void connectDevice(final Intent data, final boolean secure) {
		// Get the device MAC address
		final String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothService.connect(device, secure);
	}

	/**
	 * Builds "id,payload" and sends it over the transport of the current game.
	 */
	private void sendMessage(final int id, final String pMessage) {
		final String message = id + "," + pMessage;
		// After these codes the host waits for a client, so the waiting-for-client status (23) is
		// set.
		if (id == ASK_FOR_CARD || id == SEND_SPIEL_DIALOG || id == SEND_STICH_POINTS || id == SEND_WIN_DIALOG) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStatusMessage(23);
				}
			});
		}
		if (mPartie.mMultiplayerType == 1) {
			// Without a Bluetooth connection the message is not sent and only a toast appears.
			if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			} else if (message.length() > 0) {
				// Get the message bytes and tell the BluetoothService to write
				final byte[] send = message.getBytes();
				mBluetoothService.write(send);
			}
		} else if (mPartie.mMultiplayerType == 2) {
			try {
				final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) mMessagePool.obtainMessage((short) 1);
				// The id is also stored in the message, though the receiving side decodes only the
				// text, which starts with the id as well.
				addWIFIMessage.set(id, message);
				// Client messages go to the server, everything else is broadcast to the clients
				if (id == SEND_CLIENT_PLAYER_ROLE || id == SEND_CLIENT_CARD || id == SEND_CLIENT_TRUMPF || id == SEND_CLIENT_DIALOG_COUNTER || id == SEND_CLIENT_TOUCH || id == SEND_CLIENT_ANSAGE) {
					mServerConnector.sendClientMessage(addWIFIMessage);
				} else {
					mSocketServer.sendBroadcastServerMessage(addWIFIMessage);
				}
				/* Done, recycle. */
				mMessagePool.recycleMessage(addWIFIMessage);
			} catch (final IOException e) {
				Debug.e(e);
			}
		} else if (mPartie.mMultiplayerType == 3) {
			if (message.length() > 0) {
				final SFSObject obj = new SFSObject();
				obj.putUtfString("message", message);
				// Online, only these client codes and chat are sent; any other code goes nowhere
				// on this path.
				if (id == SEND_CLIENT_ANSAGE) {
					mSfsClient.send(new ExtensionRequest("CLIENT_ANSAGE", obj, mSfsClient.getLastJoinedRoom()));
				} else if (id == SEND_CLIENT_RECEIPT) {
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				} else if (id == SEND_CLIENT_CARD) {
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD", obj, mSfsClient.getLastJoinedRoom()));
				} else if (id == SEND_CLIENT_TOUCH) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH", obj, mSfsClient.getLastJoinedRoom()));
				} else if (id == SEND_CHAT_MESSAGE) {
					mSfsClient.send(new PublicMessageRequest(message));
				}
			}
		}

	}

	/**
	 * Joins with commas and no trailing comma: {"A","B","C"} gives "A,B,C", and an empty array
	 * gives "".
	 */
	private String arrayToString(final String[] array) {
		String string = "";
		for (int i = 0; i < array.length; i++) {
			string += array[i];
			if (i < array.length - 1) {
				string += ",";
			}
		}
		return string;
	}

	/**
	 * Introduces this client as "52,seat,name,gameType", the fields SEND_CLIENT_PLAYER_ROLE reads,
	 * and waits for the host.
	 */
	private void sendPlayerRoleName() {
		sendMessage(SEND_CLIENT_PLAYER_ROLE, mPartie.mLocalPlayer + "," + mAnimation.getPlayerNames()[0] + ","
				+ mPartie.mGameTyp);
		mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
	}

	/**
	 * Each connecting client gets its own connector, which hands flag 1 messages to
	 * readWIFIMessage and then refreshes the status text.
	 */
	private void initServer() {
		/* Start server */
		this.mSocketServer = new SocketServer<SocketConnectionClientConnector>(4444,
				new ClientConnectorListener(), new ServerStateListener()) {
			@Override
			protected SocketConnectionClientConnector newClientConnector(final SocketConnection pSocketConnection)
					throws IOException {
				final SocketConnectionClientConnector clientConnector = new SocketConnectionClientConnector(
						pSocketConnection);
				clientConnector.registerClientMessage((short) 1,
						AddWIFIMessage.class, new IClientMessageHandler<SocketConnection>() {
							@Override
							public void onHandleMessage(
									final ClientConnector<SocketConnection> pClientConnector,
									final IClientMessage pClientMessage) throws IOException {
								final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) pClientMessage;
								readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
								setStatusMessage(mConnectStatus);
							}
						});
				return clientConnector;
			}
		};
		mSocketServer.start();

		// The discovery answer carries this device's WiFi address and the game port 4444; a
		// failure here is only logged, and clients can still type the address.
		try {
			final byte[] wifiIPv4Address = WifiUtils.getWifiIPv4AddressRaw(this);
			mSocketServerDiscoveryServer = new SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData>(
					4445, new SocketServerDiscoveryServerListener()) {
				@Override
				protected IDiscoveryData.DefaultDiscoveryData onCreateDiscoveryResponse() {
					return new IDiscoveryData.DefaultDiscoveryData(wifiIPv4Address, 4444);
				}
			};
			mSocketServerDiscoveryServer.start();
		} catch (final Throwable t) {
			Debug.e(t);
		}
	}

	/**
	 * Opens a blocking socket to the host, so it is called from a background thread; if the
	 * connection fails the error is only logged, and the dialog that called it then sees no live
	 * connection.
	 */
	private void initClient() {

		try {
			this.mServerConnector = new SocketConnectionServerConnector(new SocketConnection(new Socket(mServerIP,
					4444)), new ExampleServerConnectorListener());

			// The host's close message ends this client without saving.
			this.mServerConnector.registerServerMessage((short) -32768,
					ConnectionCloseServerMessage.class, new IServerMessageHandler<SocketConnection>() {
						@Override
						public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector,
								final IServerMessage pServerMessage) throws IOException {
							mPartie.mSaveGame = false;
							finish();
						}
					});

			this.mServerConnector.registerServerMessage((short) 1, AddWIFIMessage.class,
					new IServerMessageHandler<SocketConnection>() {
						@Override
						public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector,
								final IServerMessage pServerMessage) throws IOException {
							final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) pServerMessage;
							readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
						}
					});

			this.mServerConnector.getConnection().start();
		} catch (final Throwable t) {
			Debug.e(t);
		}

	}

	/**
	 * The single message type used in both directions over WiFi: an int id and a text.
	 */
	public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		// ===========================================================
		// Fields
		// ===========================================================

		private int mID;
		private String mMessage;

		// ===========================================================
		// Constructors
		// ===========================================================

		public AddWIFIMessage() {
		}

		public AddWIFIMessage(final int pID, final String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		public void set(final int pID, final String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		// ===========================================================
		// Getter & Setter
		// ===========================================================

		@Override
		public short getFlag() {
			return 1;
		}

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
			// Fields are read in the order onWriteTransmissionData writes them, the int first and
			// then the text; writeUTF limits the encoded text to 65535 bytes.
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
	 * Only the text is decoded; the id is repeated at its start.
	 */
	public void readWIFIMessage(final int pID, final String pMessage) {
		decodeRemoteMessage(pMessage);
	}

	private void log(final String pMessage) {
		Debug.d(pMessage);
	}

	/**
	 * Logs the text and shows it from the UI thread, so it may be called from any thread.
	 */
	private void toast(final String pMessage) {
		log(pMessage);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mCtx, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Broadcasts on port 4445 and listens for the answer on 4446. A found host's address is put
	 * into ipEditText, and every outcome, a timeout or an error included, opens the enter-IP
	 * dialog so the user can confirm or type an address.
	 */
	private void initServerDiscovery() {
		try {
			mSocketServerDiscoveryClient = new SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData>(
					WifiUtils.getBroadcastIPAddressRaw(this), 4445,
					4446, IDiscoveryData.DefaultDiscoveryData.class,
					new SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener<IDiscoveryData.DefaultDiscoveryData>() {
						@Override
						public void onDiscovery(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryClient,
								final IDiscoveryData.DefaultDiscoveryData pDiscoveryData) {
							try {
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
						public void onTimeout(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryClient,
								final SocketTimeoutException pSocketTimeoutException) {
							Debug.e(pSocketTimeoutException);
							showEnterIPDialog();
						}

						@Override
						public void onException(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryClient,
								final Throwable pThrowable) {
							Debug.e(pThrowable);
							showEnterIPDialog();
						}
					});
			mSocketServerDiscoveryClient.discoverAsync();
		} catch (final Throwable t) {
			Debug.e(t);
			showEnterIPDialog();
		}
	}

	private void showEnterIPDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_ENTER_SERVER_IP_ID);
			}
		});
	}

	/**
	 * Reports the server's start, end and errors as toasts.
	 */
	private class ServerStateListener implements SocketServer.ISocketServerListener<SocketConnectionClientConnector> {

		@Override
		public void onStarted(final SocketServer<SocketConnectionClientConnector> pSocketServer) {
			toast("SERVER: Started.");
		}

		@Override
		public void onTerminated(final SocketServer<SocketConnectionClientConnector> pSocketServer) {
			toast("SERVER: Terminated.");
		}

		@Override
		public void onException(final SocketServer<SocketConnectionClientConnector> pSocketServer, final Throwable pThrowable) {
			Debug.e(pThrowable);
			toast("SERVER: Exception: " + pThrowable);
		}
	}

	/**
	 * Only discovery errors are logged; the other events need no action.
	 */
	public class SocketServerDiscoveryServerListener implements
			SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener<IDiscoveryData.DefaultDiscoveryData> {

		@Override
		public void onStarted(
				final SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {

		}

		@Override
		public void onTerminated(
				final SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {

		}

		@Override
		public void onException(
				final SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer,
				final Throwable pThrowable) {
			Debug.e(pThrowable);
		}

		@Override
		public void onDiscovered(
				final SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer,
				final InetAddress pInetAddress, final int pPort) {

		}
	}

	/**
	 * Host-side connection events for each client.
	 */
	private class ClientConnectorListener implements SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {

		@Override
		public void onStarted(final ClientConnector<SocketConnection> pConnector) {
			// Status 20 is what ProgressThread waits for.
			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ClientConnector<SocketConnection> pConnector) {
			// Any client leaving ends the host's game without saving.
			toast("SERVER: Client disconnected: "
					+ pConnector.getConnection().getSocket().getInetAddress().getHostAddress());
			mPartie.mSaveGame = false;
			finish();
		}
	}

	private class ExampleServerConnectorListener implements SocketConnectionServerConnector.ISocketConnectionServerConnectorListener {
		@Override
		public void onStarted(final ServerConnector<SocketConnection> pConnector) {
			// Status 21 marks this client as connected to its host.
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ServerConnector<SocketConnection> pConnector) {
			// Losing the host ends the client without saving.
			toast("CLIENT: Disconnected from Server...");
			mPartie.mSaveGame = false;
			finish();
		}
	}

	/**
	 * Counts every call and shows the banner only when the count reaches the interval, then starts
	 * counting again: with an interval of 3 the third call shows it. Online games never show it.
	 */
	private void showAd() {
		AdController.mBannerCount++;
		if (mPartie.mMultiplayerType != 3 && mAdActive
				&& AdController.mBannerCount >= AdController.mBannerIntervall) {
			AdController.mBannerCount = 0;
			switch (AdController.mAdProvider) {
			case 0:
				mAdView.setVisibility(View.VISIBLE);
				mAdView.loadAd(mAdRequest);
				break;
			case 1:
				mAdServerView.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Hides the banner; for provider 1 a new ad is fetched at the same time.
	 */
	private void removeAd() {
		if (mPartie.mMultiplayerType != 3 && mAdActive) {
			switch (AdController.mAdProvider) {
			case 0:
				mAdView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mAdServerView.setVisibility(View.GONE);
				mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID, AdController.mPageID,
						AdController.mFormatID, AdController.mMaster, AdController.mTarget, null);
				break;
			}
		}

	}

	/**
	 * With ads on, the game view and a banner share a frame; online games use a frame with the
	 * game view and a chat column instead.
	 */
	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		if (mAdActive) {

			// Get Properties
			AdController.getProperties();

			// Parent FrameLayout
			final FrameLayout frameLayout = new FrameLayout(this);

			// Frame Layout for AdView
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// The banner goes to the top when mBannerPos is 0 and to the bottom otherwise, centred
			// either way.
			int gravity = Gravity.BOTTOM;

			if (AdController.mBannerPos == 0) {
				gravity = Gravity.TOP;
			}
			final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL);

			// RenderSurfaceView
			this.mRenderSurfaceView = new RenderSurfaceView(this);
			this.mRenderSurfaceView.setRenderer(this.mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					super.createSurfaceViewLayoutParams());
			frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
			surfaceViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			// AdView and Source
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
				mAdServerAd.init(mAdServerView, this, AdController.mSiteID, AdController.mPageID,
						AdController.mFormatID, AdController.mMaster, AdController.mTarget, null,
						AdController.mTimeOut);
				frameLayout.addView(mAdServerView, adViewLayoutParams);
				mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID, AdController.mPageID,
						AdController.mFormatID, AdController.mMaster, AdController.mTarget, null);
				break;
			}
			setContentView(frameLayout, frameLayoutLayoutParams);

			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(AdController.mGameEndInterstitialID);

			// A loaded interstitial is shown at once; endAfterAd decides whether closing it or a
			// failed load also ends the activity.
			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					displayInterstitial();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (endAfterAd) {
						finish();
					} else {
						endAfterAd = false;
					}
				}

				@Override
				public void onAdFailedToLoad(final int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (endAfterAd) {
						finish();
					} else {
						endAfterAd = false;
					}
				}
			});

		}
		// The chat column with text field, send and hide buttons sits at the top right, 60 px
		// below the top edge.
		if (mPartie.mMultiplayerType == 3) {
			final FrameLayout frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			frameLayoutLayoutParams.setMargins(0, 60, 0, 0);
			// RenderSurfaceView
			this.mRenderSurfaceView = new RenderSurfaceView(this);
			this.mRenderSurfaceView.setRenderer(this.mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					super.createSurfaceViewLayoutParams());
			surfaceViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

			// LinearLayout
			final LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			// Input Fields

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

			frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
			frameLayout.addView(layout, frameLayoutLayoutParams);
			setContentView(frameLayout);
		}

	}

	/**
	 * Online only; the text field and send button come back only if the user had left the chat
	 * open.
	 */
	private void showChat() {
		if (mPartie.mMultiplayerType == 3) {
			mHideButton.setVisibility(View.VISIBLE);
			if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off))) {
				mChatText.setVisibility(View.VISIBLE);
				mSendButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Online only; the whole chat column goes away while a result panel is shown.
	 */
	private void hideChat() {
		if (mPartie.mMultiplayerType == 3) {
			mChatText.setVisibility(View.INVISIBLE);
			mSendButton.setVisibility(View.INVISIBLE);
			mHideButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Plays the card at position cardNo of seat 0's hand: it is added to the trick now, and it
	 * leaves the hand once Animation reports MOVE_HUMAN_CARD.
	 */
	private void playHumanCard(final int cardNo) {
		if (mAutoPlayTimer != null)
			mAutoPlayTimer.pause();
		// The banner counter advances while the ninth stich is played.
		if (mSpiel.getStichCount() == 9)
			showAd();
		final Card card = mPlayers.get(0).getCardByPos(cardNo);
		mPartie.mGameStatus = Partie.STATUS_MOVE_HUMAN_CARD;
		mAnimation.moveHumanCard(cardNo);
		mStich.addCard(card);
		mSpiel.removeWeisCard(card.getCard());

		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), 0, card.getCard(),
				"", 0, "", 0, 0, 0, 0);
		if (mPartie.mMultiplayerMode == 1) {
			// The host sends the card with seat 0 and the trumpf colour; clients read only the
			// card and the seat.
			sendMessage(SEND_CARD, card.getCard() + "," + 0 + "," + mSpiel.getTrumpfColor());
			if (mStich.getCardCount() < 4) {
				int nextPlayer = mSpiel.getNextPlayer() + 1;
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
			}
		}
	}

	/**
	 * True if the seat is in mRemotePlayers; a local game or a client never fills that list, so
	 * there it is always false.
	 */
	private boolean isRemotePlayer(final int player) {
		boolean isRemotePlayer = false;
		for (final Integer rp : mRemotePlayers) {
			if (rp == player)
				isRemotePlayer = true;
		}
		return isRemotePlayer;
	}

	/**
	 * Messages from Animation when a move finishes or a sprite is tapped. Each case checks the
	 * status so that a late or repeated message does nothing.
	 */
	private final Handler mSpriteHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final Bundle bundle = msg.getData();
			// cardNo and id default to 0 when the message carries none.
			int cardNo = bundle.getInt("cardNo", 0);
			final int id = bundle.getInt("id", 0);
			switch (msg.what) {
			case Animation.MOVE_HUMAN_CARD:
				if (mPartie.mGameStatus == Partie.STATUS_MOVE_HUMAN_CARD) {
					// The card leaves the hand now. A client sends its position and seat to the
					// host and waits; otherwise the trick is checked and play goes on.
					mPlayers.get(0).removeCard(cardNo);
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
						DifferenzlerActivity.this.sendMessage(SEND_CLIENT_CARD, cardNo + "," + mPartie.mLocalPlayer);
					} else {
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						checkNextStep();
						runGame();
					}
				}
				break;
			case Animation.MOVE_COMP_CARD:
				// The trick is checked and play continues only if this move was the one awaited;
				// online every finished move is acknowledged.
				if (mPartie.mGameStatus == Partie.STATUS_MOVE_COMP_CARD) {
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					checkNextStep();
					runGame();
				}
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				break;
			case Animation.REMOVE_STICH_CARD:
				if (mPartie.mGameStatus == Partie.STATUS_REMOVE_STICH) {
					// After the ninth stich the round ends and its results are shown, otherwise
					// the next stich starts.
					if (mSpiel.getStichCount() > 8) {
						mPartie.mGameStatus = Partie.STATUS_SPIEL_END;
						hideChat();
						mAnimation.showDifferenzlerSpielPanel(mCounter, mSpiel);
						if (mPartie.mMultiplayerMode == 1) {

							// Seat wraps after 3: dealer 3 gives 5, minus 4 gives seat 1.
							int nextPlayer = mPartie.getGeber() + 2;
							if (nextPlayer > 3)
								nextPlayer -= 4;
							final String data = mCounter.getSpielDifferenzPoints(0) + ","
									+ mCounter.getSpielDifferenzPoints(1) + "," + mCounter.getSpielDifferenzPoints(2)
									+ "," + mCounter.getSpielDifferenzPoints(3) + "," + mSpiel.getNextPlayer();
							DifferenzlerActivity.this.sendMessage(SEND_SPIEL_DIALOG, data);
							mAnimation.showStatus(nextPlayer);
							mClientDialogCounter++;
						}
					} else {
						initStich();
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						runGame();
					}
				}
				break;
			case Animation.REMOVE_LAST_STICH_CARD:
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				break;
			case Animation.MOVE_LAST_STOCK_CARD:
				if (mPartie.mMultiplayerType == 3) {
					final SFSObject obj = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
				}
				break;
			case Animation.RESET_LAST_STOCK_CARD:
				// Only a local game or a host becomes ready to start here; clients wait for the
				// host.
				if (mPartie.mMultiplayerType == 0 || mPartie.mMultiplayerMode == 1) {
					mPartie.mGameStatus = Partie.STATUS_START_GAME;
				}
				break;
			case Animation.AUTO_CONTINUE:
				// The automatic continue does nothing if a tap has already ended the trick.
				if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
					stichEnd();
				}
				break;
			case Animation.CARD_SPRITE:
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN) {
					// 99 means: let the hint logic choose the card
					if (cardNo == 99) {
						final Card card = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
						cardNo = KIDifferenzler.getCardNumber(card.getCard(), mPartie.getPlayers().get(0)
								.getCardStock());
					}
					playHumanCard(cardNo);
				}
				break;
			case Animation.BUTTON_SPRITE:
				// Undo works only in STATUS_UNDO_CARD or STATUS_STICH_END. A scored trick first
				// gives its points back, the 5 bonus included for the last one; then the last card
				// is taken back, or, with an empty table, the previous stich returns to the table.
				if ((mPartie.mGameStatus == Partie.STATUS_UNDO_CARD || mPartie.mGameStatus == Partie.STATUS_STICH_END) && id == ButtonSprite.UNDO_BUTTON) {
					if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
						if (mSpiel.getStichCount() > 8) {
							mCounter.addStichPoints(mStich.getWinner(), -5);
						}
						mCounter.addStichPoints(mStich.getWinner(), mStich.getPoints() * -1);
					}
					if (mStich.getCardCount() > 0) {
						mPartie.mGameStatus = Partie.STATUS_UNDO_CARD;
						mLog.removeLastEvent();
						mAnimation.undoCard();
						if (mPartie.mMultiplayerMode == 1)
							DifferenzlerActivity.this.sendMessage(SEND_UNDO_CARD, "");
					} else if (mSpiel.getStichCount() > 1) {
						mPartie.mGameStatus = Partie.STATUS_STICH_END;
						mSpiel.removeCurrentStich();
						mStich = mSpiel.getLastStich();
						// the first card and the start of the removed stich
						mLog.removeLastEvent();
						mLog.removeLastEvent();
						mAnimation.undoLastStich(mStich);
						mSpiel.setNextPlayer(mStich.getWinner());
						mAnimation.showUndoButton();
					} else {
						// Nothing left to undo: play simply continues.
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						runGame();
					}
				}
				// The hint only marks the card; the player still has to play it.
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN && id == ButtonSprite.HINT_BUTTON) {
					final Card card = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
					mAnimation.showHintCard(card);
				}
				if (id == ButtonSprite.INVITE_BUTTON) {
					mPartie.mGameStatus = Partie.STATUS_SHOW_INVITATION;
					mAnimation.showInvitePanel(mRoom.isPasswordProtected());
				}
				if (id == ButtonSprite.LOG_BUTTON && mPartie.mGameStatus == Partie.STATUS_STICH_END) {
					mPartie.mGameStatus = Partie.STATUS_SEND_LOG;
					mAnimation.showSendLogDialog();
				}
				break;
			case Animation.REMOVE_SPIEL_PANEL:
				if (mPartie.mGameStatus == Partie.STATUS_SPIEL_END) {

					// The partie ends once the number of rounds played equals mEndSpiele: with 8
					// rounds, after the eighth.
					if (mPartie.getSpieleCount() == mPartie.mEndSpiele) {
						setEndOfGame();
						setHighScore();
					} else {
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						initSpiel();
						setAnsagePoints();
					}
				}
				break;
			case Animation.TOUCH_TEXT:
				// The status checks below run one after another, not as else-if, so a status set
				// inside one block is seen by the blocks after it.
				if (mPartie.mGameStatus == Partie.STATUS_NEW_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						// Online the new game is only confirmed to the room extension, which
						// drives the reset; otherwise the game resets here.
						if (mPartie.mMultiplayerType == 3) {
							if (mAutoPlayTimer != null)
								mAutoPlayTimer.pause();
							final SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
						} else {
							resetGame();
						}
					} else if (id == Animation.TOUCH_TEXT_NO) {
						endActivity();
					}
					showChat();
				}
				if (mPartie.mGameStatus == Partie.STATUS_ANSAGE) {
					if (mAutoPlayTimer != null)
						mAutoPlayTimer.pause();
					// 99 lets the seat's own announcement logic choose the points.
					if (id == 99) {
						mCounter.setSpielAnsagePoints(0, mPlayers.get(0).getAnsagePoints(mSpiel));
					}
					mIsLeavePossible = true;
					mAnimation.removeAnsageTafel();
					mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					// A client sends its seat and announcement to the host; otherwise the
					// announcement chain goes on.
					if (mPartie.mMultiplayerMode == 2) {
						DifferenzlerActivity.this.sendMessage(SEND_CLIENT_ANSAGE, mPartie.mLocalPlayer + "," + mCounter.getSpielAnsagePoints(0));
					} else {
						setAnsagePoints();
					}
				}
				if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME || mPartie.mGameStatus == Partie.STATUS_STOP_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						// Yes writes the log and returns result 1; mSaveGame is cleared in both
						// answers so onDestroy does not call saveGame.
						if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME) {
							setResult(1);
							try {
								mLog.writeCSV(mCtx, mPartie.getStichCount());
							} catch (final IOException e) {
								e.printStackTrace();
							}
						}
						mPartie.mSaveGame = false;
						endActivity();
					} else if (id == Animation.TOUCH_TEXT_NO) {
						mPartie.mSaveGame = false;
						endActivity();
					} else {
						// Any other answer returns to the status saved by onBackPressed, and a
						// host continues play.
						mPartie.mGameStatus = mPartie.mGameStatusSaved;
						if (mPartie.mMultiplayerMode == 1)
							runGame();
					}
				}
				if (mPartie.mGameStatus == Partie.STATUS_SHOW_INVITATION) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						mAnimation.hideInviteButton();
						sendInvitation();
					}
				}
				// The log panel returns to the end of the trick whether or not the log is sent.
				if (mPartie.mGameStatus == Partie.STATUS_SEND_LOG) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						sendLog();
					}
				}
				if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) {
					mAnimation.removeStandardDialog();
					// Yes goes on from the restored state; any other answer closes the activity.
					if (id == Animation.TOUCH_TEXT_YES) {
						startSpiel();
					} else {
						endActivity();
					}
				}
				break;
			case Animation.ARROW_BUTTON_SPRITE: {
				// Adjust the local player's announced points
				int points = mCounter.getSpielAnsagePoints(0);
				switch (id) {
				case ButtonSprite.ARROW_UP_1_BUTTON:
					if (points < 100)
						points += 100;
					break;
				case ButtonSprite.ARROW_UP_2_BUTTON:
					if (points < 150)
						points += 10;
					break;
				case ButtonSprite.ARROW_UP_3_BUTTON:
					if (points < 157)
						points++;
					break;
				case ButtonSprite.ARROW_DOWN_1_BUTTON:
					if (points >= 100)
						points -= 100;
					break;
				case ButtonSprite.ARROW_DOWN_2_BUTTON:
					if (points >= 10)
						points -= 10;
					break;
				case ButtonSprite.ARROW_DOWN_3_BUTTON:
					if (points > 0)
						points--;
					break;
				}
				if (points > 157)
					points = 157;
				mCounter.setSpielAnsagePoints(0, points);
				mIsLeavePossible = false;
				mAnimation.showAnsageTafel(points);
				break;
			}
			}
		}
	};

	/**
	 * Sends "name:\ntext" as chat, hides the keyboard and clears the field; an empty field sends
	 * nothing.
	 */
	private final View.OnClickListener sendButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!mChatText.getText().toString().equalsIgnoreCase("")) {
				final String text = mSfsClient.getMySelf().getName() + ":\n" + mChatText.getText().toString();
				sendMessage(SEND_CHAT_MESSAGE, text);
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);
				mChatText.setText("");
			}
		}
	};

	/**
	 * Toggles the text field and send button; the hide button's text records which state is
	 * current, and showChat and SEND_CHAT_MESSAGE read it.
	 */
	private final View.OnClickListener hideButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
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

	/**
	 * Receives every SmartFox event and handles it on the UI thread by its type name.
	 */
	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (event.getType().equalsIgnoreCase("connection")) {
					// A successful connection logs in; a failed one replaces the connecting dialog
					// with the error dialog.
					if (event.getArguments().get("success").equals(true)) {
						mOnlineName = SFSController.login(mSfsClient, mCtx);
						mAnimation.showStatus(getString(R.string.login_dialog_login));
					} else {
						removeDialog(DIALOG_SFS_CONNECTING_ID);
						showDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
					}

				} else if (event.getType().equalsIgnoreCase("connectionLost")) {
					try {
						mLoginError = event.getArguments().get("errorMessage").toString();
						showDialog(DIALOG_SFS_CONNECTION_LOST_ID);
					} catch (Exception e) {
						toast("Connection lost!");
						finish();
					}

				} else if (event.getType().equalsIgnoreCase("login")) {
					mSfsClient.send(new JoinRoomRequest(getString(R.string.lobbyRoom)));
				} else if (event.getType().equalsIgnoreCase("loginError")) {
					final int errorCode = Integer.valueOf(event.getArguments().get("errorCode").toString());
					// Error code 6 retries the login with an empty name; other codes show the
					// login error dialog.
					if (errorCode == 6) {
						mSfsClient.send(new LoginRequest("", "", "SwissJass"));
						mAnimation.showStatus(getString(R.string.login_dialog_login));
					} else {
						mLoginError = event.getArguments().get("errorMessage").toString();
						showDialog(DIALOG_SFS_LOGIN_ERROR_ID);
					}
				} else if (event.getType().equalsIgnoreCase("roomJoin")) {
					final Room room = (Room) event.getArguments().get("room");
					mRoom = room;
					// Joining the lobby subscribes to the Differenzler room group, which then
					// opens the room list.
					if (room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom))) {
						// Subscription please
						mSfsClient.send(new SubscribeRoomGroupRequest("Differenzler"));
					} else {
						// A joiner takes the number of rounds and the other players' names from
						// the room; the creator sends the game properties to the extension and may
						// invite.
						if (!mSFSAdmin) {
							final int endPoints = room.getVariable("end_points").getIntValue();
							mPartie.mEndSpiele = endPoints;
							mAnimation.showEndPoints(mPartie.mEndSpiele);
							for (final User user : room.getUserList()) {
								if (user != mSfsClient.getMySelf()) {
									final int playerNumber = user.getVariable("player_number").getIntValue();
									mAnimation.setPlayerName(user.getName(), playerNumber);
								}
							}
							mAnimation.showPlayerNames();
						} else {
							final SFSObject obj = new SFSObject();
							obj.putInt("game_type", mPartie.mGameTyp);
							obj.putInt("weis_settings", 0);
							obj.putInt("end_points", mPartie.mEndSpiele);
							obj.putUtfString("color_factors", "");
							mSfsClient.send(new ExtensionRequest("GAME_PROP", obj, mSfsClient.getLastJoinedRoom()));
							mAnimation.showInviteButton();
						}
						mPlayers = mPartie.getPlayers();
						mAnimation.showRoomName(room.getName());
						// The seat stays -1 until the first user_prop answer assigns it.
						mPartie.mLocalPlayer = -1;
					}
				} else if (event.getType().equalsIgnoreCase("roomJoinError")) {
					final String errorCode = event.getArguments().get("errorCode").toString();
					mLoginError = event.getArguments().get("errorMessage").toString();
					// Code 21 asks for the room password; any other code is only shown.
					if (errorCode.equalsIgnoreCase("21")) {
						showDialog(DIALOG_SFS_INPUT_PASSWORD);
					} else {
						mAnimation.showStatus("ROOM_JOIN_ERROR: Code: " + errorCode);
					}
				} else if (event.getType().equalsIgnoreCase("roomCreationError")) {
					mLoginError = event.getArguments().get("errorMessage").toString();
					showDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
				} else if (event.getType().equals("roomGroupSubscribe")) {
					showDialog(DIALOG_SFS_ROOM_LIST);
				} else if (event.getType().equals("connectionRetry")) {
					// While reconnecting the game is stopped, and the status is restored on
					// resume.
					mPartie.mGameStatusSaved = mPartie.mGameStatus;
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					toast("Try to reconnect!");
				} else if (event.getType().equals("connectionResume")) {
					mPartie.mGameStatus = mPartie.mGameStatusSaved;
					toast("Connection resume!");
				} else if (event.getType().equals("publicMessage")) {
					final User sender = (User) event.getArguments().get("sender");
					// The player's own public messages are ignored, since they were handled when
					// sent.
					if (sender != mSfsClient.getMySelf()) {
						final String msg = event.getArguments().get("message").toString();
						decodeRemoteMessage(msg);
					}
				} else if (event.getType().equals("adminMessage")) {
					final String msg = event.getArguments().get("message").toString();
					toast(msg);
				} else if (event.getType().equals("extensionResponse")) {
					final String cmd = event.getArguments().get("cmd").toString();
					ISFSObject obj = new SFSObject();
					obj = (ISFSObject) event.getArguments().get("params");
					if (cmd.equalsIgnoreCase("user_prop")) {
						final int usernr = obj.getInt("number");
						final String userName = obj.getUtfString("name");
						// The first user_prop answer gives this device its seat; a creator may
						// start once at least 2 users are in the room.
						if (mPartie.mLocalPlayer == -1) {
							mPartie.mLocalPlayer = usernr;
							mAnimation.setClientPlayer(usernr);
						}
						if (mSFSAdmin && mRoom.getUserCount() >= 2) {
							mAnimation.showStatus(getString(R.string.touch_screen_start));
							mPartie.mGameStatus = Partie.STATUS_START_GAME;
						} else {
							mAnimation.showStatus(getString(R.string.waiting_for_players));
							mPartie.mGameStatus = Partie.STATUS_STOPPED;
						}

						mAnimation.setPlayerName(userName, usernr);
						mAnimation.showPlayerNames();
						toast(userName + " " + getString(R.string.player_has_join_room));
						mBellSound.play();
					} else if (cmd.equalsIgnoreCase("exit_room")) {
						final int playerNumber = obj.getInt("number");
						final String name = obj.getUtfString("name");
						toast(name + " " + getString(R.string.player_has_left_room));
						mDoorSound.play();
						// A leaving seat is shown as a computer player numbered from 1: seat 2
						// becomes "Comp3".
						mAnimation.setPlayerName("Comp" + (playerNumber + 1), playerNumber);
						mAnimation.showPlayerNames();
					} else if (cmd.equalsIgnoreCase("server_message")) {
						// Server messages are rebuilt as "type,message" and decoded like any
						// remote message.
						decodeRemoteMessage(obj.getInt("message_type") + "," + obj.getUtfString("message"));
					}
				}
			}
		});
	}

	/**
	 * Lists the open rooms for this game type; picking one joins it, or asks for the password
	 * first, and cancelling closes the activity.
	 */
	private Dialog getRoomDialog() {
		CharSequence[] gameTypeItems;
		if (mPartie.mCardSuffix.equalsIgnoreCase("_f")) {
			gameTypeItems = getResources().getStringArray(R.array.gameItemsFranzFull);
		} else {
			gameTypeItems = getResources().getStringArray(R.array.gameItemsGermanFull);
		}
		final List<Room> roomList = mSfsClient.getRoomList();
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		for (final Room room : roomList) {
			// A room is listed only if it is not full, not the lobby, not hidden, has the same
			// game type and has at least one user.
			if (room.getUserCount() < room.getMaxUsers() && !room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom))
					&& !room.isHidden()) {
				if (room.getVariable("game_type") != null && room.getVariable("game_type").getIntValue() == mPartie.mGameTyp && room.getUserCount() > 0) {
					if (room.isPasswordProtected()) {
					}
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", room.getName());
					final List<User> playerList = room.getPlayerList();
					String players = "";
					for (final User user : playerList) {
						if (players.equalsIgnoreCase("")) {
							players += ", ";
						}
						players += user.getName();
					}
					map.put("players", "" + room.getUserCount());

					final int item = room.getVariable("game_type").getIntValue();
					// The room's game type indexes the game names of the current card design.
					map.put("gameType", gameTypeItems[item].toString());
					map.put("endPoints", room.getVariable("end_points").getIntValue().toString());
					map.put("protected", room.isPasswordProtected() ? "J" : "N");
					list.add(map);
				}
			}

		}
		final CharSequence[] listItems = new CharSequence[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String isProtected = "";
			if (list.get(i).get("protected").equalsIgnoreCase("J")) {
				isProtected = getString(R.string.protected_room) + "\n";
			}
			// Each line shows an optional protected marker, the room name, the user count, the
			// game type and the number of rounds.
			listItems[i] = isProtected + getString(R.string.room) + ": " + list.get(i).get("name") + " / "
					+ list.get(i).get("players") + " " + getString(R.string.player) + "\n" + list.get(i).get("gameType")
					+ ", " + getString(R.string.zielspieleTitle) + ": " + list.get(i).get("endPoints");
		}
		builder.setTitle(getString(R.string.room_dialog_titel));
		builder.setItems(listItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				removeDialog(DIALOG_SFS_ROOM_LIST);
				if (list.get(item).get("protected").equalsIgnoreCase("J")) {
					mRoomName = list.get(item).get("name");
					showDialog(DIALOG_SFS_INPUT_PASSWORD);
				} else {
					mSfsClient.send(new JoinRoomRequest(list.get(item).get("name")));

				}

			}
		});
		builder.setPositiveButton(R.string.create_room_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface pDialog, final int pWhich) {
				removeDialog(DIALOG_SFS_ROOM_LIST);
				showDialog(DIALOG_SFS_CREATE_ROOM);
			}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});
		return builder.create();
	}

	/**
	 * Cancelling the connection attempt closes the activity.
	 */
	private Dialog getConnectingDialog() {
		final ProgressDialog connectingDialog = new ProgressDialog(this);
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
	 * Try again runs initSmartFox once more; cancel closes the activity.
	 */
	private Dialog getConnectionErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_error_dialog_connection_error).setCancelable(false)
				.setPositiveButton(R.string.tryAgainButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
						initSmartFox();
					}
				});
		builder.setNeutralButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
				finish();
			}
		});
		return builder.create();
	}

	/**
	 * Shows the availability text from SFSController; OK closes the activity.
	 */
	private Dialog getSubscriptionDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(SFSController.mValidText).setCancelable(false)
				.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						finish();
					}
				});
		return builder.create();
	}

	/**
	 * Update opens the app's store page and closes the activity; cancel only closes it.
	 */
	private Dialog getUpdateDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.need_newest_version).setCancelable(false)
				.setPositiveButton(R.string.updateButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						finish();
					}
				});
		return builder.create();
	}

	/**
	 * Prefills the user name from the player1 preference and logs in with it; the login event in
	 * dispatch then joins the lobby.
	 */
	private Dialog getLoginDialog() {

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));
		final EditText textUserName = (EditText) layout.findViewById(R.id.text_username);
		// Get Preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		textUserName.setText(prefs.getString("player1", mCtx.getString(R.string.player1Summary)));
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				final EditText textUserName = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);

				final String userName = textUserName.getText().toString();
				removeDialog(DIALOG_SFS_LOGIN_ID);
				mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
			}
		});
		return builder.create();
	}

	/**
	 * Shows the last join error and joins mRoomName with the password typed.
	 */
	private Dialog getPasswordDialog() {

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.password_dialog_layout_root));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout).setMessage(mLoginError).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				final EditText textPassword = (EditText) ((Dialog) dialog).findViewById(R.id.password);
				final String password = textPassword.getText().toString();
				removeDialog(DIALOG_SFS_INPUT_PASSWORD);
				mSfsClient.send(new JoinRoomRequest(mRoomName, password));
				mLoginError = "";
			}
		});
		return builder.create();
	}

	/**
	 * The checkbox shows or hides the password field; confirming creates a game room for 4 users
	 * in the Differenzler group with the room extension, joins it automatically while leaving the
	 * last room, and marks this device as the room's creator.
	 */
	private Dialog getCreateRoomDialog() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.create_room_dialog, (ViewGroup) findViewById(R.id.room_dialog_layout_root));

		final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
		final CheckBox protectedRoom = (CheckBox) layout.findViewById(R.id.is_protected);
		final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);

		protectedRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					textRoomPassword.setVisibility(View.VISIBLE);
					passwordTitle.setVisibility(View.VISIBLE);
				} else {
					textRoomPassword.setVisibility(View.GONE);
					passwordTitle.setVisibility(View.GONE);
				}
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				mAnimation.showStatus("Create room...");
				removeDialog(DIALOG_SFS_CREATE_ROOM);
				final EditText textRoomName = (EditText) ((Dialog) dialog).findViewById(R.id.text_roomname);

				mRoomName = textRoomName.getText().toString();
				// An unchecked box sends an empty password.
				mPassword = protectedRoom.isChecked() ? textRoomPassword.getText().toString() : "";
				final RoomSettings roomSettings = new RoomSettings(mRoomName);
				final RoomExtension roomExt = new RoomExtension("swissjassDifferenzler", "ch.weltarel.sfs.SwissJassExtension");
				roomSettings.setMaxUsers(4);
				roomSettings.setGame(true);
				roomSettings.setPassword(mPassword);
				roomSettings.setGroupId("Differenzler");
				roomSettings.setExtension(roomExt);
				mSFSAdmin = true;
				mSfsClient.send(new CreateRoomRequest(roomSettings, true, mSfsClient.getLastJoinedRoom()));
			}
		});

		return builder.create();
	}

	/**
	 * Shows the login error with the last name selected, so typing replaces it, and logs in again.
	 */
	private Dialog getLoginErrorDialog() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));
		final EditText textUserName = (EditText) layout.findViewById(R.id.text_username);
		textUserName.setSelectAllOnFocus(true);
		textUserName.setText(mOnlineName);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!mLoginError.equalsIgnoreCase("")) {
			builder.setMessage(mLoginError);
		}
		builder.setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				final EditText textUserName = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
				final String userName = textUserName.getText().toString();
				removeDialog(DIALOG_SFS_LOGIN_ID);
				mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
				mAnimation.showStatus(getString(R.string.login_dialog_login));
				mLoginError = "";
			}
		});
		return builder.create();
	}

	/**
	 * After the error the create-room dialog opens again.
	 */
	private Dialog getCreateRoomErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mLoginError).setCancelable(false)
				.setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						removeDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
						showDialog(DIALOG_SFS_CREATE_ROOM);
						mLoginError = "";
					}
				});
		return builder.create();
	}

	/**
	 * OK closes the activity.
	 */
	private Dialog getConnectionLostDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_lost_dialog_connection_lost).setCancelable(false)
				.setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						removeDialog(DIALOG_SFS_CONNECTION_LOST_ID);
						finish();
					}
				});
		return builder.create();
	}

	/**
	 * Adds ACHIEVEMENT_INCREMENT to the single-player counter or, for any multiplayer type, to the
	 * multiplayer counter.
	 */
	private void saveRoundCounter() {
		final SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"GoogleGamesService", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		int currentCount = 0;
		if (mPartie.mMultiplayerType == 0) {
			currentCount = prefs.getInt("differenzler_achievement", 0);
			editor.putInt("differenzler_achievement", currentCount + ACHIEVEMENT_INCREMENT);
		} else {
			currentCount = prefs.getInt("differenzler_multiplayer_achievement", 0);
			editor.putInt("differenzler_multiplayer_achievement", currentCount + ACHIEVEMENT_INCREMENT);
		}
		editor.commit();
	}

	/**
	 * Writes the log, copies it to the app's folder on mounted external storage or else to the
	 * cache, and offers to send that copy by mail; a failed copy is only printed.
	 */
	public void sendLog() {
		writeLog();
		final File internalFile = new File(getFilesDir() + "/status_log");
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
		else
			cacheDir = mCtx.getCacheDir();
		cacheDir.mkdirs();
		final File externalFile = new File(cacheDir + "/status_log");
		try {
			copyFile(internalFile, externalFile);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "SwissJass Log");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.log_text));
		final String path = cacheDir + "/status_log";
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(intent, "Send mail"));
	}

	/**
	 * Copies a file in one channel transfer; the nested finally closes the output channel even if
	 * closing the input throws.
	 */
	private void copyFile(final File src, final File dst) throws IOException {
		final FileInputStream inFile = new FileInputStream(src);
		FileChannel inChannel = inFile.getChannel();
		FileChannel outChannel = null;
		try {
			final FileOutputStream outFile = new FileOutputStream(dst);
			outChannel = outFile.getChannel();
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

	/**
	 * Copies a log from a fixed file on external storage over the internal status_log, the
	 * opposite direction of sendLog.
	 */
	public void copyLog() {
		final File internalFile = new File(getFilesDir() + "/status_log");
		final File externalFile = new File("/mnt/sdcard/Android/status_log");
		try {
			copyFile(externalFile, internalFile);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void sendInvitation() {
		final Intent intent;
		// A protected room is shared through a chooser as HTML with the user name, room name,
		// password and a link in the app's own URI scheme; an open room is announced through
		// ServerUtilities with the registration id.
		if (mRoom.isPasswordProtected()) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation));
			String message = String.format(mCtx.getResources().getString(R.string.invite_vip_notification),
					mSfsClient.getMySelf().getName(), mRoomName, mPassword);
			final String uri = "ch.weltarel.swissjass://";
			message += "<br><br><a href=\"" + uri
					+ "\">Click to launch SwissJass</a>";
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
			intent.setType("text/html");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "Send mail"));
		} else {
			final String message = String.format(mCtx.getResources().getString(R.string.invite_notification),
					mSfsClient.getMySelf().getName(), mRoomName);

			ServerUtilities.invite(mRegId, message);
		}
	}

	/**
	 * Online only: acknowledges a server message to the room extension.
	 */
	private void sendReceipt() {
		if (mPartie.mMultiplayerType == 3) {
			final SFSObject obj = new SFSObject();
			mSfsClient.send(new ExtensionRequest("RECEIPT", obj, mSfsClient.getLastJoinedRoom()));
		}

	}

	private void endActivity() {
		finish();
	}

	/**
	 * The interstitial is shown on the UI thread because its load callback may arrive elsewhere.
	 */
	private void displayInterstitial() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInterstitial.show();
			}
		});
	}

}
