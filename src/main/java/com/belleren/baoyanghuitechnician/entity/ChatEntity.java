/*
 * Models one chat message and also acts as the data access object for per-conversation SQLite
 * tables. setTable must run first: it creates one MyChatDBHelper shared by all instances, and
 * every database method then reaches that helper through db(). Each read or write method takes the
 * table name explicitly. compareTo orders messages by their time text, and equals and hashCode
 * treat two messages with the same id as the same message.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belleren.baoyanghuitechnician.entity.db.MyChatDBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息. One row of a chat table "table_<技师ID>_<对方ID>" in im_need.db (the columns of
 * MyChatDBHelper). An instance given a table by setTable also reads and writes that table.
 */
public class ChatEntity implements Serializable, Comparable<ChatEntity> {

	private String id;
	private String content;
	private String showImage;
	private String theLargeImage;
	private String tvInfoTime;
	private String isComeMsg;
	private String sendState;
	private String msgType;
	private int senderId;
	private int receiverId;
	private int senderType;
	private String thumnail;
	private int status;
	private String updatedAt;
	private int userType;

	/**
	 * Shared by all instances and guarded by the ChatEntity class lock in setTable. It stays null
	 * until setTable runs, and until then db() throws a NullPointerException.
	 */
	private static MyChatDBHelper helper;
	/**
	 * Remembers which application context built the helper, so the helper is rebuilt only when
	 * that context changes.
	 */
	private static Context helperContext;

	public ChatEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	public String getTheLargeImage() {
		return theLargeImage;
	}

	public void setTheLargeImage(String theLargeImage) {
		this.theLargeImage = theLargeImage;
	}

	public String getTvInfoTime() {
		return tvInfoTime;
	}

	public void setTvInfoTime(String tvInfoTime) {
		this.tvInfoTime = tvInfoTime;
	}

	public String getIsComeMsg() {
		return isComeMsg;
	}

	public void setIsComeMsg(String isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public int getSenderType() {
		return senderType;
	}

	public String getThumnail() {
		return thumnail;
	}

	public void setThumnail(String thumnail) {
		this.thumnail = thumnail;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * 消息按时间先后排列 ("yyyy-MM-dd HH:mm:ss" compares as text).
	 */
	@Override
	public int compareTo(ChatEntity another) {
		// A null time becomes the empty string, so messages without a time sort before all dated
		// ones and never throw.
		String t1 = tvInfoTime == null ? "" : tvInfoTime;
		String t2 = another.tvInfoTime == null ? "" : another.tvInfoTime;
		return t1.compareTo(t2);
	}

	/** 同一条消息: the same id. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A message with a null id equals only itself. hashCode returns 0 for a null id to stay
		// consistent with this.
		if (!(o instanceof ChatEntity) || id == null) {
			return false;
		}
		return id.equals(((ChatEntity) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * 设置本对象读写的表 (one im_need.db for the application).
	 */
	public void setTable(Context context, String tableName) {
		synchronized (ChatEntity.class) {
			// tableName reaches MyChatDBHelper only when a new helper is built. Later calls with a
			// different table keep the existing helper, which is why the other methods take the
			// table name again.
			if (helper == null || helperContext != context.getApplicationContext()) {
				helperContext = context.getApplicationContext();
				helper = new MyChatDBHelper(helperContext, tableName);
			}
		}
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * 表是否存在; with create true a missing table is made and true returned.
	 */
	public boolean tabIsExist(String tableName, boolean create) {
		boolean exist = false;
		Cursor cursor = null;
		try {
			// The table name is passed as a bound argument here. It is concatenated into the SQL
			// text only in the CREATE, SELECT and DROP statements, so it must be a plain
			// identifier.
			cursor = db().rawQuery("select count(*) from sqlite_master where type='table' and name=?",
					new String[] { tableName });
			// If the cursor has no row, exist stays false. It also stays false when the query
			// throws.
			exist = cursor.moveToNext() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The table is created only when the lookup said it was missing and create is true. If the
		// CREATE fails, exist stays false.
		if (!exist && create) {
			try {
				db().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(id TEXT PRIMARY KEY,"
						+ "content TEXT,showImage TEXT,theLargeImage TEXT,tvInfoTime TEXT,isComeMsg TEXT,sendState TEXT,msgType TEXT,"
						+ "senderId INTEGER,receiverId INTEGER,senderType INTEGER,"
						+ "thumnail TEXT,status INTEGER,updatedAt TEXT,userType INTEGER)");
				exist = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exist;
	}

	/**
	 * Column names here must match the CREATE TABLE in tabIsExist and the SELECT in getListInfos.
	 * A column added in one place must be added in all three.
	 */
	private static ContentValues values(ChatEntity c) {
		ContentValues v = new ContentValues();
		v.put("id", c.id);
		v.put("content", c.content);
		v.put("showImage", c.showImage);
		v.put("theLargeImage", c.theLargeImage);
		v.put("tvInfoTime", c.tvInfoTime);
		v.put("isComeMsg", c.isComeMsg);
		v.put("sendState", c.sendState);
		v.put("msgType", c.msgType);
		v.put("senderId", c.senderId);
		v.put("receiverId", c.receiverId);
		v.put("senderType", c.senderType);
		v.put("thumnail", c.thumnail);
		v.put("status", c.status);
		v.put("updatedAt", c.updatedAt);
		v.put("userType", c.userType);
		return v;
	}

	/**
	 * 保存一条消息 (a row with the same id is replaced).
	 */
	public void saveChatInfo(ChatEntity chat, String tableName) {
		try {
			// CONFLICT_REPLACE deletes any row with the same primary key id before inserting, so
			// saving a message again overwrites it rather than duplicating it.
			db().insertWithOnConflict(tableName, null, values(chat), SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息状态: the row of chat (by its current id) takes chat's fields and id as its id, e.g.
	 * the server's messageId after the ack. A message not stored yet is saved.
	 */
	public void updateChatStatus(ChatEntity chat, String tableName, String id) {
		try {
			String oldId = chat.getId();
			// chat's id is changed before the update runs. It keeps the new id even if the update
			// then throws.
			chat.setId(id);
			// The row is matched by its old id and rewritten with the new one. If another row
			// already has the new id, CONFLICT_REPLACE removes that row first.
			int updated = db().updateWithOnConflict(tableName, values(chat), "id=?", new String[] { oldId },
					SQLiteDatabase.CONFLICT_REPLACE);
			// Zero rows updated means the old id was never stored, so the message is inserted
			// under its new id instead.
			if (updated == 0) {
				saveChatInfo(chat, tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页读取: page 1 holds the newest pageSize messages, page 2 the ones before them.
	 */
	public List<ChatEntity> getListInfos(String tableName, int page, int pageSize) {
		List<ChatEntity> list = new ArrayList<ChatEntity>();
		Cursor c = null;
		try {
			c = db().rawQuery("select id, content, showImage, theLargeImage, tvInfoTime, isComeMsg, sendState, msgType,"
					+ " senderId, receiverId, senderType, thumnail, status, updatedAt, userType from " + tableName
					+ " order by tvInfoTime desc limit ? offset ?",
					new String[] { pageSize + "", (page - 1) * pageSize + "" });
			while (c.moveToNext()) {
				ChatEntity row = new ChatEntity();
				row.id = c.getString(0);
				row.content = c.getString(1);
				row.showImage = c.getString(2);
				row.theLargeImage = c.getString(3);
				row.tvInfoTime = c.getString(4);
				row.isComeMsg = c.getString(5);
				row.sendState = c.getString(6);
				row.msgType = c.getString(7);
				row.senderId = c.getInt(8);
				row.receiverId = c.getInt(9);
				row.senderType = c.getInt(10);
				row.thumnail = c.getString(11);
				row.status = c.getInt(12);
				row.updatedAt = c.getString(13);
				row.userType = c.getInt(14);
				list.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * 批量保存 (rows with the same id are replaced).
	 */
	public void saveListInfos(List<ChatEntity> list, String tableName) {
		// db() is called outside the try block, so a missing helper throws to the caller here
		// instead of being caught.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatEntity chat : list) {
				db.insertWithOnConflict(tableName, null, values(chat), SQLiteDatabase.CONFLICT_REPLACE);
			}
			// This is reached only if every insert succeeded. Any exception skips it, and
			// endTransaction then rolls back the whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Does nothing if the table is already gone. Failures are only printed.
	 */
	public void dropTableByName(String tableName) {
		try {
			db().execSQL("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
