package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;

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
import java.net.URL;
import java.nio.channels.FileChannel;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.RoomExtension;
import sfs2x.client.requests.RoomSettings;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags,
        IEventListener {

    /**
     * Starts at -1, which matches none of the statuses the ProgressThread wait checks for.
     */
    private int mConnectStatus = -1;
    private Animation mAnimation;
    private Counter mCounter;
    private Scene mScene;
    private Partie mPartie;
    private String mOnlineName;
    private String mPassword;
    private String mRoomName = "";
    private String mLoginError = "";
    private SmartFox mSfsClient;
    private boolean mSFSAdmin;
    private Room mRoom;
    private Context mCtx;
    private String mRegId;
    private static int ACHIEVEMENT_INCREMENT = 1;
    private ProgressDialog mProgressDialog;
    private InterstitialAd mInterstitial;

    private class ServerStateListener implements SocketServer.ISocketServerListener<SocketConnectionClientConnector> {

        @Override
        public void onStarted(final SocketServer<SocketConnectionClientConnector> pSocketServer) {

        }

        @Override
        public void onTerminated(SocketServer<SocketConnectionClientConnector> pSocketServer) {

        }

        @Override
        public void onException(SocketServer<SocketConnectionClientConnector> pSocketServer, final Throwable pThrowable) {
            Debug.e(pThrowable);
        }
    }



    private Dialog getCreateRoomDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.create_room_dialog, (ViewGroup) findViewById(R.id.room_dialog_layout_root));
        final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
        final CheckBox protectedRoom = (CheckBox) layout.findViewById(R.id.is_protected);
        final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);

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
                    // Cancelling the dialog closes the whole activity.
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })

                .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAnimation.showStatus("Create room...");
                        // removeDialog drops the cached instance, so a later showDialog with this
                        // id builds a fresh dialog.
                        removeDialog(16);
                        EditText textRoomName = (EditText)((Dialog)dialog).findViewById(R.id.text_roomname);
                        mRoomName = textRoomName.getText().toString();
                        // The password field is read even when the checkbox is unchecked and the
                        // field hidden, so text typed earlier still ends up as the room password.
                        mPassword = textRoomPassword.getText().toString();
                        final RoomSettings roomSettings = new RoomSettings(mRoomName);
                        // Caps the room at four users.
                        roomSettings.setMaxUsers(4);
                        roomSettings.setGame(true);
                        roomSettings.setPassword(textRoomPassword.getText().toString());
                        // Game type 5 puts the room in the "Coiffeur" group; every other type goes
                        // to "SwissJass".
                        if (mPartie.mGameTyp == 5)
                            roomSettings.setGroupId("Coiffeur");
                        else
                            roomSettings.setGroupId("SwissJass");


                        RoomExtension roomExt = new RoomExtension("swissjass", "ch.weltarel.sfs.SwissJassExtension");
                        roomSettings.setExtension(roomExt);

                        // Marked as admin before the request goes out, so this client counts as
                        // the room's creator from here on.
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
        textUserName.setSelectAllOnFocus(true);
        textUserName.setText(mOnlineName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The error text is shown only when one is pending. mLoginError starts as "" so this check
        // never sees null.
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
                        removeDialog(12);
                        // Logs into the "SwissJass" zone with the typed name and an empty
                        // password.
                        mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                        // Cleared after the request is sent so a later dialog does not show an old
                        // error.
                        mLoginError = "";
                    }
                });


        return builder.create();
    }

    private Dialog getCreateRoomErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(mLoginError)
                .setCancelable(false)
                .setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeDialog(19);
                        showDialog(16);
                        // The error is cleared after dialog 16 is shown again, so it does not
                        // carry over.
                        mLoginError = "";
                    }
                });

        return builder.create();
    }


    private Dialog getConnectionLostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable: the only way out is OK, which closes the activity.
        builder.setMessage(R.string.connection_lost_dialog_connection_lost)
                .setCancelable(false)
                .setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeDialog(14);
                        finish();
                    }
                });
        return builder.create();
    }

    private void saveRoundCounter() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        if (mPartie.mGameTyp == 5){
            if (mPartie.mMultiplayerType == 0){
                // Each game type and multiplayer mode has its own counter. Type 5 uses the
                // coiffeur keys and all others the schieber keys; multiplayer type 0 uses the key
                // without "multiplayer". A stored 7 becomes 8.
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

        // commit() writes synchronously and waits for the disk write.
        editor.commit();
    }

    public void sendLog() {
        // The internal log is written first so the copy below picks up the current state.
        writeLog();

        String filePath = "/status_log";
        File internalFile = new File(this.getFilesDir() + filePath);


        File cacheDir;
        // The copy goes to a folder named after the package on mounted external storage, otherwise
        // to the cache dir, and the mail attachment points at that copy. If the copy throws, only
        // a stack trace is printed and the chooser still opens.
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

        // Needed when the call does not come from an activity task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, "Send mail"));

    }

    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            // Copies the whole source from offset 0. The FileOutputStream truncates dst first, so
            // dst ends up an exact copy.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
    public void copyLog(){

        String filePath = "/status_log";
        File internalFile = new File(this.getFilesDir() + filePath);
        File externalFile = new File("/mnt/sdcard/Android/status_log");

        try {
            // Copies in the opposite direction to sendLog: from the fixed external path into the
            // app's internal log file.
            copyFile(externalFile, internalFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendInvitation() {

        // Password-protected rooms are shared through a chooser whose text carries the player
        // name, room name and password. Open rooms are announced with ServerUtilities.invite using
        // mRegId.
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
        runOnUiThread(new Runnable() {
            public void run() {
                // show() has to run on the UI thread, so callers on other threads can still use
                // this method.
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
            try {
                ITexture mTexture = new BitmapTexture(mEngine.getTextureManager(), new IInputStreamOpener() {
                    @Override
                    public InputStream open() throws IOException {
                        // The URL comes from the first execute() argument. The stream opens only
                        // when mTexture.load() calls open().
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
                mScene.attachChild(avatar);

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



    public static class AddWIFIMessage extends ServerMessage implements IClientMessage {

        private int mID;
        private String mMessage;

        /**
         * Leaves mID at 0 and mMessage null until set() or onReadTransmissionData fills them.
         */
        public AddWIFIMessage() {

        }

        public AddWIFIMessage(final int pID, final String pMessage) {
            this.mID = pID;
            this.mMessage = pMessage;
        }
        public void set(final int pID, final String pMessage) {
            this.mID = pID;
            this.mID = pID;
            this.mMessage = pMessage;
        }

        @Override
        public short getFlag() {
            // Flag 1 identifies this message type on both sides of the connection.
            return 1;
        }

        @Override
        protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
            // Reads must mirror onWriteTransmissionData field for field: an int, then a
            // modified-UTF string. Changing the order on one side only breaks decoding.
            this.mID = pDataInputStream.readInt();
            this.mMessage = pDataInputStream.readUTF();
        }

        @Override
        protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
            pDataOutputStream.writeInt(this.mID);
            // writeUTF stores a two-byte length, so a message over 65535 encoded bytes throws
            // UTFDataFormatException, and a null mMessage throws.
            pDataOutputStream.writeUTF(this.mMessage);
        }
    }

    public class SocketServerDiscoveryServerListener implements SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener<IDiscoveryData.DefaultDiscoveryData> {

        @Override
        public void onStarted(SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {

        }

        @Override
        public void onTerminated(SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {

        }

        @Override
        public void onException(SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer, Throwable pThrowable) {
            Debug.e(pThrowable);
        }

        @Override
        public void onDiscovered(SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer, InetAddress pInetAddress, int pPort) {

        }

    }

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

            // Runs on this worker thread after the wait. The game status is set before the setup
            // messages with flags 2, 10, 12 and 11 go out.
            mPartie.mGameStatus = 8;
            sendMessage(2, arrayToString(mAnimation.getPlayerNames()));
            sendMessage(10, mCounter.getEndOfGamePoints()+"");
            sendMessage(12, mPartie.mGameTyp+"");
            int[] colorFactors = mCounter.getColorFactors();
            // Sends all eight factors as one comma-separated string, for example {1,2,3,4,5,6,7,8}
            // gives "1,2,3,4,5,6,7,8". The array must hold at least eight entries; any beyond
            // index 7 are not sent.
            sendMessage(11, colorFactors[0]+","+colorFactors[1]+","+colorFactors[2]+","+colorFactors[3]+","+colorFactors[4]+","+colorFactors[5]+","+colorFactors[6]+","+colorFactors[7]);
            String text = getString(R.string.touch_screen_start);
            mAnimation.showStatus(text);
        }
    }

    private class ExampleServerConnectorListener implements SocketConnectionServerConnector.ISocketConnectionServerConnectorListener {
        @Override
        public void onStarted(final ServerConnector<SocketConnection> pConnector) {
            // The server connector starting sets 21, which does not end the ProgressThread wait by
            // itself.
            mConnectStatus = 21;
            setStatusMessage(mConnectStatus);
        }

        @Override
        public void onTerminated(final ServerConnector<SocketConnection> pConnector) {
            // Cleared before finish() so a terminated connection leaves the partie marked not to
            // be saved.
            mPartie.mSaveGame = false;
            finish();
        }
    }

    private class ClientConnectorListener implements SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {
        @Override
        public void onStarted(final ClientConnector<SocketConnection> pConnector) {
            // Status 20 is one of the exit conditions in ProgressThread's wait.
            mConnectStatus = 20;
            setStatusMessage(mConnectStatus);
        }

        @Override
        public void onTerminated(final ClientConnector<SocketConnection> pConnector) {
            mPartie.mSaveGame = false;
            SchieberActivity.this.finish();
        }
    }

}
