/*
 * Collects a snapshot of the server's open tables and reports the outcome to a Handler. The
 * constructor first checks online availability, and only when that succeeds does it register on
 * the shared SmartFox client and connect or log in. dispatch then drives a fixed chain in which
 * each request is sent from the event of the one before. The chain logs in, joins the lobby,
 * subscribes to three room groups, collects rooms when the Coiffeur group arrives, unsubscribes
 * Coiffeur, Differenzler and SwissJass in turn, and logs out. The room counters read the collected
 * list, so they only mean something after SFS_INIT_OK has been sent.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;

public class SFSProperties implements IEventListener {
	
	// Statics
	public static final int SFS_INIT_OK = 0;
	public static final int SFS_INIT_ERROR = 1;
	
	// Members
	private SmartFox mSfsClient;
	private Context mContext;
	private Handler mHandler;
	private int mCardType;
	public String mValidText = "";
	public int mOnlineAvailability = SFS_INIT_ERROR;
	/**
	 * This list is filled only in the Coiffeur subscription branch and is never cleared, so each
	 * instance starts empty.
	 */
	private ArrayList<OnlineRoom> mOnlineRooms = new ArrayList<OnlineRoom>();
	
	// Funktion SFSProperties
	SFSProperties(Context pContext, Handler pHandler, int pCardType) {
		mContext = pContext;
		mHandler = pHandler;
		mCardType = pCardType;
		
		mOnlineAvailability = SFSController.checkOnlineAvailability(mContext);
		if (mOnlineAvailability == SFSController.ONLINE_AVAILABILITY_OK) {
			initSmartFox();
		} else {
			// Availability codes 1 to 3 are passed on as the message's what value, and no
			// connection is attempted.
			Message msg = mHandler.obtainMessage(mOnlineAvailability);
       	 	mHandler.sendMessage(msg);
		}
		
	}
	
	// Funktion getOnlineAvailability
	public int getOnlineAvailability() {
		return mOnlineAvailability;
	}
	
	// Funktion getRoomCount
	public int getRoomCount(int pGameType) {
		int roomCounter = 0;
		
   		for (int i=0; i<mOnlineRooms.size(); i++){
   			OnlineRoom room = mOnlineRooms.get(i);
   			int gameType = room.getGameTypeNo();
   			// Type 99 rooms count toward every game type. For example, rooms of types 1, 99 and 2
   			// give getRoomCount(1) == 2.
   			if (gameType == pGameType || gameType == 99) {
   				roomCounter++;
   			}
   		}
   		
   		return roomCounter;
	}

	// Funktion getOpenRoomCount
	public int getOpenRoomCount(int pGameType) {
		int roomCounter = 0;
		
   		for (int i=0; i<mOnlineRooms.size(); i++){
   			OnlineRoom room = mOnlineRooms.get(i);
   			int gameType = room.getGameTypeNo();
   			// Unlike getRoomCount, this does not match type 99 and it leaves out hidden rooms.
   			if (gameType == pGameType) {
   				if (!room.getIsHidden()) {
   					roomCounter++;
   				}
   			}
   		}
   		
   		return roomCounter;
	}

	// Funktion initSmartFox
	private void initSmartFox() {
		mSfsClient = SFSController.getSFSClient();

		// The listeners sit on the shared client and stay registered until removeAllEventListeners
		// in the LOGOUT branch. Those of an earlier sequence that ended in an error are dropped
		// first, as in SFSController.listen.
		mSfsClient.removeAllEventListeners();
		mSfsClient.addEventListener(SFSEvent.CONNECTION, this);		
		mSfsClient.addEventListener(SFSEvent.LOGIN, this);
		mSfsClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_JOIN, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_JOIN_ERROR, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_GROUP_SUBSCRIBE, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_GROUP_UNSUBSCRIBE, this);
		mSfsClient.addEventListener(SFSEvent.LOGOUT, this);
		
		// Ich bin bereits verbunden, daher gleich einloggen
		if (mSfsClient.isConnected()) {
	    	mSfsClient.send(new LoginRequest("", "", "SwissJass"));
		} else {
			// Connecting runs on a background thread, and the login is then sent from the
			// CONNECTION branch of dispatch.
			SFSController.connectToServer();
		}
	}
	
	// Funktion dispatch
	public void dispatch(BaseEvent pEvent) throws SFSException {
		if (pEvent.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
			if(pEvent.getArguments().get("success").equals(true)) {
				mSfsClient.send(new LoginRequest("", "", "SwissJass"));
			} else {
				Message msg = mHandler.obtainMessage(SFS_INIT_ERROR);
           	 	mHandler.sendMessage(msg);
			}
		} else if (pEvent.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
			mSfsClient.send(new JoinRoomRequest(mContext.getString(R.string.lobbyRoom)));
		} else if (pEvent.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
			Room room = (Room) pEvent.getArguments().get("room");
			
			if (room.getName().equalsIgnoreCase(mContext.getString(R.string.lobbyRoom))) {
				mSfsClient.send(new SubscribeRoomGroupRequest("SwissJass"));
				mSfsClient.send(new SubscribeRoomGroupRequest("Differenzler"));
				mSfsClient.send(new SubscribeRoomGroupRequest("Coiffeur"));
			}
		} else if (pEvent.getType().equals(SFSEvent.ROOM_GROUP_SUBSCRIBE)) {
			
			// Alle verfuegbaren Tische in die Liste mOnlineRooms eintragen
			List<Room> roomList = mSfsClient.getRoomList();
			// The room list is the client's full list at this moment and is not filtered by
			// groupName.
			String groupName = (String) pEvent.getArguments().get("groupId");
			
			if (groupName.equalsIgnoreCase("Coiffeur")) {
				for (Room room : roomList){
					// A room is kept only if it has a free seat, is not the lobby, carries a
					// game_type below 100 and already has at least one user; hidden and
					// password-protected rooms are kept together with their flags.
					if (room.getUserCount() < room.getMaxUsers()) {
						if (room.getName().equalsIgnoreCase(mContext.getString(R.string.lobbyRoom)) == false) {
							if (room.getVariable("game_type") != null && room.getVariable("game_type").getIntValue() < 100) {
		   	 					if (room.getUserCount() > 0) {		   	 						
				   	 				if (room.isPasswordProtected()) {
		   	    					}
 
			   	 					// Raum in die Liste aufnehmen
			   	 					OnlineRoom onlineRoom = new OnlineRoom(mContext,mCardType, room.getName(),room.getVariable("game_type").getIntValue(), room.getPlayerList(),room.getVariable("weis_settings").getIntValue(),room.getVariable("end_points").getIntValue(), room.isPasswordProtected(), room.isHidden());			   	 					 
									mOnlineRooms.add(onlineRoom);
								}
							}
						}
					}
				} // end for

				// This starts the unsubscribe chain, and each ROOM_GROUP_UNSUBSCRIBE event sends
				// the next request.
				mSfsClient.send(new UnsubscribeRoomGroupRequest("Coiffeur"));
			}
		} else if (pEvent.getType().equals(SFSEvent.ROOM_GROUP_UNSUBSCRIBE)) {
			String groupName = (String) pEvent.getArguments().get("groupId");

			if (groupName.equalsIgnoreCase("Coiffeur")) {
				mSfsClient.send(new UnsubscribeRoomGroupRequest("Differenzler"));
			} else if (groupName.equalsIgnoreCase("Differenzler")) {
				mSfsClient.send(new UnsubscribeRoomGroupRequest("SwissJass"));
			} else {
				// This branch is reached after SwissJass, the last group, is unsubscribed.
				// SFS_INIT_OK is sent here and again when the LOGOUT event arrives, so the handler
				// can receive it twice.
				mSfsClient.send(new LogoutRequest());
				Message msg = mHandler.obtainMessage(SFS_INIT_OK);
	            mHandler.sendMessage(msg);
			}
		} else if (pEvent.getType().equals(SFSEvent.LOGOUT)) {
			// This drops every listener on the shared client, including any added elsewhere, so a
			// later sequence starts from none.
			mSfsClient.removeAllEventListeners();
			Message msg = mHandler.obtainMessage(SFS_INIT_OK);
       	 	mHandler.sendMessage(msg);
		} else { 
			// LOGIN_ERROR, ROOM_JOIN_ERROR and any other unmatched event end the sequence with
			// SFS_INIT_ERROR, and the listeners stay attached.
			Message msg = mHandler.obtainMessage(SFS_INIT_ERROR);
       	 	mHandler.sendMessage(msg);
		}
	}	

} // end of class
