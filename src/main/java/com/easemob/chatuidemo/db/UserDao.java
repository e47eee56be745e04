/*
 * Writes and reads the users table through the shared helper: a save swaps the whole list in one
 * transaction, and a read rebuilds User objects keyed by username. The unread count of User is not
 * a column, so loaded contacts have 0.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the chat contact list in the local chat database.
 */
public class UserDao {
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the stored contact list with users.
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If any step throws, endTransaction runs without the success mark, the delete is rolled
		// back, and the old list stays.
		db.beginTransaction();
		try {
			// An empty list leaves the table empty.
			db.delete(DbOpenHelper.USER_TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(DbOpenHelper.USER_COLUMN_NAME_ID, user.getUsername());
				values.put(DbOpenHelper.USER_COLUMN_NICK, user.getNick());
				values.put(DbOpenHelper.USER_COLUMN_HEADER, user.getHeader());
				values.put(DbOpenHelper.USER_COLUMN_AVATAR, user.getHeadIcon());
				// username is the primary key, so a duplicate in the list replaces the earlier row
				// instead of failing, and the last one wins.
				db.replace(DbOpenHelper.USER_TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the stored contacts keyed by username.
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = db.query(DbOpenHelper.USER_TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex(DbOpenHelper.USER_COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(DbOpenHelper.USER_COLUMN_NICK)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(DbOpenHelper.USER_COLUMN_HEADER)));
				user.setHeadIcon(cursor.getString(cursor.getColumnIndex(DbOpenHelper.USER_COLUMN_AVATAR)));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
