/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client;

import android.os.Handler;
import android.os.Looper;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One client of the in-memory server. Its events are dispatched on the main thread. */
public class SmartFox {
	private final HashMap<String, ArrayList<IEventListener>> mListeners = new HashMap<String, ArrayList<IEventListener>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	User mMySelf;
	Room mLastJoinedRoom;
	final ArrayList<String> mSubscribedGroups = new ArrayList<String>();

	public SmartFox(final boolean pDebug) {
	}

	/** The in-memory server answers at port 9933 of this machine only. */
	public void connect(final String pHost, final int pPort) {
		boolean success;
		try {
			success = pPort == InMemoryServer.PORT && java.net.InetAddress.getByName(pHost).isLoopbackAddress();
		} catch (final java.net.UnknownHostException e) {
			success = false;
		}
		mConnected = success;
		fire("connection", "success", success);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		if (mConnected) {
			InMemoryServer.get().logout(this);
			mConnected = false;
			fire("connectionLost", "reason", "manual");
		}
	}

	public synchronized void addEventListener(final String pType, final IEventListener pListener) {
		if (!mListeners.containsKey(pType)) {
			mListeners.put(pType, new ArrayList<IEventListener>());
		}
		mListeners.get(pType).add(pListener);
	}

	public synchronized void removeAllEventListeners() {
		mListeners.clear();
	}

	public void send(final IRequest pRequest) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected");
		}
		pRequest.execute(InMemoryServer.get(), this);
	}

	public User getMySelf() {
		return mMySelf;
	}

	public Room getLastJoinedRoom() {
		return mLastJoinedRoom;
	}

	/** The rooms of the subscribed groups and the joined room. */
	public List<Room> getRoomList() {
		return InMemoryServer.get().getRoomList(this);
	}

	void fire(final String pType, final Object... pArguments) {
		final Map<String, Object> arguments = new HashMap<String, Object>();
		for (int i = 0; i < pArguments.length; i += 2) {
			arguments.put((String) pArguments[i], pArguments[i + 1]);
		}
		final BaseEvent event = new BaseEvent(pType, arguments);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final ArrayList<IEventListener> listeners;
				synchronized (SmartFox.this) {
					listeners = mListeners.containsKey(pType) ? new ArrayList<IEventListener>(mListeners.get(pType)) : new ArrayList<IEventListener>();
				}
				for (final IEventListener listener : listeners) {
					try {
						listener.dispatch(event);
					} catch (final SFSException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}
}
