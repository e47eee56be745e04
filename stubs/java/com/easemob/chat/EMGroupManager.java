// Stand-in for the chat cloud SDK's group manager, written for this project. Nothing here creates
// chat groups, so a logged-in user is in no group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Returns the ids of the logged-in user's groups. */
	public List<String> getGroupsFromServer() throws Exception {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new Exception("not logged in to the chat server");
		}
		return new ArrayList<String>();
	}
}
