package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener{
	// ===========================================================
	// Fields
	// ===========================================================
	private SmartFox mSfsClient;
	private boolean mSFSAdmin;
	
	private ArrayList<Player> mPlayers;
	private Room mRoom;
	private String mOnlineName;
	private String mRoomName = "";

	private Context		mCtx; 
	private Counter mCounter;
	private Partie mPartie;
	private Animation mAnimation;
	
	private Sound mDoorSound;
	private Sound mBellSound;
	
	private String mLoginError = "";

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
	
		// SmartFox events reach this listener off the UI thread, so everything below that touches
		// dialogs, toasts or the animation is moved onto the UI thread.
		Log.v("dispatch", event.getType());
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		if (event.getType().equalsIgnoreCase("connection")) 
        		{	// Connection Success
                    // The "success" argument is a boxed Boolean; a missing argument throws a
                    // NullPointerException here.
                    if (event.getArguments().get("success").equals(true))
                    {
                    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
                		mOnlineName = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
                    	// Logs in with the locally configured player name and an empty password to
                    	// the zone "SwissJass".
                    	mSfsClient.send(new LoginRequest(mOnlineName, "", "SwissJass"));
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                    }
                    else
                    {
                        // Replaces the connecting dialog with the connection error dialog, the id
                        // that dialog removes itself with.
                        removeDialog(10);
                        showDialog(11);
                    }
        		}
        		else if (event.getType().equalsIgnoreCase("connectionLost"))
        		{	// Connection lost
        			// If the event carries no "errorMessage", toString() throws, and the catch
        			// toasts and closes the activity instead of showing the dialog.
        			try
        			{
            			mLoginError = event.getArguments().get("errorMessage").toString();
            			showDialog(14);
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
                     // Code 6 resends the login with an empty name, so every code 6 leads to a
                     // retry with a server chosen name instead of an error dialog.
                     if(errorCode ==6){	// Try again, get a new playername from server
                    	mSfsClient.send(new LoginRequest("", "", "SwissJass"));
                        mAnimation.showStatus(getString(R.string.login_dialog_login));
                     }
                     else{
                    	mLoginError = event.getArguments().get("errorMessage").toString();
                    	showDialog(13);
                     }
        		}
        		else if (event.getType().equalsIgnoreCase("roomJoin"))
        		{	
    				// Get actual Room object from Server
    				Room room = (Room) event.getArguments().get("room");
    				mRoom = room;
    				
        			// Only the lobby join subscribes a room group. Game type 5 lists rooms of the
        			// "Coiffeur" group, every other type lists the "SwissJass" group.
        			if (room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom) )){		            			
            			// Subscribe the room group of the game type (Coiffeur or other)
        				if (mPartie.mGameTyp == 5){
        					mSfsClient.send(new SubscribeRoomGroupRequest( "Coiffeur" ));
        				}
        				else{
        					mSfsClient.send(new SubscribeRoomGroupRequest( "SwissJass" ));
        				}
        			}
        			else{
        				// The admin sends the game parameters, the other users read them from the room
        				if (!mSFSAdmin){	// Room is already created by another user. Read parameters from room variables
        					// The room must carry "end_points" and "color_factors"; a missing
        					// variable throws a NullPointerException.
        					int endPoints = room.getVariable("end_points").getIntValue();
        					mCounter.setEndOfGamePoints(endPoints);
        					String colorFactors = room.getVariable("color_factors").getStringValue();
        					// Needs at least 8 comma separated integers without spaces, e.g.
        					// "1,1,2,2,3,3,4,4" gives cf[0]=1 … cf[7]=4. Fewer entries throw
        					// ArrayIndexOutOfBoundsException, and extra ones are ignored.
        					String[]  s= colorFactors.split(",");
        					int[] cf = new int[8];
        					for (int i=0;  i<cf.length; i++){
        						cf[i] = Integer.valueOf(s[i]);
        					}
        					mCounter.setColorFactors(cf);
        					
        	                for (User user : room.getUserList())
        	                { 
        	                    // This is a reference comparison, so only the very object
        	                    // getMySelf() returns is skipped.
        	                    if (user != mSfsClient.getMySelf()) 
        	                    { 
        	                		// Every other user in the room must carry "player_number", or
        	                		// this throws.
        	                		int playerNumber = user.getVariable("player_number").getIntValue();
        	                		mAnimation.setPlayerName(user.getName(), playerNumber);
        	                    }
        	                }
        	                mAnimation.showPlayerNames();
    	        			mAnimation.showTeamNames();
        				}
        				else 
        				{	// User is admin, send parameter to room extension
        					SFSObject obj = new SFSObject();
        					obj.putInt("game_type",mPartie.mGameTyp); 
        					obj.putInt("weis_settings", mPartie.mWeisSetting);
        					obj.putInt("end_points", mCounter.getEndOfGamePoints());  
        					// Non-admin clients split this value on commas into 8 integers, so the
        					// string format has to match that parser.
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
        				showDialog(21);
        			else{
        				mAnimation.showStatus("ROOM_JOIN_ERROR: Code: " + mLoginError);
        			}
        		}
        		else if (event.getType().equalsIgnoreCase("roomCreationError") )
        		{	// Error on creating room
        			mLoginError = event.getArguments().get("errorMessage").toString(); 
        			showDialog(19);
        		}
        		else if (event.getType().equals("roomGroupSubscribe")){
        			// Show Dialog for Room
        			showDialog(15);
        		}
        		else if (event.getType().equals("connectionRetry")){
        			// Try to reconnect. Show message and pause game.
        			mPartie.mGameStatusSaved = mPartie.mGameStatus;
        			// -1 pauses the game. A second retry before a resume overwrites the saved
        			// status with -1.
        			mPartie.mGameStatus = -1;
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
    				// Own public messages are skipped, so only other clients' messages reach
    				// decodeMessage.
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
    					int usernr = resObj.getInt("number");
    					String userName = resObj.getUtfString("name");

    					if (mPartie.mLocalPlayer == -1){	// Local player takes the first number received
    						mPartie.mLocalPlayer = usernr;
    						mAnimation.setClientPlayer(usernr);
    					}
    					// Only the admin can start, and only once at least 2 users are in the
    					// room. Everyone else waits with status -1.
    					if (mSFSAdmin && mRoom.getUserCount() >= 2){
	    					mAnimation.showStatus(getString(R.string.touch_screen_start ));	
	    					mPartie.mGameStatus = 8;	// ready to start on touch
    					}
    					else{
	    					mAnimation.showStatus(getString(R.string.waiting_for_players ));	
	    					mPartie.mGameStatus = -1;	// waiting for players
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
    					// The seat that was left falls back to a computer name numbered from 1,
    					// e.g. playerNumber 0 becomes "Comp1".
    					mAnimation.setPlayerName("Comp" + (playerNumber+1), playerNumber);
        				mAnimation.showPlayerNames();
        				mAnimation.showTeamNames();
        			}
        			else if (cmd.equalsIgnoreCase("server_message" )){
    					// Rebuilds the "type,message" text that public messages use, e.g. type 3
    					// and "abc" become "3,abc", so decodeMessage handles both sources the same
    					// way.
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
		
        // One map per listed room. Its index matches the index in listItems, so the clicked
        // position maps back to the room.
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
                // "players" holds the user count, not the names.
                map.put("players", + room.getUserCount() +"");
                gameType = room.getVariable("game_type").getIntValue(); 
                // Every listed room must also carry "weis_settings", and both values index the
                // item arrays, so they must lie within those arrays' bounds.
                weisSettings = room.getVariable("weis_settings").getIntValue(); 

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
               	// "J" marks a password protected room. The label and the click handler both test
               	// for it.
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
        	listItems[i] = isProtected + getString(R.string.room) + ": " + list.get(i).get("name") + " / " + list.get(i).get("players") + " " + getString(R.string.player) + "\n" + 
        	               list.get(i).get("gameType") + list.get(i).get("weisSettings") + list.get(i).get("endPoints");
        }
        
        builder.setTitle(getString(R.string.room_dialog_titel));
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Removing rather than dismissing makes the next showDialog(15) rebuild the list
                // from the current room list.
                removeDialog(15);
                if (list.get(item).get("protected").equalsIgnoreCase("J")){
            		// Kept for the password dialog, which joins this name with the entered
            		// password.
            		mRoomName = list.get(item).get("name");
                	showDialog(21);
                }
                else{
                	mSfsClient.send(new JoinRoomRequest(list.get(item).get("name")));
                }
            }
        });

        builder.setPositiveButton(R.string.create_room_button, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface pDialog, int pWhich) {
                removeDialog(15);
                showDialog(16);
            }
        });

		builder.setCancelable(true);
		// Leaving the room list without choosing closes the activity.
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
		ProgressDialog connectingDialog = new ProgressDialog(this);
		connectingDialog.setMessage(getString(R.string.connecting_dialog_connecting));
		connectingDialog.setCancelable(true);
		// Cancelling the wait for the connection closes the activity.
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
        builder.setMessage(R.string.connection_error_dialog_connection_error)
               .setCancelable(false)
               .setPositiveButton(R.string.tryAgainButton, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Try again only removes this dialog; it sends no request itself.
                       removeDialog(11);
                   }
               });

        builder.setNeutralButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	removeDialog(11);
                finish();
            }
        });
        return builder.create();
	}
	
	private Dialog getSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Consts.SFS_VALID_TEXT)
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
        builder.setMessage(R.string.need_newest_version)
               .setCancelable(false)
               .setPositiveButton(R.string.updateButton, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    // Opens the store page of this app's own package, then closes the
                	    // activity.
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
                		// Reads the field from the shown dialog at click time, so the text the
                		// user typed is sent.
                		EditText textUserName = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
                        String userName = textUserName.getText().toString();

                        // Removing the dialog lets the next showDialog(12) prefill the name from
                        // the preferences again.
                        removeDialog(12);
                        
                        mSfsClient.send(new LoginRequest(userName, "", "SwissJass"));
                   }
               });
        return builder.create();
	}
	
	private Dialog getPasswordDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.password_dialog_layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

                        // Removed so the next showDialog(21) builds a fresh dialog with the
                        // current error text and an empty field.
                        removeDialog(21);
                        
                        mSfsClient.send(new JoinRoomRequest(mRoomName, password));
                        // Cleared after sending, so a later password dialog does not show an old
                        // error.
                        mLoginError = "";
                   }
               });
        return builder.create();
	}


}
