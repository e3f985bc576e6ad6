package ch.weltarel.swissjass;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;

/**
 * Game activity for Schieber that also takes scene touches and SmartFox events and implements the
 * client and server message flag interfaces.
 */
public class SchieberActivity
	extends SimpleBaseGameActivity
	implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

	private Camera mCamera;
	private Scene mScene;
	private BitmapTextureAtlas mTrumpfColorTexture;
	private BitmapTextureAtlas mButtonTexture;
	private TiledTextureRegion mButtonsTextureRegion;
	private BitmapTextureAtlas mCardDeckTexture;

	private Context mCtx;

	private Partie mPartie;

	private ArrayList<Player> mPlayers;
	private Spiel mSpiel;
	private Stich mStich;
	private ArrayList<Card> mStoeckeCards;
	private GameLog mLog;
	private Counter mCounter;

	/**
	 * Message codes sent to clients. The values have gaps and must stay distinct from each other
	 * and from the client codes below.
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
	 * Codes sent by clients start at 51, above every code in the block above.
	 */
	public final static int SEND_CLIENT_PLAYER_ROLE = 51;
	public final static int SEND_CLIENT_CARD = 52;
	public final static int SEND_CLIENT_TRUMPF = 53;
	public final static int SEND_CLIENT_TOUCH = 54;
	public final static int SEND_CLIENT_RECEIPT = 55;

	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;

	private Font mFontLarge;
	private Font mFontMedium;
	private Font mFontSmall;

	private static int ACHIEVEMENT_INCREMENT = 1;

	/**
	 * Dialog ids must stay distinct from one another; they are not in numeric order here.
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

	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();

	/**
	 * Loopback is the default until another address is set.
	 */
	private String mServerIP = "127.0.0.1";

	private ServerConnector<SocketConnection> mServerConnector;
	private SocketServer<SocketConnectionClientConnector> mSocketServer;

	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;

	private boolean mIsLeavePossible = true;
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;

	private Animation mAnimation;
	private EditText mChatText;
	private Button mSendButton;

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
	private AutoPlayTimer mAutoPlayTimer;
	private boolean mAdActive = false;
	private boolean endAfterAd = false;
	private Sound mBellSound;
	private Sound mDoorSound;

	/**
	 * Stays -1 until a connection state message with arg1 3 arrives.
	 */
	private int mConnectStatus = -1;
	private String mRegId;
	private String mLoginError = "";
	private SmartFox mSfsClient;
	private String mOnlineName;
	private String mPassword;
	private String mRoomName = "";
	private Room mRoom;
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
	private boolean mSFSAdmin;

	private ProgressDialog mProgressDialog;
	private ProgressThread mProgressThread;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there and may show Toasts and call finish directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 1:
					// connection state changed
					switch (msg.arg1) {
						case 3:
							// Only state 3 is recorded; other states leave mConnectStatus at its
							// previous value.
							mConnectStatus = 3;
							// The player role name is sent on this state only in multiplayer mode
							// 2.
							if (mPartie.mMultiplayerMode == 2)
								sendPlayerRoleName();
							break;
					}
					break;
				case 2:
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String readMessage = new String(readBuf, 0, msg.arg1);
					decodeMessage(readMessage);

					break;
				case 4:
					//save the connected device's name
					mConnectedDeviceName = msg.getData().getString("device_name");
					Toast.makeText(mCtx, "Connected to "
									+ mConnectedDeviceName, Toast.LENGTH_SHORT)
							.show();
					break;
				case 5:
					Toast.makeText(mCtx, msg.getData().getString("toast"), Toast.LENGTH_LONG).show();
					// Action 0 clears mSaveGame before finish, so this game is not saved when the
					// activity closes.
					if (msg.getData().getInt("Action") == 0) {
						mPartie.mSaveGame = false;
						finish();
					}
					break;
			}
			// Runs for every message, including unhandled what values, and arg1 means something
			// different per case (for what 2 it is a byte count), so setStatusMessage sees all of
			// them.
			setStatusMessage(msg.arg1);
		}
	};

}
