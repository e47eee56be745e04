/*
 * Turns every row of the invitation table into an InviteMessage. The helper is fetched once in the
 * constructor, so a dao stays on the database of the chat user who was current then.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the received contact invitations from the local chat database.
 */
public class InviteMessgeDao {
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Returns the invitations, newest first.
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// There is no filter. Ordering by the growing id puts the last inserted row first, and an
		// empty table gives an empty list.
		Cursor cursor = db.query(DbOpenHelper.INVITE_TABLE_NAME, null, null, null, null, null,
				DbOpenHelper.INVITE_COLUMN_ID + " desc");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(cursor.getString(cursor.getColumnIndex(DbOpenHelper.INVITE_COLUMN_FROM)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(DbOpenHelper.INVITE_COLUMN_REASON)));
				msgs.add(msg);
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}
}
