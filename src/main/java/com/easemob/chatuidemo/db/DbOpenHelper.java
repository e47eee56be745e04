/*
 * One helper per process opens a SQLite file named after the chat user id read when the helper is
 * built, and creates both tables on first open. getInstance and closeDB use the same class lock,
 * and closeDB drops the cached helper, so the next getInstance reads the current chat user again.
 * UserDao and InviteMessgeDao use the package-private table and column names.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belleren.baoyanghuitechnician.MApplication;

/**
 * The local chat database of the logged-in chat user (one file per chat user): the contact list
 * and the received contact invitations.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * onCreate runs only when the file is new; an existing file at this version is opened as it
	 * is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	static final String USER_TABLE_NAME = "users";
	static final String USER_COLUMN_NAME_ID = "username";
	static final String USER_COLUMN_NICK = "nick";
	static final String USER_COLUMN_HEADER = "header";
	static final String USER_COLUMN_AVATAR = "avatar";

	static final String INVITE_TABLE_NAME = "new_friends_msgs";
	static final String INVITE_COLUMN_ID = "id";
	static final String INVITE_COLUMN_FROM = "username";
	static final String INVITE_COLUMN_REASON = "reason";

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + USER_TABLE_NAME + " ("
			+ USER_COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + USER_COLUMN_NICK + " TEXT, "
			+ USER_COLUMN_HEADER + " TEXT, " + USER_COLUMN_AVATAR + " TEXT);";

	/**
	 * AUTOINCREMENT ids only grow, and InviteMessgeDao's newest-first order relies on this.
	 */
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + INVITE_TABLE_NAME + " ("
			+ INVITE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + INVITE_COLUMN_FROM + " TEXT, "
			+ INVITE_COLUMN_REASON + " TEXT);";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the singleton never
			// holds an activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		// For example, chat user id "abc" gives the file "abc_demo.db".
		return MApplication.getInstance().getChatUserID() + "_demo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the database; the next getInstance opens the database of the chat user logged in then.
	 */
	public void closeDB() {
		synchronized (DbOpenHelper.class) {
			close();
			// When a helper is closed after a newer one was made, the newer cached instance stays
			// in place.
			if (instance == this) {
				instance = null;
			}
		}
	}
}
