// Stand-in for the chat cloud SDK's contact manager, written for this project. Rosters live in this
// process's memory, keyed by the logged-in chat user. There is no other chat client here to answer an
// invitation, so an invitation is taken as accepted at once: both users enter each other's roster.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, List<String>> rosters = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	private String loggedInUser() throws Exception {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new Exception("not logged in to the chat server");
		}
		return user;
	}

	private List<String> roster(String user) {
		List<String> roster = rosters.get(user);
		if (roster == null) {
			roster = new ArrayList<String>();
			rosters.put(user, roster);
		}
		return roster;
	}

	public synchronized List<String> getContactUserNames() throws Exception {
		return new ArrayList<String>(roster(loggedInUser()));
	}

	public synchronized void addContact(String toAddUsername, String reason) throws Exception {
		String user = loggedInUser();
		if (toAddUsername == null || toAddUsername.length() == 0) {
			throw new Exception("invalid user name");
		}
		if (!roster(user).contains(toAddUsername)) {
			roster(user).add(toAddUsername);
			roster(toAddUsername).add(user);
		}
	}
}
