package ch.weltarel.swissjass;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.util.FPSLogger;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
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
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
        ServerMessageFlags, IEventListener {

    /*************************************************************************************** Variables
     ****************************************************************************************/
    private RepeatingSpriteBackground mBackground;
    private BitmapTextureAtlas mCardDeckTexture;
    private BitmapTextureAtlas mButtonTexture;
    private TiledTextureRegion mButtonsTextureRegion;
    private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
    private BitmapTextureAtlas mTrumpfColorTexture;
    private Scene mScene;
    private Partie mPartie;
    private Spiel mSpiel;
    private Stich mStich;
    private Animation mAnimation;
    private Counter mCounter;
    private AutoPlayTimer mAutoPlayTimer;
    private ArrayList<Player> mPlayers;
    private Context mCtx;
    private Font mFontSmall;
    private Font mFontMedium;
    private Font mFontLarge;
    private GameLog mLog;

    private BluetoothService mBluetoothService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Sound mBellSound;
    private Sound mDoorSound;
    private AdView mAdView;
    private AdRequest mAdRequest;
    private SmartAdServerAdBannerView mAdServerView;
    private SmartAdServerAd mAdServerAd;
    private InterstitialAd mInterstitial;
    private boolean mAdActive = false;
    private boolean endAfterAd = false;
    private EditText mChatText;
    private Button mSendButton;
    private Button mHideButton;
    private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
    private SmartFox mSfsClient;
    private String mOnlineName;
 /*************************************************************************************** Image Ressources
/***************************************************************************************/
    @Override
    public void onCreateResources() {
        // If the spritesheet fails to parse, the error is only logged and
        // mSpritesheetTexturePackTextureRegionLibrary stays null, yet it is still passed into
        // Animation when the scene is populated.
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
        // Splits the strip into 10 columns and 1 row, so on the 1020x102 atlas each button tile is
        // 102x102.
        mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mButtonTexture, this, "gfx/buttons.png", 0, 0, 10, 1);
        mButtonTexture.load();

        // Fonts
        BitmapTextureAtlas mFontSmallTexture = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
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
        // If either sound file fails to load, the error is only logged and that Sound field stays
        // null.
        try {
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
        // Caps engine updates at 60 frames per second.
        Engine e = new LimitedFPSEngine(pEngineOptions, 60);
        return e;
    }

    /*************************************************************************************** Scene
    /***************************************************************************************/
    @Override
    public Scene onCreateScene() {
        this.mEngine.registerUpdateHandler(new FPSLogger());
        this.mScene = new Scene();
        mScene.setBackground(mBackground);
        // Touch areas are checked front to back, so the topmost sprite gets the touch first.
        // Binding on down and move keeps a drag with the area it started on, even when the finger
        // leaves it.
        mScene.setOnAreaTouchTraversalFrontToBack();
        mScene.setTouchAreaBindingOnActionDownEnabled(true);
        mScene.setTouchAreaBindingOnActionMoveEnabled(true);
        mScene.setOnSceneTouchListener(this);
        // Called here rather than left to the engine. It needs mScene to exist, so it must come
        // after the scene is created.
        this.onPopulateScene();
        return mScene;
    }

    public void onPopulateScene() {
        this.mAnimation = new Animation(mCtx, mScene, mCardDeckTexture, mTrumpfColorTexture, mSpritesheetTexturePackTextureRegionLibrary, mButtonsTextureRegion, mPartie, mFontLarge, mFontMedium, mFontSmall, mSpriteHandler, this.getVertexBufferObjectManager());
        // Counter takes the Animation, so it must be built after it.
        this.mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);

        if (mPartie.mMultiplayerType == 3) {
            //Send heartbeat to server every 15 seconds
            mScene.registerUpdateHandler(new TimerHandler(15, true, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler arg0) {
                    SFSObject obj = new SFSObject();
                    mSfsClient.send(new ExtensionRequest("HB", obj, mSfsClient.getLastJoinedRoom()));
                }
            }));
            // Only online games get an AutoPlayTimer. In every other mode it stays null, which is
            // why playHumanCard checks it.
            this.mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit, mSpriteHandler, mPartie, mAnimation, mCtx);
        }
        setGameMode();
    }

    private void setGameMode() {
        if (mPartie.mMultiplayerType == 1) {
            // Bluetooth game
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothService = new BluetoothService(this, mHandler);
            if (mPartie.mMultiplayerMode == 1) {
                mBluetoothService.start();
                // Dialogs must be shown on the UI thread, so the call is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(5);
                    }
                });
            } else if (mPartie.mMultiplayerMode == 2) {
                mBluetoothService = new BluetoothService(this, mHandler);
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                // Request code 1 identifies this device pick when the chosen device comes back as
                // an activity result.
                startActivityForResult(serverIntent, 1);
            }
        } else if (mPartie.mMultiplayerType == 2) {
            // Local network game
            if (mPartie.mMultiplayerMode == 1) {
                initServer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(5);
                    }
                });
            } else if (mPartie.mMultiplayerMode == 2) {
                initServerDiscovery();
            }
        } else if (mPartie.mMultiplayerType == 3) {
            // Online game
            mPartie.mMultiplayerMode = 2;
            // 0 connects, 1 shows a toast and closes the activity, and 2 and 3 show dialogs. Any
            // other value does nothing.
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
                        showDialog(18);
                    }
                });
            } else if (onlineAvailability == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(20);
                    }
                });
            }
        } else {
            // Offline game: with status 8, the first tap on the screen starts it through initGame.
            mPartie.mGameStatus = 8;
            mPartie.mSaveGame = true;
        }
    }

/***************************************************************************************
        Touch events
 ****************************************************************************************/
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        // Only the down action reacts, and every touch event is consumed. The game logic is moved
        // onto the UI thread.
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
        // Statuses not listed here ignore the tap. 5 and 10 both end the current stich.
        switch (mPartie.mGameStatus) {
            case 5:
                this.endOfStich();
                break;
            case 10:
                this.endOfStich();
                break;
            case 6:
                this.mCounter.resetSpielPoints();
                showChat();
                removeAd();
                if (mPartie.mMultiplayerMode == 1)
                    sendMessage(16, "");
                break;
            case 8:
                // The status leaves 8 before the game is started, so a second tap cannot start it
                // again.
                mPartie.mGameStatus = -1;
                if (mPartie.mMultiplayerType != 0) {
                    mAnimation.showStatus(0);
                }
                // Online, the server is asked to start the game. In every other mode it is started
                // locally.
                if (mPartie.mMultiplayerType == 3){
                    SFSObject obj = new SFSObject();
                    mSfsClient.send(new ExtensionRequest("GAME_START", obj, mSfsClient.getLastJoinedRoom()));
                } else {
                        removeAd();
                        initGame();
                }
                break;
            case 22:
                // Only a client sends message 54 and moves on to status 15.
                if (mPartie.mMultiplayerMode == 2){
                        sendMessage(54, "");
                        mPartie.mGameStatus = 15;
                }
                break;
        }
    }

    /*************************************************************************************** Content View
     ****************************************************************************************/

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        if (mAdActive) {
            AdController.getProperties();
            FrameLayout frameLayout = new FrameLayout(this);
            final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            // 80 and 48 are Gravity.BOTTOM and Gravity.TOP. The banner sits at the bottom unless
            // mBannerPos is 0.
            int gravity = 80;
            if (AdController.mBannerPos == 0)
                gravity = 48;
            final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | gravity);

            // A new render surface replaces the one set up by super, wrapped in a frame so the
            // banner can sit on top of the game.
            mRenderSurfaceView = new RenderSurfaceView(this);
            mRenderSurfaceView.setRenderer(mEngine, this);
            final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) SimpleBaseGameActivity.createSurfaceViewLayoutParams());
            frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
            surfaceViewLayoutParams.gravity = Gravity.CENTER;

            // Provider 0 uses an AdMob banner and 1 uses a Smart AdServer banner. Any other value
            // adds no banner.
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
                    // The interstitial is shown as soon as it has loaded.
                    displayInterstitial();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // With endAfterAd set, the activity closes whether the ad is closed or fails
                    // to load, so ending the game never waits on an ad.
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
            // The chat column is placed at the top right, 60 px down from the top edge.
            final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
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
        if (mPartie.mMultiplayerType == 3) {
            mHideButton.setVisibility(View.VISIBLE);
            // The hide button's label holds the user's choice. Text and Send come back only while
            // it still reads chat_off.
            if (mHideButton.getText().toString().equalsIgnoreCase(getString(R.string.chat_off))) {
                mChatText.setVisibility(View.VISIBLE);
                mSendButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideChat() {
        if (mPartie.mMultiplayerType == 3) {
            mChatText.setVisibility(View.INVISIBLE);
            mSendButton.setVisibility(View.INVISIBLE);
            mHideButton.setVisibility(View.INVISIBLE);
        }
    }

    /*************************************************************************************** Human player
     ****************************************************************************************/
    private void playHumanCard(int cardNo) {
        // The turn timer is paused as soon as the human plays. It is null outside online games.
        if (mAutoPlayTimer != null) {
            mAutoPlayTimer.pause();
        }
        // When the stich count reaches 9, the ad is shown before the card is played.
        if (mSpiel.getStichCount() == 9)
            showAd();
        // Player 0 is the local human. cardNo is a position in that hand, not a card value.
        Card card = mPlayers.get(0).getCardByPos(cardNo);
        // Status 17 is set before the card animation starts.
        mPartie.mGameStatus = 17;
        mAnimation.moveHumanCard(cardNo);
        mStich.addCard(card);
        // Once a card is played, it can no longer count toward a Weis.
        mSpiel.removeWeisCard(card.getCard());

        mLog.addEvent(5, mPartie.getSpieleCount(), mSpiel.getStichCount(), 0, card.getCard(), "", 0, "", 0, 0, 0, 0);

        // Only the server passes the card on, as "card,player,trumpColor" with player 0.
        if (mPartie.mMultiplayerMode == 1) {//On Server
            sendMessage(1, card.getCard() + "," + 0 + "," + mSpiel.getTrumpfColor());
            // Once the fourth card is in, no turn status is shown.
            if (mStich.getCardCount() < 4) {
                // Moves to the next seat and wraps past 3: a next player of 3 gives 4, which
                // becomes 0.
                int whosTurn = mSpiel.getNextPlayer() + 1;
                if (whosTurn > 3)
                    whosTurn = 0;
                mAnimation.showStatus(whosTurn);
            }
        }
    }

    private boolean isRemotePlayer(int player) {
        boolean isRemotePlayer = false;
        // Returns true if the player appears anywhere in mRemotePlayers, and false when the list
        // is empty.
        for (Integer rp : mRemotePlayers) {
            if (rp == player)
                isRemotePlayer = true;
        }
        return isRemotePlayer;
    }

    /*************************************************************************************** SmartFox
     ****************************************************************************************/
    private void initSmartFox() {
        mSfsClient = SFSController.getSFSClient();
        // The SmartFox client is shared, so old listeners are dropped first. Without this, events
        // would also reach an earlier activity or arrive twice.
        mSfsClient.removeAllEventListeners();
        mSfsClient.addEventListener("connection", this);
        mSfsClient.addEventListener("connectionLost", this);
        mSfsClient.addEventListener("login", this);
        mSfsClient.addEventListener("loginError", this);
        mSfsClient.addEventListener("roomJoin", this);
        mSfsClient.addEventListener("publicMessage", this);
        mSfsClient.addEventListener("adminMessage", this);
        mSfsClient.addEventListener("roomGroupSubscribe", this);
        mSfsClient.addEventListener("roomJoinError", this);
        mSfsClient.addEventListener("roomCreationError", this);
        mSfsClient.addEventListener("extensionResponse", this);
        mSfsClient.addEventListener("connectionRetry", this);
        mSfsClient.addEventListener("connectionResume", this);

        // An existing connection logs in straight away. Otherwise only a connection is started
        // here.
        if (mSfsClient.isConnected()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
            // The login name is the "player1" preference, or the default player1 summary string if
            // none is saved.
            mOnlineName = prefs.getString("player1", mCtx.getString(R.string.player1Summary));

            // Logs in with an empty password to the "SwissJass" zone.
            mSfsClient.send(new LoginRequest(mOnlineName, "", "SwissJass"));
            mAnimation.showStatus(getString(R.string.login_dialog_login));
        } else {
            SFSController.connectToServer();
            mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
        }
    }

}
