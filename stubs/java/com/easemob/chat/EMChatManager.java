// Stand-in for the chat cloud SDK's chat manager, written for this project. There is no chat cloud
// here: accounts live in this process's memory, login succeeds for any non-empty user name and
// password and, like the SDK, reports back on a background thread.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** Error code passed to onError when the user name or password is empty. */
	static final int INVALID_USER_OR_PASSWORD = -1005;

	private final EMChatOptions options = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	/** Accounts created through createAccountOnServer: user name to password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void createAccountOnServer(String user, String pwd) throws Exception {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			throw new Exception("invalid user or password");
		}
		if (accounts.containsKey(user)) {
			throw new Exception("conflict: user " + user + " already exists");
		}
		accounts.put(user, pwd);
	}

	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
					callback.onError(INVALID_USER_OR_PASSWORD, "invalid user or password");
					return;
				}
				currentUser = user;
				List<ConnectionListener> listeners;
				synchronized (EMChatManager.this) {
					listeners = new ArrayList<ConnectionListener>(connectionListeners);
				}
				for (ConnectionListener l : listeners) {
					l.onConnected();
				}
				callback.onSuccess();
			}
		}, "chat-login").start();
	}

	String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Keeps the nick only in this map; the SDK sends it to the chat server.
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null || nick == null || nick.length() == 0) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	public void activityResumed() {
	}

	public void logout() {
		currentUser = null;
	}
}
