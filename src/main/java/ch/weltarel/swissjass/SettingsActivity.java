/*
 * Runs the game's main menu on an AndEngine scene: it loads textures and fonts, puts game buttons
 * and menu icons on the scene, and unlocks them only after a licence check reports back. Taps
 * arrive as Messages on mSpriteHandler, which every sprite receives at construction. The data key
 * "id" tells a game button from an icon, and msg.what picks the action. Multiplayer setup is a
 * chain of dialogs that fill mMultiplayerType, mMultiplayerMode, mClientPlayer and mRemotePlayers.
 * setButtonText shows these on the buttons and startGameActivity passes them to the game as intent
 * extras. Open-room counts arrive later through mSFSHandler, and a Play Games sign-in pushes
 * scores and achievements that were queued in the outbox.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.example.games.basegameutils.GameHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * SimpleBaseGameActivity drives the engine setup through onCreateEngineOptions, onCreateEngine,
 * onCreateResources and onCreateScene. The connection callbacks declared here are implemented with
 * empty bodies further down.
 */
public class SettingsActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int DIALOG_MP_TYPE = 1;
	/**
	 * Dialog ids go to showDialog through showUIDialog and are switched on in onCreateDialog.
	 */
	public static final int DIALOG_MP_MODE = 2;
	public static final int DIALOG_MP_CLIENT_ROLE = 3;
	public static final int DIALOG_PROGRESS = 5;
	public static final int DIALOG_NUMBER_OF_REMOTE_PLAYERS = 6;
	public static final int DIALOG_HELP = 7;
	public static final int DIALOG_ONLINE_ROOM = 8;
	public static final int DIALOG_INPUT_ONLINE_ROOM_PASSWORD = 9;
	public static final int DIALOG_CREATE_ONLINE_ROOM = 10;
	public static final int DIALOG_PLAY_GAMES = 11;

	/**
	 * The role value each sprite receives when it is built. mSpriteHandler reads it back from the
	 * message data key "id" to tell a tapped game button from a tapped icon.
	 */
	private static final int MENU_BUTTON = 0;
	private static final int MENU_ICON_BUTTON = 1;

	// ===========================================================
	// Static Fields
	// ===========================================================

	private static final int REQUEST_PLAY_GAME = 4;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The Play Games
	 * screens use the literal 50000 instead.
	 */
	private static final int REQUEST_ENABLE_BT = 5;
	private static final int REQUEST_PROPERTIES = 6;

	// Client constants
	public static final int CLIENT_GAMES = 1;
	/**
	 * Bit flags, so CLIENT_ALL is 1 | 2 | 4 = 7. Only CLIENT_GAMES is passed to GameHelper in
	 * onCreate.
	 */
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;
	public static final int SAVE_STATUS_TRUE = 1;

	// ===========================================================
	// Fields
	// ===========================================================

	private Camera mCamera;
	private Scene mScene;
	private RepeatingSpriteBackground mBackground;

	private TiledTextureRegion mButtonsTextureRegion;
	private TiledTextureRegion mIconsTextureRegion;
	private TextureRegion mAmpelTextureRegion;

	private Font mFontSmall;
	private Font mFontMedium;

	private MenuButtonSprite mSchieberButton;
	private MenuButtonSprite mResumeButton;
	private MenuButtonSprite mResetButton;
	private MenuButtonSprite mCoiffeurButton;
	private MenuButtonSprite mDifferenzlerButton;
	private MenuButtonSprite mLicenseButton;

	private MenuIconSprite mSettingsIcon;
	private MenuIconSprite mMultiplayerIcon;
	private MenuIconSprite mHelpIcon;
	private MenuIconSprite mListIcon;
	private MenuIconSprite mInfoIcon;
	private MenuIconSprite mRateIcon;

	/**
	 * 0 means no multiplayer mode, 1 is server and 2 is client, as set in the DIALOG_MP_MODE
	 * dialog. setButtonText uses it as an index into MP_MODE_ITEMS, but only when it is above 0.
	 */
	private int mMultiplayerMode = 0;
	/**
	 * 0 is single player, 1 is set on the branch that calls initBT, 2 is wifi and 3 is online. It
	 * always indexes MP_TYPE_ITEMS, so that array needs at least four entries.
	 */
	private int mMultiplayerType = 0;
	/**
	 * -1 means no client role has been chosen; the role dialog sets 1 to 3. Any value above -1
	 * makes startGameActivity attach the multiplayer extras.
	 */
	private int mClientPlayer = -1;
	/**
	 * Set to the chosen list index plus one, so the first entry means 1 remote player.
	 */
	private int mRemotePlayers = 0;
	/**
	 * The room fields are only read, and only to become intent extras in startGameActivity.
	 */
	private String mRoomName = "";
	private boolean mNewRoom = false;
	private String mRoomPassword = "";
	/**
	 * Stays -1 until mSFSHandler receives a message with what 0. setButtonText shows open-room
	 * counts only when this value is 0.
	 */
	private int mOnlineAvailable = -1;
	/**
	 * checkLicense sets this to false before it starts the check. The licence callback sets it
	 * back to true on allow or on a RETRY result, and onRestart reads it.
	 */
	private boolean mIsLicense = true;
	/**
	 * When false, setButtonText greys out the Differenzler button and shows the coming-soon text
	 * instead of the settings.
	 */
	private boolean isDifferenzler = true;

	private ProgressDialog mProgressDialog;
	protected int mRequestedClients = 1;
	/**
	 * Set when the list icon is tapped without a connected client. onSignInSucceeded clears it and
	 * opens the Play Games dialog, so the tap still leads to the dialog once sign-in finishes.
	 */
	private boolean mShowLeaderboard = false;

	/**
	 * The default preferences hold the user's options (cardType, gameType, zielpunkte, zielspiele,
	 * weisen, player1). The "SwissJassPrefs" file holds only the isGameSaved flag.
	 */
	private SharedPreferences mPropertiesSettings;
	private SharedPreferences mGameSettings;

	/**
	 * Label arrays loaded in onCreate, all except GAME_ITEMS. GAME_ITEMS is filled in showButtons
	 * according to the card type, and setButtonText indexes it with the gameType preference.
	 */
	public CharSequence[] MP_ITEMS;
	public CharSequence[] GAME_TYPES;
	public CharSequence[] POINTS_ITEMS;
	public CharSequence[] SPIELE_ITEMS;
	public CharSequence[] CARDDESK_ITEMS;
	public CharSequence[] GAME_ITEMS;
	public CharSequence[] WEIS_ITEMS;
	public CharSequence[] MP_TYPE_ITEMS;
	public CharSequence[] MP_MODE_ITEMS;

	// Google Play
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Replaced on every getOnlineRooms call. setButtonText reads the open-room counts from
	 * whichever instance is current.
	 */
	private SFSProperties mSFSProperties;

	private GameHelper mHelper;

	/**
	 * Kept so that onDestroy can cancel a running server registration; onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private InterstitialAd mInterstitial;

	/**
	 * Queued leaderboard scores and achievement increments. They are loaded from local storage on
	 * sign-in, sent by pushAccomplishments and saved back once cleared.
	 */
	AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

	/** the Debug Tag */
	protected String mDebugTag = "BaseGameActivity";

	/** debug logging flag */
	protected boolean mDebugLog = false;


	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Migration.init runs before anything below reads the preferences.
		Migration.init(getApplicationContext());
		// Enabling Analytics Tracker
		Tracker tracker = ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);


		// Loaded once per activity instance. setButtonText indexes these arrays with the
		// multiplayer fields, so their lengths bound those fields.
		MP_ITEMS = getResources().getStringArray(R.array.multiplayerFull);
		GAME_TYPES = getResources().getStringArray(R.array.gameTypesPro);
        POINTS_ITEMS = getResources().getStringArray(R.array.pointItemsFull);
        SPIELE_ITEMS = getResources().getStringArray(R.array.spieleItemsFull);
        CARDDESK_ITEMS = getResources().getStringArray(R.array.cardTypeEntries);
        WEIS_ITEMS = getResources().getStringArray(R.array.weisItems);
        MP_TYPE_ITEMS = getResources().getStringArray(R.array.multiplayerType);
        MP_MODE_ITEMS = getResources().getStringArray(R.array.multiplayerMode);

		mPropertiesSettings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		mGameSettings = getSharedPreferences("SwissJassPrefs", 0);

		// On sign-in the listener first loads and sends pending accomplishments, then opens a
		// leaderboard dialog if one was requested, then copies the player's display name and icon
		// URL into the preferences.
		GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {

			@Override
			public void onSignInSucceeded() {
				// Push pending accomplishments
				mOutbox.loadLocal(getApplicationContext());
				if (!mOutbox.isEmpty()) {
					pushAccomplishments();
				}
				if (mShowLeaderboard) {
					mShowLeaderboard = false;
					showUIDialog(DIALOG_PLAY_GAMES);
				}
				com.google.android.gms.games.Player p = Games.Players.getCurrentPlayer(mHelper.getApiClient());
				// Only the first space-separated word of the display name is used. For example,
				// "Abcdefghijkl Xy" gives "Abcdefghijkl", which the lines below cut to
				// "Abcdefghij".
				String[] player = p.getDisplayName().split(" ");
				String playerSummary = getResources().getString(R.string.player1Summary);
				// The name is overwritten only while player1 still equals the default summary text
				// (or is unset, since that text is also the fallback), and only if the first word
				// has at least two characters. A name the user chose is never replaced.
				if (playerSummary.equalsIgnoreCase(mPropertiesSettings.getString("player1", playerSummary)) && player[0] != null &&  player[0].length() > 1) {
					SharedPreferences.Editor editor = mPropertiesSettings.edit();
					// Keeps at most 10 characters; shorter words are kept whole.
					int length = player[0].length() > 10 ? 10 : player[0].length();
					editor.putString("player1", player[0].substring(0, length));
					editor.commit();
				}
				// The icon URL is stored on every sign-in that provides one, whatever the name
				// check decided.
				if (p.getIconImageUrl() != null) {
					SharedPreferences.Editor editor = mPropertiesSettings.edit();
					editor.putString("icon_image_url", p.getIconImageUrl());
					editor.commit();
				}
			}

			@Override
			public void onSignInFailed() {
			}
		};

		// Create the helper for the games client
		mHelper = new GameHelper(this, CLIENT_GAMES);

		// Make sure we don't retry sign in more than once
		mHelper.setMaxAutoSignInAttempts(1);

		// Listen for when we're signed in
		mHelper.setup(listener);

	}

	@Override
	public void onDestroy() {
		// Teardown order: cancel the server registration task, release the licence checker, empty
		// the cache directory and drop the SFS connection. System.exit(0) then ends the whole
		// process, static state included.
		super.onDestroy();
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		if (mChecker != null) {
			mChecker.onDestroy();
		}
		trimCache();
		if (SFSController.getSFSClient().isConnected()) {
			SFSController.getSFSClient().disconnect();
		}
		System.exit(0);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// the game buttons, and with them the open rooms, come back only for a licensed app
		if (mIsLicense) {
			showButtons();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// GameHelper has to see onStart and onStop to connect and disconnect its client in step
		// with the activity.
		mHelper.onStart(this);
		SFSController.getSFSClient();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	private void showButtons() {
		// The card type is stored as a string, so a non-numeric value would throw
		// NumberFormatException here. 0 selects gameItemsFranzFull and any other number selects
		// gameItemsGermanFull.
		int cardTyp = Integer.valueOf(mPropertiesSettings.getString("cardType", "0"));
		if (cardTyp == 0) {
			GAME_ITEMS = getResources().getStringArray(R.array.gameItemsFranzFull);
		} else {
			GAME_ITEMS = getResources().getStringArray(R.array.gameItemsGermanFull);
		}

		// A saved game is offered only in single-player mode. It replaces the three game buttons
		// with resume and reset, which sit at the same y positions.
		if (mGameSettings.getBoolean("isGameSaved", false) && (mMultiplayerMode == 0)) {
			// The sprites exist only after onPopulateScene. The null check covers calls that come
			// before the scene is built.
			if (mResetButton != null) {
				mSchieberButton.setVisible(false);
				mDifferenzlerButton.setVisible(false);
				mCoiffeurButton.setVisible(false);
				mResumeButton.setVisible(true);
				mResetButton.setVisible(true);
			}
		} else {
			resetGameButtons();
		}
		// Labels are refreshed after GAME_ITEMS is chosen because setButtonText indexes it.
		// getOnlineRooms then starts a new room query whose answer comes back on mSFSHandler.
		setButtonText();
		getOnlineRooms();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// A fixed 1280x768 world (5:3). RatioResolutionPolicy keeps that ratio on any screen and
		// letterboxes the rest.
		this.mCamera = new Camera(0, 0, 1280, 768);

		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(1280, 768), this.mCamera);
		// Keeps the screen on but dimmed while the menu is open.
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		return engineOptions;
	}

	@Override
	public void onCreateResources() {
		/* Button atlas. */
		final BitmapTextureAtlas buttonTexture = new BitmapTextureAtlas(this.getTextureManager(), 1100, 320, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The button image is split into one column and two rows of tiles.
		this.mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonTexture, this, "gfx/menu_buttons.png", 0, 0, 1, 2);
		buttonTexture.load();

		/* Icons atlas. */
		final BitmapTextureAtlas iconTexture = new BitmapTextureAtlas(this.getTextureManager(), 640, 640, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 4x4 grid, so each of the 16 icon tiles in the 640x640 atlas is 160x160 pixels.
		this.mIconsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(iconTexture, this, "gfx/icon_buttons.png", 0, 0, 4, 4);
		iconTexture.load();

		/* Ampel atlas. */
		final BitmapTextureAtlas ampelTexture = new BitmapTextureAtlas(this.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		this.mAmpelTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ampelTexture, this, "gfx/go_64_hot.png", 0, 0);
		ampelTexture.load();

		/* Background. */
		this.mBackground = new RepeatingSpriteBackground(1280, 768, this.getTextureManager(), AssetBitmapTextureAtlasSource.create(this.getAssets(), "gfx/playground.png"), 1.25f, this.getVertexBufferObjectManager());

		/* Fonts */
		final BitmapTextureAtlas smallFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The same TTF asset at two sizes, each in its own 512x512 atlas. Both fonts must be
		// loaded before the sprites that draw text are built in onPopulateScene.
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(), smallFontTexture, this.getAssets(), "coopbl.ttf", 38.4f, true, Color.WHITE);
		this.mFontSmall.load();

		final BitmapTextureAtlas mediumFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(), mediumFontTexture, this.getAssets(), "coopbl.ttf", 51.2f, true, Color.WHITE);
		this.mFontMedium.load();
	}

	@Override
	public Scene onCreateScene() {
		// Logs the frame rate to the debug log.
		this.mEngine.registerUpdateHandler(new FPSLogger());

		this.mScene = new Scene();
		// The scene's own update pass is skipped; the touch settings below still apply.
		this.mScene.setIgnoreUpdate(true);
		// Front-to-back traversal gives the topmost sprite the tap first. Binding on down and move
		// keeps a drag with the area that received the initial touch.
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);
		this.mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		this.mScene.setOnSceneTouchListener(this);

		this.onPopulateScene();

		return this.mScene;
	}

	private void onPopulateScene() {
		this.mScene.setBackground(this.mBackground);

		// Every game button starts at x = -1100, off the left edge. Schieber and resume share y
		// 20, and coiffeur, reset and the licence message share y 200. Only visibility decides
		// which button of each pair shows.
		this.mSchieberButton = new MenuButtonSprite(-1100, 20, this.mButtonsTextureRegion, this.mAmpelTextureRegion, this.getVertexBufferObjectManager(), this.mFontMedium,
				this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_SCHIEBER, this.mSpriteHandler);
		this.mScene.attachChild(this.mSchieberButton);
		this.mScene.registerTouchArea(this.mSchieberButton);

		this.mCoiffeurButton = new MenuButtonSprite(-1100, 200, this.mButtonsTextureRegion, this.mAmpelTextureRegion, this.getVertexBufferObjectManager(), this.mFontMedium,
				this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_COIFFEUR, this.mSpriteHandler);
		this.mScene.attachChild(this.mCoiffeurButton);
		this.mScene.registerTouchArea(this.mCoiffeurButton);

		this.mDifferenzlerButton = new MenuButtonSprite(-1100, 380, this.mButtonsTextureRegion, this.mAmpelTextureRegion, this.getVertexBufferObjectManager(), this.mFontMedium,
				this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_DIFFERENZLER, this.mSpriteHandler);
		this.mScene.attachChild(this.mDifferenzlerButton);
		this.mScene.registerTouchArea(this.mDifferenzlerButton);

		this.mResumeButton = new MenuButtonSprite(-1100, 20, this.mButtonsTextureRegion, this.mAmpelTextureRegion,
				this.getVertexBufferObjectManager(), this.mFontMedium, this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_RESUME, this.mSpriteHandler);
		this.mScene.attachChild(this.mResumeButton);
		this.mScene.registerTouchArea(this.mResumeButton);

		this.mResetButton = new MenuButtonSprite(-1100, 200, this.mButtonsTextureRegion, this.mAmpelTextureRegion, this.getVertexBufferObjectManager(), this.mFontMedium,
				this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_RESET, this.mSpriteHandler);
		this.mScene.attachChild(this.mResetButton);
		this.mScene.registerTouchArea(this.mResetButton);
		
		this.mLicenseButton = new MenuButtonSprite(-1100, 200, this.mButtonsTextureRegion, this.mAmpelTextureRegion, this.getVertexBufferObjectManager(), this.mFontMedium, this.mFontSmall, MENU_BUTTON, MenuButtonSprite.BUTTON_TYPE_LICENSE_MESSAGE, this.mSpriteHandler);
		this.mScene.attachChild(this.mLicenseButton);
		this.mScene.registerTouchArea(this.mLicenseButton);


		// Icons start at x = -200, off screen; showIcons moves them into view once the licence
		// check allows access.
		this.mSettingsIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.settingsMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_SETTINGS, this.mSpriteHandler);
		this.mScene.attachChild(this.mSettingsIcon);
		this.mScene.registerTouchArea(this.mSettingsIcon);

		this.mMultiplayerIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.connectMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_MULTIPLAYER, this.mSpriteHandler);
		this.mScene.attachChild(this.mMultiplayerIcon);
		this.mScene.registerTouchArea(this.mMultiplayerIcon);

		this.mHelpIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.helpMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_HELP, this.mSpriteHandler);
		this.mScene.attachChild(this.mHelpIcon);
		this.mScene.registerTouchArea(this.mHelpIcon);

		this.mListIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.highScoreMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_LIST, this.mSpriteHandler);
		this.mScene.attachChild(this.mListIcon);
		this.mScene.registerTouchArea(this.mListIcon);

		this.mInfoIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.infoMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_INFO, this.mSpriteHandler);
		this.mScene.attachChild(this.mInfoIcon);
		this.mScene.registerTouchArea(this.mInfoIcon);

		this.mRateIcon = new MenuIconSprite(-200, 0, mIconsTextureRegion, this.getVertexBufferObjectManager(), getResources().getString(R.string.rateMenuItem), mFontSmall,
				MENU_ICON_BUTTON, MenuIconSprite.BUTTON_TYPE_RATE, this.mSpriteHandler);
		this.mScene.attachChild(this.mRateIcon);
		this.mScene.registerTouchArea(this.mRateIcon);

		// Called last so that every sprite the licence callbacks touch already exists.
		checkLicense();
	}

	@Override
	public org.andengine.engine.Engine onCreateEngine(EngineOptions pEngineOptions) {
		// A menu needs few frames, so the engine is capped at 10 updates per second.
		return new LimitedFPSEngine(pEngineOptions, 10);
	}

	/**
	 * With the Activity dialog API, each id is built here only the first time it is shown; later
	 * showDialog calls reuse the same Dialog, and onPrepareDialog leaves it as it is. Ids without
	 * a case return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		AlertDialog.Builder builder;
		LayoutInflater inflater;
		View layout;
		TextView t;
		Typeface font = Typeface.createFromAsset(getAssets(), "coopbl.ttf");

		switch (id) {
		case DIALOG_HELP:
			inflater = getLayoutInflater();
			layout = inflater.inflate(R.layout.help_dialog, null);
			t = (TextView) layout.findViewById(R.id.helpText);
			t.setTypeface(font);
			t.setText(Html.fromHtml(getString(R.string.helpText)));
			CustomDialog.Builder helpBuilder = new CustomDialog.Builder(this);
			helpBuilder.setTitle(getString(R.string.rulesDialogTitle)).setContentView(layout)
					.setFont(font);
			d = helpBuilder.create();
			break;

		case DIALOG_MP_TYPE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Multiplayer");
			builder.setSingleChoiceItems(MP_ITEMS, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// An entry whose label contains the full-version text opens the store instead.
					// Other labels are compared with the wifi and online strings, and anything
					// else takes the Bluetooth path through initBT.
					if (!MP_ITEMS[item].toString().contains(getString(R.string.fullVersion))) {
						if (MP_ITEMS[item].toString().equalsIgnoreCase(getString(R.string.wifi))) {
	                        mMultiplayerType = 2;
							showUIDialog(DIALOG_MP_MODE);
						} else if (MP_ITEMS[item].toString().equalsIgnoreCase(getString(R.string.online))) {
							setOnline();
						} else {
	                        mMultiplayerType = 1;
							initBT();
						}
						dialog.dismiss();
					} else {
						dialog.dismiss();
						getFullVersion();
					}
				}
			});
			d = builder.create();
			break;

		case DIALOG_MP_MODE:
			final CharSequence[] items = { "Server", "Client" };
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Connect Mode");
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The choice is made by comparing the label with the literal "Server"; any
					// other entry counts as client.
					if (items[item].toString().equalsIgnoreCase("Server")) {
	                    mMultiplayerMode = 1;
	                    // A wifi server next asks how many remote players will join. A server on
	                    // any other type is complete at once, so the icon switches to its
	                    // single-player toggle.
	                    if (mMultiplayerType == 2) {
							showUIDialog(DIALOG_NUMBER_OF_REMOTE_PLAYERS);
						} else {
							mMultiplayerIcon.setType(MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER, getResources().getString(R.string.singleModeMenuItem));
							setButtonText();
						}
					} else {
	                    // A client still has to pick which seat it plays, so the role dialog
	                    // follows.
	                    mMultiplayerMode = 2;
						showUIDialog(DIALOG_MP_CLIENT_ROLE);
					}
					dialog.dismiss();
				}
			});
			d = builder.create();
			break;

		case DIALOG_MP_CLIENT_ROLE:
			CharSequence[] clientItems = getResources().getStringArray(R.array.clientRole);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.choosePlayerRole));
			builder.setSingleChoiceItems(clientItems, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Items 0, 1 and 2 map to players 1, 2 and 3. Any further item leaves
					// mClientPlayer unchanged.
					if (item == 0) {
						mClientPlayer = 1;
					} else if (item == 1) {
						mClientPlayer = 2;
					} else if (item == 2) {
						mClientPlayer = 3;
					}
					dialog.dismiss();
					mMultiplayerIcon.setType(MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER, getResources().getString(R.string.singleModeMenuItem));
					setButtonText();
				}
			});
			d = builder.create();
			break;

		case DIALOG_NUMBER_OF_REMOTE_PLAYERS:
			CharSequence[] remotePlayers = getResources().getStringArray(R.array.remotePlayers);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.numberOfRemotePlayers));
			builder.setSingleChoiceItems(remotePlayers, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The index is zero-based, so the first item (0) means 1 remote player.
					mRemotePlayers = item + 1;
					dialog.dismiss();
					mMultiplayerIcon.setType(MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER, getResources().getString(R.string.singleModeMenuItem));
					setButtonText();
				}
			});
			d = builder.create();
			break;

		case DIALOG_PROGRESS:
			// Kept in a field as well as returned, so code can reach the spinner after it has been
			// created.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("Loading...");
			d = mProgressDialog;
			break;

		case DIALOG_PLAY_GAMES:
			CharSequence[] playGames = getResources().getStringArray(R.array.playGames);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.playGamesDialog));
			builder.setSingleChoiceItems(playGames, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					// Item 0 opens all leaderboards and item 1 the achievements. Both use request
					// 50000, which onActivityResult checks for a reconnect result.
					switch (item) {
					case 0:
						startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 50000);
						break;
					case 1:
						startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 50000);
						break;
					}
				}
			});
			d = builder.create();
			break;

        }

		return d;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	private void setOnline() {
		// Online mode is type 3. The labels are rebuilt with the online type name, and the room
		// query that getOnlineRooms starts later fills in the counts.
		mMultiplayerIcon.setType(MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER, getResources().getString(R.string.singleModeMenuItem));
        mMultiplayerType = 3;
		setButtonText();
		getOnlineRooms();
	}

	private void getOnlineRooms() {
		// A new query object every time, bound to mSFSHandler and the current card type. Its
		// result arrives asynchronously as a message, not as a return value.
		mSFSProperties = new SFSProperties(getApplicationContext(), mSFSHandler, Integer.valueOf(mPropertiesSettings.getString("cardType",
				"0")));
	}

	private void showIcons() {
		// Six icons in one row at y 540, spaced 213 apart: 40, 253, 466, 679, 892 and 1105 (40 + 5
		// × 213).
		mSettingsIcon.setPosition(40, 540);
		mMultiplayerIcon.setPosition(253, 540);
		mHelpIcon.setPosition(466, 540);
		mListIcon.setPosition(679, 540);
		mInfoIcon.setPosition(892, 540);
		mRateIcon.setPosition(1105, 540);
	}

	private void setButtonText() {

		mResetButton.setText(1, getResources().getString(R.string.reset_game));
		mResumeButton.setText(1, getResources().getString(R.string.continue_game));
		
		String szMPType = GAME_TYPES[0] + ", " + MP_TYPE_ITEMS[mMultiplayerType];
		if (mMultiplayerMode > 0) {
			szMPType += ", " + MP_MODE_ITEMS[mMultiplayerMode];
		}

		if (mOnlineAvailable == 0) {
			// The Schieber button counts the open rooms of game types 0 to 4 together. Each count
			// is read from the current mSFSProperties, which must already exist because
			// mOnlineAvailable is 0 only after its message.
			int openRooms = mSFSProperties.getOpenRoomCount(0) + mSFSProperties.getOpenRoomCount(1) + mSFSProperties.getOpenRoomCount(2) + mSFSProperties.getOpenRoomCount(3) + mSFSProperties.getOpenRoomCount(4);
			mSchieberButton.showOpenRooms(openRooms, getResources().getQuantityString(R.plurals.open_room, openRooms,
					openRooms));
		}
		String szWeis;
		if (mPropertiesSettings.getBoolean("weisen", true)) {
			// weisen true selects weisItems[0] and false selects weisItems[1]. The same preference
			// is turned into the Weis extra in startGameActivity.
			szWeis = getResources().getStringArray(R.array.weisItems)[0];
		} else {
			szWeis = getResources().getStringArray(R.array.weisItems)[1];
		}
		String szSchieber = GAME_ITEMS[Integer.valueOf(mPropertiesSettings.getString("gameType", "0"))] + ", " + szWeis + ", "
				+ getResources().getString(R.string.zielpunkteTitle) + ": "
				+ mPropertiesSettings.getString("zielpunkte", "1000");

		mSchieberButton.setText(1, szMPType);
		mSchieberButton.setText(2, szSchieber);

		szMPType = GAME_TYPES[1] + ", " + MP_TYPE_ITEMS[mMultiplayerType];
		if (mMultiplayerMode > 0) {
			szMPType += ", " + MP_MODE_ITEMS[mMultiplayerMode];
		}
		if (mOnlineAvailable == 0) {
			// The Differenzler button counts only rooms of the covered Differenzler type.
			int openRooms = mSFSProperties.getOpenRoomCount(Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
					mDifferenzlerButton.showOpenRooms(openRooms,
					getResources().getQuantityString(R.plurals.open_room, openRooms, openRooms));
		}
		
		String szDiffSum = getResources().getString(R.string.zielspieleTitle) + ": " + mPropertiesSettings.getString("zielspiele", "16");

		mDifferenzlerButton.setText(1, szMPType);
		if (isDifferenzler) {
			mDifferenzlerButton.setText(2, szDiffSum);
		} else {
			mDifferenzlerButton.setText(1, (String) GAME_TYPES[1]);
			mDifferenzlerButton.setText(2, getResources().getString(R.string.coming_soon) + "!");
			mDifferenzlerButton.setAlpha(0.7f);
		}
		
		szMPType = GAME_TYPES[2] + ", " + MP_TYPE_ITEMS[mMultiplayerType];
		if (mMultiplayerMode > 0) {
			szMPType += ", " + MP_MODE_ITEMS[mMultiplayerMode];
		}
		if (mOnlineAvailable == 0) {
			int openRooms = mSFSProperties.getOpenRoomCount(Partie.GAME_TYP_COIFFEUR);
			mCoiffeurButton.showOpenRooms(openRooms,
					getResources().getQuantityString(R.plurals.open_room, openRooms, openRooms));
		}		
		mCoiffeurButton.setText(1, szMPType);
	}

	private void initBT() {
		// Three outcomes. Without an adapter, a toast appears and the type falls back to 0. With
		// the adapter off, the system enable request is started and onActivityResult continues.
		// With it on, the connect-mode dialog opens directly.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Device does not support Bluetooth
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.bluetooth_not_available), Toast.LENGTH_LONG).show();
	        mMultiplayerType = 0;
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				showUIDialog(DIALOG_MP_MODE);
			}
		}
	}

	private void resetGameButtons() {
		// The same null guard as in showButtons, because this is also reached from
		// onActivityResult and the handlers.
		if (mResetButton != null) {
			mSchieberButton.setVisible(true);
			mDifferenzlerButton.setVisible(true);
			mCoiffeurButton.setVisible(true);
			mResumeButton.setVisible(false);
			mResetButton.setVisible(false);
		}
	}

	/**
	 * Start the intent to the SchieberActivity or the DifferenzlerActivity
	 * @param pGameType
	 */
	private void startGameActivity(final int pGameType) {
		// The Differenzler type goes to DifferenzlerActivity with a target game count. Every other
		// type, the Schieber variants and Coiffeur alike, goes to SchieberActivity with target
		// points and a Weis flag.
		Intent msg = null;
		switch (pGameType) {
			case Partie.GAME_TYP_DIFFERENZLER_VERDECKT:
				// Differenzler
				msg = new Intent(this, DifferenzlerActivity.class);
				msg.putExtra("GameTyp", pGameType);
				msg.putExtra("CardTyp", Integer.valueOf(mPropertiesSettings.getString("cardType", "0")));
				msg.putExtra("Spiele", Integer.valueOf(mPropertiesSettings.getString("zielspiele", "16")));
				msg.putExtra("OpenGamePlayer", Integer.valueOf(mPropertiesSettings.getString("openGamePlayer", "2")));
				// Multiplayer extras are attached only when a client role was chosen, the server
				// mode is set, or the type is online. A Bluetooth or wifi type with no mode chosen
				// therefore starts without them.
				if (mClientPlayer > -1 || mMultiplayerMode == 1
						|| mMultiplayerType == 3) {
					msg.putExtra("MPMode", mMultiplayerMode);
					msg.putExtra("MPType", mMultiplayerType);
					msg.putExtra("ClientPlayer", mClientPlayer);
					msg.putExtra("RemotePlayerCounter", mRemotePlayers); // remote players
					msg.putExtra("RoomName", mRoomName);
					msg.putExtra("RoomPassword", mRoomPassword);
					msg.putExtra("NewRoom", mNewRoom);
				}
				break;
			default:
				msg = new Intent(this, SchieberActivity.class);
				msg.putExtra("GameTyp", pGameType);
				msg.putExtra("CardTyp", Integer.valueOf(mPropertiesSettings.getString("cardType", "0")));
				msg.putExtra("OpenGamePlayer", Integer.valueOf(mPropertiesSettings.getString("openGamePlayer", "2")));
				if (pGameType == Partie.GAME_TYP_COIFFEUR) {
					// Coiffeur
					msg.putExtra("Points", 16);
				} else {
					msg.putExtra("Points", Integer.valueOf(mPropertiesSettings.getString("zielpunkte", "1000")));
				}
				// The Weis extra is the inverse of the preference: weisen true sends 0 and false
				// sends 1.
				int weis = 1;
				if (mPropertiesSettings.getBoolean("weisen", true)) {
					weis = 0;
				}
				msg.putExtra("Weis", weis);
				if (mClientPlayer > -1 || mMultiplayerMode == 1
						|| mMultiplayerType == 3) {
					msg.putExtra("MPMode", mMultiplayerMode);
					msg.putExtra("MPType", mMultiplayerType);
					msg.putExtra("ClientPlayer", mClientPlayer);
					msg.putExtra("RemotePlayerCounter", mRemotePlayers); // remote players
					msg.putExtra("RoomName", mRoomName);
					msg.putExtra("RoomPassword", mRoomPassword);
					msg.putExtra("NewRoom", mNewRoom);
				}
                break;
		}

		// Started for a result so that onActivityResult can record a saved game and go on to the
		// ad step.
		startActivityForResult(msg, REQUEST_PLAY_GAME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PLAY_GAME:
			// A game that returns result code 1 marks a saved game in the same "SwissJassPrefs"
			// file that mGameSettings reads. Only the reset button clears the flag.
			if (resultCode == 1) {
				SharedPreferences settings = getSharedPreferences("SwissJassPrefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isGameSaved", true);
				// Commit the edits!
				editor.commit();
			}
			loadInterstitial();
			break;
		case REQUEST_ENABLE_BT:
			// Continues initBT after the system enable request. Refusal resets the type to 0, so
			// the labels go back to single player the next time they are built.
			if (resultCode == Activity.RESULT_OK) {
				showUIDialog(DIALOG_MP_MODE);
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
	            mMultiplayerType = 0;
			}
			break;
		// The preference screen's result needs nothing here; the new settings show on the buttons
		// when onRestart calls showButtons.
		case (REQUEST_PROPERTIES):
			break;
		case 50000:
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				// force disconnect, so that the next login attempt
				// will show the account picker:
				mHelper.getApiClient().disconnect();
			}
		}
		// Also passes the result to our helper
		mHelper.onActivityResult(requestCode, resultCode, data);

	}

	// Call the Preference Activity
	public void callProperties() {

		// Opens the preference screen with REQUEST_PROPERTIES; onActivityResult ignores the
		// result.
		Intent msg = new Intent(this, SJPreferenceActivityFull.class);
		startActivityForResult(msg, REQUEST_PROPERTIES);
	}

	// Open the full version in the market
	private void getFullVersion() {
		// Store page of a fixed package id; the rate icon instead uses the running package's own
		// id.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ch.weltarel.swissjass"));
		startActivity(browse);
	}

	/**
	 * Overload that starts an activity by class without waiting for a result.
	 */
	private void startActivity(Class<?> pActivityClass) {
		Intent msg = new Intent(this, pActivityClass);
		startActivity(msg);
	}

	/**
	 * Receives the licence verdict. Access unlocks the buttons and icons. Denial or an error turns
	 * the licence button into a message, and tapping it finishes the activity. The finishing check
	 * in each method avoids touching sprites of an activity that is closing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow(final int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			mIsLicense = true;
			showButtons();
			showIcons();
			// When the app was opened with the GCMNotification extra, online mode is entered
			// straight away.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("GCMNotification", false)) {
					setOnline();
				}
			}
		}

		public void dontAllow(final int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			if (reason == Policy.RETRY) {
				// a retry is treated as licensed
				mIsLicense = true;
				showButtons();
				showIcons();
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().getBoolean("GCMNotification", false)) {
						setOnline();
					}
				}
			} else {
				// The Thread here serves only as a Runnable. runOnUiThread calls its run method on
				// the UI thread and no new thread is started.
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						mLicenseButton.setText(1, getResources().getString(R.string.unlicensed_dialog_title));
						switch (reason) {
						case 291:
							mLicenseButton.setText(2, getResources().getString(R.string.error_291));
							break;
						case 561:
							mLicenseButton.setText(2, "NOT_LICENSED");
							break;
						default:
							mLicenseButton.setText(2, "Reason: " + reason);
							break;
						}
						mLicenseButton.setVisible(true);
					}
				}));
			}
		}

		public void applicationError(final int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					mLicenseButton.setText(1, getResources().getString(R.string.unlicensed_dialog_title));
					// Error codes 1 to 3 are shown by their names; any other code appears as
					// "Error-Code: " followed by the number.
					switch (errorCode) {
					case 1:
						mLicenseButton.setText(2, "ERROR_INVALID_PACKAGE_NAME");
						break;
					case 2:
						mLicenseButton.setText(2, "ERROR_NON_MATCHING_UID");
						break;
					case 3:
						mLicenseButton.setText(2, "ERROR_NON_MARKET_MANAGED");
						break;
					default:
						mLicenseButton.setText(2, "Error-Code: " + errorCode);
						break;
					}
					mLicenseButton.setVisible(true);
				}
			}));
		}
	}

	// GooglePlay

	private void checkLicense() {
		// Setup the GCM
		mIsLicense = false;
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);

			// An empty registration id means the device was never registered, so registration is
			// started. A known id is either updated on the server or registered there again in the
			// background.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Already registered on the server, just update it.
					ServerUtilities.update(this, regId);
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							final Context context = getApplicationContext();
							mRegisterTask = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									boolean registered = ServerUtilities.register(context, regId);
									// At this point all attempts to register
									// failed, so we need this special
									// handling for unregister
									if (!registered) {
										GCMRegistrar.unregister(context);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}

							};
							// The three null arguments are ignored because doInBackground takes no
							// parameters.
							mRegisterTask.execute(null, null, null);
						}
					}));
				}
			}
		} catch (Exception e) {
		}

		if (!mIsLicense) {
			final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	        // Construct the LicenseCheckerCallback. The library calls this when done.
	        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	        // Construct the LicenseChecker with a policy.
	        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(Consts.SALT, getPackageName(), android_id)),
					"YOUR_BASE64_PUBLIC_KEY");
			mChecker.checkAccess(mLicenseCheckerCallback);
		} else {
			showButtons();
			showIcons();
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("GCMNotification", false)) {
					setOnline();
				}
			}
			// initAd runs on the UI thread.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					initAd();
				}
			}));
		}

	}

	/**
	 * Does nothing unless signed in, so queued values stay in the outbox until a later sign-in. A
	 * score of -1 means no score is pending and an increment of 0 means no increment is pending.
	 * Each submitted item is reset to that value, and saveLocal stores the cleared outbox.
	 */
	void pushAccomplishments() {
		if (mHelper.isSignedIn()) {
			if (mOutbox.mCoiffeurHighScore >= 0) {
				Games.Leaderboards
						.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_coiffeur), mOutbox.mCoiffeurHighScore);
				Toast.makeText(this, "Submit Coiffeur-Leaderboar score: " + mOutbox.mCoiffeurHighScore,
						Toast.LENGTH_LONG).show();
				mOutbox.mCoiffeurHighScore = -1;
			}

			if (mOutbox.mDifferenzler8HighScore >= 0) {
				Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_differenzler_8_rounds),
						mOutbox.mDifferenzler8HighScore);
				Toast.makeText(this, "Submit Differenzler-Leaderboard score: " + mOutbox.mDifferenzler8HighScore, Toast.LENGTH_LONG).show();
				mOutbox.mDifferenzler8HighScore = -1;
			}
			if (mOutbox.mDifferenzler12HighScore >= 0) {
				Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_differenzler_12_rounds),
						mOutbox.mDifferenzler12HighScore);
				Toast.makeText(this, "Submit Differenzler-Leaderboard score: " + mOutbox.mDifferenzler12HighScore, Toast.LENGTH_LONG).show();
				mOutbox.mDifferenzler12HighScore = -1;
			}
			if (mOutbox.mDifferenzler16HighScore >= 0) {
				Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_differenzler_16_rounds),
						mOutbox.mDifferenzler16HighScore);
				Toast.makeText(this, "Submit Differenzler-Leaderboard score: " + mOutbox.mDifferenzler16HighScore, Toast.LENGTH_LONG).show();
				mOutbox.mDifferenzler16HighScore = -1;
			}

			// One round count increments the gold, silver and bronze achievements by the same
			// amount. A count of 3, for example, adds 3 to each of the three and then resets the
			// count to 0.
			if (mOutbox.mSchieberAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_gold_singleplayer),
						mOutbox.mSchieberAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_silver_singleplayer),
						mOutbox.mSchieberAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_bronze_singleplayer),
						mOutbox.mSchieberAchievement);
				Toast.makeText(this, "Submit Schieber singleplayer rounds: " + mOutbox.mSchieberAchievement, Toast.LENGTH_LONG).show();
				mOutbox.mSchieberAchievement = 0;
			}

			if (mOutbox.mCoiffeurAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_gold_singleplayer),
						mOutbox.mCoiffeurAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_silver_singleplayer),
						mOutbox.mCoiffeurAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_bronze_singleplayer),
						mOutbox.mCoiffeurAchievement);
				Toast.makeText(this, "Submit Coiffeur singleplayer rounds: " + mOutbox.mCoiffeurAchievement, Toast.LENGTH_LONG).show();
				mOutbox.mCoiffeurAchievement = 0;
			}
			if (mOutbox.mDifferenzlerAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_gold_singleplayer),
						mOutbox.mDifferenzlerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_silver_singleplayer),
						mOutbox.mDifferenzlerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_bronze_singleplayer),
						mOutbox.mDifferenzlerAchievement);
				Toast.makeText(this, "Submit Differenzler singleplayer rounds: " + mOutbox.mDifferenzlerAchievement, Toast.LENGTH_LONG).show();
				mOutbox.mDifferenzlerAchievement = 0;
			}

			if (mOutbox.mSchieberMultiplayerAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_gold_multiplayer),
						mOutbox.mSchieberMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_silver_multiplayer),
						mOutbox.mSchieberMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_schieber_bronze_multiplayer),
						mOutbox.mSchieberMultiplayerAchievement);
				Toast.makeText(this, "Submit Schieber multiplayer rounds: " + mOutbox.mSchieberMultiplayerAchievement,
						Toast.LENGTH_LONG).show();
				mOutbox.mSchieberMultiplayerAchievement = 0;
			}

			if (mOutbox.mCoiffeurMultiplayerAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_gold_multiplayer),
						mOutbox.mCoiffeurMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_silver_multiplayer),
						mOutbox.mCoiffeurMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_coiffeur_bronze_multiplayer),
						mOutbox.mCoiffeurMultiplayerAchievement);
				Toast.makeText(this, "Submit Coiffeur multiplayer rounds: " + mOutbox.mCoiffeurMultiplayerAchievement,
						Toast.LENGTH_LONG).show();
				mOutbox.mCoiffeurMultiplayerAchievement = 0;
			}
			if (mOutbox.mDifferenzlerMultiplayerAchievement > 0) {
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_gold_multiplayer),
						mOutbox.mDifferenzlerMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_silver_multiplayer),
						mOutbox.mDifferenzlerMultiplayerAchievement);
				Games.Achievements.increment(mHelper.getApiClient(), getString(R.string.achievement_differenzler_bronze_multiplayer),
						mOutbox.mDifferenzlerMultiplayerAchievement);
				Toast.makeText(this, "Submit Differenzler multiplayer rounds: " + mOutbox.mDifferenzlerMultiplayerAchievement,
						Toast.LENGTH_LONG).show();
				mOutbox.mDifferenzlerMultiplayerAchievement = 0;
			}
			mOutbox.saveLocal(this);
		}
	}
	
	/**
	 * Dialogs are requested from handler callbacks and dialog listeners, so showDialog is posted
	 * to the UI thread instead of being called directly.
	 */
	private void showUIDialog(final int pId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(pId);
			}
		});
	}
	
	// Call ADs
	public void displayInterstitial() {
		// The interstitial is shown only when AdController allows it in the main menu.
		if (AdController.mShowMainMenuInterstitial) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mInterstitial.show();
				}
			});
		}
	}

	public void loadInterstitial() {
		new AdRequest.Builder().build();
	}

	public void initAd() {
		// The ad unit id comes from AdController after getProperties. When an ad finishes loading,
		// the listener shows it at once through displayInterstitial.
		AdController.getProperties();
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(AdController.mMainmenuInterstitialID);
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				displayInterstitial();
			}
		});
	}

	/**
	 * Trim the cache directory
	 */
	private void trimCache() {
		// Any exception while emptying the cache is ignored, so destruction continues.
		try {
			File dir = getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * delete the files in an directory
	 * 
	 * @param dir
	 *            the directory to delete
	 * @return boolean deleted or not
	 */
	public boolean deleteDir(File dir) {
		// Deletes depth first and stops at the first child it cannot delete. For cache/a/b.txt it
		// deletes b.txt, then a, then the cache directory itself. A plain file skips the loop and
		// is deleted directly.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Returning false leaves scene-level touches unhandled; taps reach the sprites through
		// their registered touch areas.
		return false;
	}

	/*
	 * SFS - region
	 */
	private final Handler mSFSHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 reports the online availability. Every message, whatever its what value,
			// rebuilds the button labels so that room counts and availability show at once.
			switch (msg.what) {
			case 0:
				mOnlineAvailable = mSFSProperties.getOnlineAvailability();
				break;
			}
			setButtonText();
		}
	};

	/*
	 * SFS-endregion
	 */

	private final Handler mSpriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message without an "id" value counts as 0, which is MENU_BUTTON.
			int role = msg.getData().getInt("id", 0);
			switch (role) {
			case MENU_BUTTON:
				switch (msg.what) {
				case MenuButtonSprite.BUTTON_TYPE_SCHIEBER:
					// Schieber
					startGameActivity(Integer.valueOf(mPropertiesSettings.getString("gameType", "0")));
					break;
				case MenuButtonSprite.BUTTON_TYPE_COIFFEUR:
					// Coiffeur
					startGameActivity(Partie.GAME_TYP_COIFFEUR);
					break;
				case MenuButtonSprite.BUTTON_TYPE_DIFFERENZLER:
					// Differenzler
					startGameActivity(Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
					break;
				case MenuButtonSprite.BUTTON_TYPE_RESUME:
					// Continue Game
					GameLog gameLog = new GameLog();
					try {
						gameLog.readCSV(getApplicationContext());
						ArrayList<GameLogEvent> logEvents = gameLog.getLogEvents();
						if (!logEvents.isEmpty()) {
							GameLogEvent event = logEvents.get(0);
							int gameType = event.getGameType();
							switch (gameType) {
								case Partie.GAME_TYP_SCHIEBER_EINFACH:
								case Partie.GAME_TYP_SCHIEBER_DOPPELT:
								case Partie.GAME_TYP_SCHIEBER_UNDENUFE_OBENABE:
								case Partie.GAME_TYP_SCHIEBER_UNDENUFE_OBENABE_DREIFACH:
								case Partie.GAME_TYP_SCHIEBER_EIGENE_EINSTELLUNGEN:
								case Partie.GAME_TYP_COIFFEUR:
									startGameActivity(gameType);
									break;
								case Partie.GAME_TYP_DIFFERENZLER_VERDECKT:
									startGameActivity(Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
									break;
								default:
									resetGameButtons();
									break;
							}
						} else {
							resetGameButtons();
						}
					} catch (IOException e) {
						resetGameButtons();
					}
					break;
				case MenuButtonSprite.BUTTON_TYPE_RESET:
					// reset Game - without a dialog
					SharedPreferences.Editor editor = mGameSettings.edit();
					editor.putBoolean("isGameSaved", false);
					editor.commit();
					resetGameButtons();
					break;
				case MenuButtonSprite.BUTTON_TYPE_LICENSE_MESSAGE:
					// The licence message button closes the activity.
					finish();
					break;
				}
				break; // end of MENU_BUTTON
			case MENU_ICON_BUTTON:
				switch (msg.what) {
				case MenuIconSprite.BUTTON_TYPE_SETTINGS:
					callProperties();
					break;
				case MenuIconSprite.BUTTON_TYPE_HELP:
					showUIDialog(DIALOG_HELP);
					break;
				case MenuIconSprite.BUTTON_TYPE_INFO:
					startActivity(AboutActivity.class);
					break;
				case MenuIconSprite.BUTTON_TYPE_MULTIPLAYER:
					showUIDialog(DIALOG_MP_TYPE);
					break;
				case MenuIconSprite.BUTTON_TYPE_LIST:
					// show the Leaderboards
					if (!mHelper.getApiClient().isConnected()) {
						mShowLeaderboard = true;
						mHelper.beginUserInitiatedSignIn();
					} else {
						showUIDialog(DIALOG_PLAY_GAMES);
					}
					break;
				case MenuIconSprite.BUTTON_TYPE_RATE:
					// Store page of the running package.
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(browse);
					break;
				case MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER:
					// Leaving multiplayer clears the mode, the type and the client role, but keeps
					// mRemotePlayers. The icon then goes back to offering multiplayer.
					mMultiplayerMode = 0;
					mMultiplayerType = 0;
					mClientPlayer = -1;
					setButtonText();
					mMultiplayerIcon.setType(MenuIconSprite.BUTTON_TYPE_MULTIPLAYER, getResources().getString(R.string.connectMenuItem));
					break;
				}
				break;
			}
		}
	};
}
