package ch.weltarel.swissjass;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData.DefaultDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.IPUtils;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements
                IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener{


//************************************************************************************************
//*  INNER CLASS FOR COMUNICATION OVER WIFI USING Extensions library addon for andengine
//************************************************************************************************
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

		/**
		 * Sets id and text together so a received message can be passed straight to
		 * readWIFIMessage.
		 */
		public AddWIFIMessage(int pID, String pMessage) {
			mID = pID;
			mMessage = pMessage;
		}

		/**
		 * Refills an instance taken from mMessagePool so sendMessage does not build a new message
		 * per send.
		 */
		public void set(int pID, String pMessage) {
			this.mID = pID;
			this.mID = pID;
			this.mMessage = pMessage;
		}

		/**
		 * Must match the (short) 1 used in registerClientMessage, registerServerMessage and
		 * obtainMessage, or the receiving side cannot map the message to this class.
		 */
		@Override
		public short getFlag() {
			return 1;
		}

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		protected void onReadTransmissionData(	final DataInputStream pDataInputStream) throws IOException {
			// The read order must mirror onWriteTransmissionData: int first, then the modified-UTF
			// string, which is limited to 65535 encoded bytes.
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeInt(this.mID);
			pDataOutputStream.writeUTF(this.mMessage);
		}

	}

	private class ClientConnectorListener implements SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {

		@Override
		public void onStarted(final ClientConnector<SocketConnection> pConnector) {
			// 20 marks the server side as having a connected client. The client side uses 21.
			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ClientConnector<SocketConnection> pConnector) {

			// A dropped connection ends the activity without saving the game.
			mPartie.mSaveGame = false;
			finish();
		}

	}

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
//************************************************************************************************
//*  END INNER CLASS FOR COMUNICATION OVER WIFI
//************************************************************************************************

	private BluetoothService mBluetoothService = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private ServerConnector<SocketConnection> mServerConnector;
	private SocketServerDiscoveryClient<DefaultDiscoveryData> mSocketServerDiscoveryClient;

	private SocketServer<SocketConnectionClientConnector> mSocketServer;
	private SocketServerDiscoveryServer<DefaultDiscoveryData> mSocketServerDiscoveryServer;

	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();

	private String mServerIP = "127.0.0.1";

	private SmartFox mSfsClient;

	private Context mCtx;
	private EditText ipEditText;

	/**
	 * -1 means no network connection has started yet.
	 */
	private int mConnectStatus = -1;
	private boolean mAdActive = false;
	
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		
		mBluetoothService.connect(device, secure);
	}
	
	
	/**
	 * The text sent is "id,message", e.g. id 52 with "3" gives "52,3". Over WIFI the id also
	 * travels in mID.
	 */
	private void sendMessage(int id, String message) {
		String sendMessage = String.valueOf(id) + "," + message;

		// These ids switch the status line to 23. The change is posted to the UI thread because
		// sendMessage is also reached from network callbacks.
		if ((id == 19) || (id == 20) || (id == 15)
				|| (id == 13) || (id == 8) || (id == 18)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStatusMessage(23);
				}
			});
		}
		// Type 1 is Bluetooth, 2 is WIFI through the AndEngine socket server, 3 is SmartFox. Any
		// other type sends nothing.
		if (mPartie.mMultiplayerType == 1) {


			// Check that we're actually connected before trying anything
			if (mBluetoothService.getState() != 3) {
				// State 3 is the only state in which bytes are written. In any other state the
				// message is dropped and only a toast is shown.
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
						.show();

			} else if (sendMessage.length() > 0) {
				// Get the message bytes and tell the BluetoothService to write
				byte[] send = sendMessage.getBytes();
				mBluetoothService.write(send);
			}

		} else if (mPartie.mMultiplayerType == 2) {

			try {
				// The message comes from the pool under flag 1 and is handed back after sending,
				// so the next obtainMessage can reuse it.
				final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) SchieberActivity.this.mMessagePool.obtainMessage((short) 1);
				addWIFIMessage.set(id, sendMessage);

				// Client messages go to the server, everything else is broadcast by the server
				if ((id != 51) && (id != 52) && (id != 53) && (id != 54)) {
					// Ids 51 to 54 are client-to-server messages. Every other id is broadcast by
					// the server to all connected clients.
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


				// Only ids 53, 55, 52, 54 and 26 reach SmartFox. Each of the first four names a
				// server extension command, and 26 goes out as a public room message. All other
				// ids are not sent in this mode.
				if (id == 53) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TRUMPF", params, 
									mSfsClient.getLastJoinedRoom()));	
				}

				else if (id == 55) {
					mSfsClient.send(new ExtensionRequest("RECEIPT", params, 
									mSfsClient.getLastJoinedRoom()));
				}

				else if (id == 52) {
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD", params, 
											mSfsClient.getLastJoinedRoom()));													
				}

				else if (id == 54) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH", params, 
							                           mSfsClient.getLastJoinedRoom()));
				}
				else if (id == 26) {
					mSfsClient.send(new PublicMessageRequest(sendMessage));		
				}

			}		    
		}

	}
		
	
	/**
	 * Builds "player,value,quantity,bestCard,type,card1,card2,...". For example, player 1, value
	 * 50, quantity 3, best card 12, type 2 and cards 10 and 11 give "1,50,3,12,2,10,11". With no
	 * cards the string ends in a comma after type.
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
	 * Joins with commas and adds no trailing comma, e.g. {"a","b"} gives "a,b". An empty array
	 * gives "".
	 */
	private String arrayToString (String[] strArray) {
		
		String strDir = "";
		
		for (int i=0; i<strArray.length; i++) {
			strDir += strArray[i];
			if (i<strArray.length-1) strDir += ",";
		}
		
		
		return strDir;
		
	}
	
	
	/**
	 * Id 51 sends "localPlayer,name,gameTyp" to the server, and the status becomes 15 only after
	 * the send call returns.
	 */
	private void sendPlayerRoleName() {
		sendMessage(51, mPartie.mLocalPlayer + ","
				+ mAnimation.getPlayerNames()[0] + "," + mPartie.mGameTyp);
		mPartie.mGameStatus = 15;
	}
	
	/**
	 * Port 4444 carries game traffic, and port 4445 answers discovery broadcasts. Both must match
	 * initClient and initServerDiscovery.
	 */
	private void initServer() {

		// Start server for play over network
		this.mSocketServer = new SocketServer<SocketConnectionClientConnector>(4444, new ClientConnectorListener(), new ServerStateListener()) {
			@Override
			protected SocketConnectionClientConnector newClientConnector(final SocketConnection pSocketConnection) throws IOException {
				final SocketConnectionClientConnector clientConnector = new SocketConnectionClientConnector(pSocketConnection);

				// Each client message is passed to readWIFIMessage, and then the status line is
				// refreshed with the current mConnectStatus.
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

		// The game server starts before discovery, so any address a client discovers already
		// accepts connections. If discovery fails, the failure is only logged and the game server
		// keeps running.
		this.mSocketServer.start();

		try {

			final byte[] wifiIPv4Address = WifiUtils.getWifiIPv4AddressRaw(this);

			this.mSocketServerDiscoveryServer = new SocketServerDiscoveryServer<DefaultDiscoveryData>(4445, new SocketServerDiscoveryServerListener()) {
				@Override
				protected DefaultDiscoveryData onCreateDiscoveryResponse() {
					// Advertises this device's WIFI address and the game port 4444, which the
					// client then shows in the IP dialog.
					return new DefaultDiscoveryData(wifiIPv4Address, 4444);
				}
			};

			this.mSocketServerDiscoveryServer.start();
		} catch (final Throwable t) {

			Debug.e(t);
		}
	}
	
	private void initClient() {
		try {
			this.mServerConnector = new SocketConnectionServerConnector(	new SocketConnection(new Socket(mServerIP,4444)), new ExampleServerConnectorListener());

			// Flag -32768 is the connection-close message. It ends the activity without saving the
			// game, the same as onTerminated.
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

			// The connection starts only after both handlers are registered, so no incoming
			// message arrives without a handler.
			this.mServerConnector.getConnection().start();
		} catch (final Throwable t) {

			Debug.e(t);
		}
	}
	
	
	/**
	 * Broadcasts to port 4445 and waits for the answer on port 4446. Every outcome, including
	 * timeout and error, ends in the IP dialog, so the player can still type an address by hand.
	 */
	private void initServerDiscovery() {

		try {
			this.mSocketServerDiscoveryClient = new SocketServerDiscoveryClient<DefaultDiscoveryData>(	WifiUtils.getBroadcastIPAddressRaw(this),
																																 4445,
																															   4446,
																															 DefaultDiscoveryData.class,
										   new ISocketServerDiscoveryClientListener<DefaultDiscoveryData>() {
												@Override
												public void onDiscovery(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final DefaultDiscoveryData pDiscoveryData) {

													try {

														// Pre-fills the dialog with the discovered server
														// address.
														ipEditText.setText(IPUtils.ipAddressToString(pDiscoveryData.getServerIP()));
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
	
	/**
	 * Posts to the UI thread so the discovery callbacks can call this from their own thread.
	 */
	private void showEnterIPDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(8);
			}
		});
	}
	
	/**
	 * pID is not used. The id is read again from the "id,message" prefix that sendMessage puts in
	 * the text.
	 */
	public void readWIFIMessage(int pID, String pMessage) {

		decodeMessage(pMessage);
	}

	private void log(final String pMessage) {
		Debug.d(pMessage);

	}

	private void toast(final String pMessage) {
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
		
		// The counter grows on every call, even when no ad is shown. With an interval of 3, a
		// banner appears on the 3rd and 6th calls, and the counter resets to 0 each time.
		AdController.mBannerCount++;
		// No banner is shown in SmartFox games (type 3).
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

		if (mPartie.mMultiplayerType != 3) {
			if (mAdActive) {
							
				switch (AdController.mAdProvider) {

				case 0:
					// INVISIBLE keeps the banner's layout space. The SmartAd view uses GONE and
					// refreshes, so its next showAd displays a newly loaded ad.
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

	
	private SmartAdServerAdBannerView mAdServerView;
	private SmartAdServerAd mAdServerAd;
	private AdView mAdView;
	private Animation mAnimation;
	private Partie mPartie;
	private AdRequest mAdRequest;

	
	// END ADMOD/SMARTAD	
	
	// The camera used to display the game scene.
	private Camera mCamera;

	/**
	 * Sets up the game's resolution policy (i.e. how it scales
	 * according to the device's resolution).
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {

		// Create a camera with the dimensions of our game.
		mCamera = new Camera(0, 0, 1280, 768);

		// Must use the same 1280x768 as the camera, so the scene keeps its aspect ratio on any
		// screen.
		IResolutionPolicy resolutionPolicy = new RatioResolutionPolicy(
						1280, 768);

		EngineOptions engineOptions = new EngineOptions(
						true, ScreenOrientation.LANDSCAPE_FIXED, resolutionPolicy,
						mCamera);
		
		// Keeps the screen on but dimmed while the game runs.
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		
		// Enable sound.
        engineOptions.getAudioOptions().setNeedsSound(true);
		
		return engineOptions;
	}
	
	

}
