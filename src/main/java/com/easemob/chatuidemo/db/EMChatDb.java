/*
 * Reads the chat library's per-user SQLite file directly, covering group member rows in the
 * emgroup table and message rows in the chat table, and turns message rows back into EMMessage
 * objects. Each public method opens its own connection to the file named by getGroupDatabaseName,
 * queries or updates it, and closes it before returning, so no connection is shared between calls.
 * The paging loaders and the last-message lookup all pass their rows through loadMsgFromCursor,
 * which rebuilds direction, status, flags and chat type from integer and nullable columns.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageEncoder;
import com.easemob.chatuidemo.domain.Group;
import com.belleren.baoyanghuitechnician.MApplication;

import java.util.ArrayList;
import java.util.List;

public class EMChatDb
{
	/**
	 * Used only to resolve the database file path inside the app's database directory.
	 */
	Context context;
	// Group table name and column names
	public final static String TABLE_NAME = "emgroup";
	/**
	 * The group ID is stored in the column called name, so lookups by group ID filter on that
	 * column.
	 */
	public final static String COLUMN_NAME_GROUPID = "name";
	public final static String COLUMN_NAME_MEMBERS = "members";

	public EMChatDb(Context context)
	{
		this.context = context;
	}

	/**
	 * Each chat user gets a separate file, built from the current user ID plus the _emmsg.db
	 * suffix.
	 */
	private static String getGroupDatabaseName()
	{
		return MApplication.getInstance().getChatUserID() + "_emmsg.db";
	}

	public Group getGroupMembers(String id)
	{
		Log.e("11111111111111111111111111111111111", context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath());
		// openOrCreateDatabase creates an empty file if none exists yet.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath(), null);
		Group g = null;
		if (db.isOpen())
		{
			Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where name=?", new String[] { id });
			// Only the first matching row is read; if there is no row for this ID the method
			// returns null.
			if (c.moveToFirst())
			{
				String name = c.getString(c.getColumnIndex(COLUMN_NAME_GROUPID));
				String members = c.getString(c.getColumnIndex(COLUMN_NAME_MEMBERS));
				g = new Group();
				g.setAllusers(members);
				g.setGroupId(name);
			}
			c.close();
		}
		db.close();
		return g;
	}

	/**
	 * Collects the IDs of the group members whose ID starts with the given type prefix.
	 * 
	 * @param g
	 *            group holding the comma-separated member list
	 * @param type
	 *            member type prefix
	 * @return the matching IDs without their prefix, comma-separated
	 */
	public String getMemberIdsFromGroup(Group g, String type)
	{
		String result = "";
		String[] members = g.getAllusers().split(",");
		for (int i = 0; i < members.length; i++)
		{

			// "c" customer, "t" technician, "m" merchant
			if (!TextUtils.isEmpty(members[i]))
			{
				if (members[i].startsWith(type))
				{
					// Only the first character is dropped, so the prefix is taken to be one
					// letter: members "c12,t7,c30" with type "c" give "12,30,".
					result += members[i].substring(1, members[i].length()) + ",";
				}
			}
		}
		if (!TextUtils.isEmpty(result))
		{
			// Removes the trailing comma; when nothing matched, the result stays an empty string.
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public List<EMMessage> loadMoreMsgFromDB(String username, String startMsgId, int pagesize)
	{
		ArrayList<EMMessage> msgs = new ArrayList<EMMessage>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath(), null);
		try
		{
			Cursor cursor;
			// With a start message, its msgtime is looked up first and only strictly older rows of
			// the same one-to-one chat are paged in.
			if (startMsgId != null)
			{
				cursor = db.rawQuery("select msgtime from chat where msgid = ?", new String[] { startMsgId });
				if (cursor != null && cursor.moveToFirst())
				{
					Long msgTime = cursor.getLong(cursor.getColumnIndex("msgtime"));
					cursor.close();
					// Rows with a non-null groupname are excluded, so group messages never appear
					// in one-to-one history.
					cursor = db.rawQuery("select * from chat where participant = ? and msgtime < ? and groupname is null order by msgtime desc limit ?", new String[] { username, msgTime + "",
							pagesize + "" });
				}
			}
			else
			{
				cursor = db.rawQuery("select * from chat where participant = ? and groupname is null order by msgtime desc limit ?", new String[] { username, pagesize + "" });
			}
			// The query returns the newest rows first; walking from the last row backwards yields
			// oldest-first order. With times 10, 20, 30, 40, a start at 40 and pagesize 3, rows
			// come back as 30, 20, 10 and the list holds 10, 20, 30. An unknown startMsgId leaves
			// the empty lookup cursor here, so an empty list is returned.
			if (!cursor.moveToLast())
			{
				cursor.close();
				return msgs;
			}
			do
			{
				EMMessage msg = loadMsgFromCursor(cursor);
				msgs.add(msg);
			}
			while (cursor.moveToPrevious());

			cursor.close();
		}
		catch (Exception e)
		{
			// Any failure is only printed, and whatever messages were collected before it are
			// still returned.
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}

		return msgs;
	}

	public int updateMessageMsgTime(EMMessage msg, String content)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath(), null);
		int count = -1;
		try
		{			
			// Rebuilds the stored message body as exact text, so a row matches only if its msgbody
			// is this string character for character.
			String msgBody = "{\"from\":\"" + msg.getFrom() + "\",\"to\":\"" + msg.getTo() + "\",\"bodies\":[{\"type\":\"txt\",\"msg\":\"" + content + "\"}]}";
			ContentValues cv = new ContentValues();
			cv.put("msgtime", msg.getMsgTime());
			// Returns the number of updated rows, or -1 if an exception was thrown before or
			// during the update.
			count = db.update("chat", cv, "msgbody=? and status=?", new String []{msgBody,"3"});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return count;
	}

	public List<EMMessage> loadGroupMsgFromDB(String groupname, String startMsgId, int pagesize)
	{
		ArrayList<EMMessage> msgs = new ArrayList<EMMessage>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath(), null);
		try
		{
			Cursor cursor;
			if (startMsgId != null)
			{
				cursor = db.rawQuery("select msgtime from chat where msgid = ?", new String[] { startMsgId });
				if (cursor != null && cursor.moveToFirst())
				{
					long msgTime = cursor.getLong(cursor.getColumnIndex("msgtime"));
					// Same paging as the one-to-one loader, but filtered by group name without the
					// groupname-is-null condition.
					cursor = db.rawQuery("select * from chat where groupname = ? and msgtime < ? order by msgtime desc limit ?", new String[] { groupname, msgTime + "", pagesize + "" });
				}
			}
			else
			{
				cursor = db.rawQuery("select * from chat where groupname = ? order by msgtime desc limit ?", new String[] { groupname, pagesize + "" });
			}
			if (!cursor.moveToLast())
			{
				cursor.close();
				return msgs;
			}
			do
			{
				EMMessage msg = loadMsgFromCursor(cursor);
				msgs.add(msg);
			}
			while (cursor.moveToPrevious());
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return msgs;
	}

	public EMMessage getLastMessagesFromDB(String id, boolean isGroup)
	{
		EMMessage msg = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getGroupDatabaseName()).getAbsolutePath(), null);
		try
		{
			Cursor cursor;
			// The inner query picks the latest msgtime for the chat and the outer query fetches
			// the row or rows with that time.
			if (isGroup)
				cursor = db.rawQuery("select * from chat where msgtime = (select Max(msgtime) from chat where groupname = ?)", new String[] { id });
			else
				cursor = db.rawQuery("select * from chat where msgtime = (select Max(msgtime) from chat where participant = ?  and groupname is null )", new String[] { id });
			if (!cursor.moveToFirst())
			{
				cursor.close();
				return msg;
			}
			// When several rows share the latest time, each is decoded and the last one read is
			// returned.
			do
			{
				msg = loadMsgFromCursor(cursor);
			}
			while (cursor.moveToNext());
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return msg;
	}

	private EMMessage loadMsgFromCursor(Cursor cursor)
	{
		String msgbody = cursor.getString(cursor.getColumnIndex("msgbody"));

		// The body column holds JSON that rebuilds the message content; ID, time and state come
		// from separate columns.
		EMMessage msg = MessageEncoder.getMsgFromJson(msgbody);
		msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
		msg.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgtime")));
		int msgDirection = cursor.getInt(cursor.getColumnIndex("msgdir"));
		// Directions are stored as enum ordinals; any value other than SEND is read as RECEIVE.
		if (msgDirection == EMMessage.Direct.SEND.ordinal())
		{
			msg.direct = EMMessage.Direct.SEND;
		}
		else
		{
			msg.direct = EMMessage.Direct.RECEIVE;
		}
		int msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
		// A status value matching none of the four ordinals leaves whatever status the JSON
		// decoding produced.
		if (msgStatus == EMMessage.Status.CREATE.ordinal())
		{
			msg.status = EMMessage.Status.CREATE;
		}
		else if (msgStatus == EMMessage.Status.INPROGRESS.ordinal())
		{
			msg.status = EMMessage.Status.INPROGRESS;
		}
		else if (msgStatus == EMMessage.Status.SUCCESS.ordinal())
		{
			msg.status = EMMessage.Status.SUCCESS;
		}
		else if (msgStatus == EMMessage.Status.FAIL.ordinal())
		{
			msg.status = EMMessage.Status.FAIL;
		}
		int isAcked = cursor.getInt(cursor.getColumnIndex("isacked"));
		// Zero means false and any other value means true; isdelivered below follows the same
		// rule.
		if (isAcked == 0)
		{
			msg.isAcked = false;
		}
		else
		{
			msg.isAcked = true;
		}
		int isDelivered = cursor.getInt(cursor.getColumnIndex("isdelivered"));
		if (isDelivered == 0)
		{
			msg.isDelivered = false;
		}
		else
		{
			msg.isDelivered = true;
		}
		String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
		// A null groupname marks a one-to-one chat; otherwise the message is a group chat whose
		// recipient is set to the group name.
		if (groupname == null)
		{
			msg.setChatType(EMMessage.ChatType.Chat);
		}
		else
		{
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setTo(groupname);
		}
		return msg;
	}
}
