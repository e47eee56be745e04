/*
 * Represents one conversation in the chat list and persists it through xUtils DbUtils in the table
 * charlist_info, keyed by listID and scoped to a technician through loginCode. jsonToObj builds an
 * entry from a server item, and getChatEntity turns the item's "lastMessage" object into a
 * ChatEntity. That entity is @Transient, so only its raw JSON text (lastMsgJson) reaches the
 * database. Every static database method creates its own DbUtils from the given context and only
 * prints failures. The two reads use raw SQL whose column order must match the 15-argument
 * constructor. The system conversation is the row with senderId "0" and senderType 9.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天请求列表数据
 */
@SuppressLint("SimpleDateFormat")
@Table(name = "charlist_info")
public class ChatListInfo implements Comparable<ChatListInfo>,Serializable {

	/**
	 * 主键
	 */
	@Id
	@NoAutoIncrement
	@Column(column="listID")
	private int listID;
	/**
	 * Held as a string so that the system conversation can be matched with the literal '0' in the
	 * SQL below.
	 */
	@Column(column="senderId")
	private String senderId;
	@Column(column="lastSenderName")
	private String lastSenderName;
	@Column(column="loginCode")
	private String loginCode;
	@Column(column="lastContent")
	private String lastContent;
	@Column(column="lastTime")
	private String lastTime;
	@Column(column="lastSenderPhoto")
	private String lastSenderPhoto;
	@Column(column="senderType")
	private int senderType;
	@Column(column="unReadNum")
	private int unReadNum;
	@Column(column="userType")
	private int userType;
	@Column(column="lastMessageType")
	private int lastMessageType;
	/**
	 * Never stored, so entries read back by getAllChatList or getSystemChat have a null lastMsg
	 * and only lastMsgJson.
	 */
	@Transient
	private ChatEntity lastMsg;
	@Column(column="lastMsgJson")
	private String lastMsgJson;
	@Column(column="placeName")
	private String placeName;
	@Column(column="reserver1")
	private String reserver1;
	@Column(column="reserver2")
	private String reserver2;
	public String getReserver1() {
		return reserver1;
	}
	public void setReserver1(String reserver1) {
		this.reserver1 = reserver1;
	}
	public String getReserver2() {
		return reserver2;
	}
	public void setReserver2(String reserver2) {
		this.reserver2 = reserver2;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
	public String getLastMsgJson() {
		return lastMsgJson;
	}
	public void setLastMsgJson(String lastMsgJson) {
		this.lastMsgJson = lastMsgJson;
	}
	public ChatEntity getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(ChatEntity lastMsg) {
		this.lastMsg = lastMsg;
	}
	public String getLastSenderPhoto() {
		return lastSenderPhoto;
	}
	public void setLastSenderPhoto(String lastSenderPhoto) {
		this.lastSenderPhoto = lastSenderPhoto;
	}
	public int getUnReadNum() {
		return unReadNum;
	}
	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
	public int getLastMessageType() {
		return lastMessageType;
	}
	public void setLastMessageType(int lastMessageType) {
		this.lastMessageType = lastMessageType;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getSenderType() {
		return senderType;
	}
	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}
	
	public int getListID() {
		return listID;
	}
	public void setListID(int listID) {
		this.listID = listID;
	}
	
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getLastSenderName() {
		return lastSenderName;
	}
	public void setLastSenderName(String lastSenderName) {
		this.lastSenderName = lastSenderName;
	}
	public String getLastContent() {
		return lastContent;
	}
	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}
	
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public ChatListInfo(){}
	/**
	 * Parameter order matches the column order of the SELECT statements in getAllChatList and
	 * getSystemChat. lastMsg is not a parameter and stays null.
	 */
	public ChatListInfo(int listID,String senderId,String lastSenderName,String loginCode,String lastContent, String lastTime,String lastSenderPhoto,
			int senderType,int unReadNum, int userType, int lastMessageType,String lastMsgJson,String placeName,String reserver1, String reserver2) {
		this.listID = listID;
		this.senderId = senderId;
		this.lastSenderName = lastSenderName;
		this.loginCode = loginCode;
		this.lastContent = lastContent;
		this.lastTime = lastTime;
		this.lastSenderPhoto = lastSenderPhoto;
		this.senderType=senderType;
		this.unReadNum =unReadNum;
		this.userType = userType;
		this.lastMessageType = lastMessageType;
		this.lastMsgJson = lastMsgJson;
		this.placeName = placeName;
		this.reserver1 = reserver1;
		this.reserver2 = reserver2;
	}
	/**
	 * Sorts newest first: a later lastTime gives 1 for the earlier item. A null or empty lastTime
	 * sorts after every other, without parsing. If the date parse fails, both are tried as numbers,
	 * so "1700" sorts before "1600". If both parses fail, the result is 0.
	 */
	@Override
	public int compareTo(ChatListInfo another) {
		int i;
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		try {
			if (this.getLastTime()!=null&&another.getLastTime()!=null&&!this.getLastTime().equals("")&&!"".equals(another.getLastTime())) {
				Date d1  = sdf.parse(this.getLastTime());
				Date d2  = sdf.parse(another.getLastTime());
				if (d1.getTime() < d2.getTime()) {
					i = 1;
				}else if (d1.getTime() > d2.getTime()) {
					i = -1;
				}else{
					i = 0;
				}
			}else if (another.getLastTime()==null||"".equals(another.getLastTime())) {
				// When both times are empty the result is 0. When only the other's time is empty
				// this entry comes first (-1).
				i = this.getLastTime()==null||"".equals(this.getLastTime()) ? 0 : -1;
			}else {
				// This entry's time is empty and the other's is not, so this entry sorts after it.
				i = 1;
			}
			
		} catch (Exception e) {
			try {
				if (this.getLastTime()!=null&&another.getLastTime()!=null&&!this.getLastTime().equals("")&&!"".equals(another.getLastTime())) {
					long a1=Long.parseLong(this.getLastTime());
					long a2=Long.parseLong(another.getLastTime());
					if (a1 < a2) {
						i = 1;
					}else if (a1>a2) {
						i = -1;
					}else{
						i = 0;
					}
				}else {
					i = -1;
				}
			} catch (Exception e2) {
				e.printStackTrace();
				i = 0;
			}
		}
		return i;
	}
	/** 同一会话: the same listID (ChatListAdapter.setData drops duplicates through a HashSet). */
	@Override
	public boolean equals(Object o) {
		// Only listID counts, so two entries with different content but the same listID are equal.
		// hashCode returns listID to stay consistent with this.
		return o instanceof ChatListInfo && ((ChatListInfo) o).listID == listID;
	}
	@Override
	public int hashCode() {
		return listID;
	}
	/**
	 * Never returns null. The result is empty when "items" is missing, and the loop stops at the
	 * first element that is not a JSON object, keeping the entries parsed before it.
	 */
	public static List<ChatListInfo> JsonToObjs(Context context,JSONObject resultData){
    	List<ChatListInfo> cs=new ArrayList<ChatListInfo>();
    	try {
			JSONArray itemsArr=resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item=(JSONObject) itemsArr.get(i);
				cs.add(jsonToObj(context,item));
			}
			return cs;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return cs;
    }
	public static ChatListInfo jsonToObj(Context context,JSONObject item){
		ChatListInfo c=new ChatListInfo();
		// The steps in this block run in order and stop at the first missing key. If "lastMessage"
		// or its "updatedAt" is missing, listID stays 0 and loginCode stays unset, so
		// getAllChatList, which filters on loginCode, never returns such an entry once saved.
		try {
			JSONObject lastMessage=item.getJSONObject("lastMessage");
			ChatEntity chatEntity=getChatEntity(lastMessage);
			// The whole lastMessage text is kept because lastMsg is not persisted. It is the only
			// form of the last message that survives a database round trip.
			c.setLastMsgJson(lastMessage.toString());
			c.setLastMsg(chatEntity);
			c.setLastTime(lastMessage.getString("updatedAt"));
			c.setListID(item.getInt("id"));
			String	content = lastMessage.getString("msgContent");
			c.setLastMessageType(lastMessage.getInt("msgType"));
			c.setLastContent(content);
			// Ties the entry to the current technician, which is the value that getAllChatList and
			// getSystemChat filter on.
			c.setLoginCode(MApplication.getInstance().getTechnicianId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			c.setLastSenderName(item.getString("username"));
		} catch (JSONException e) {
		}
		try {
			c.setPlaceName(item.getString("placeName"));
		} catch (JSONException e) {
		}
		try {
			c.setLastSenderPhoto(item.getString("iconName"));
		} catch (JSONException e) {
		}
		try {
			c.setUnReadNum(item.getInt("unreadCount"));
		} catch (Exception e) {
		}
		try {
			c.setSenderType(item.getInt("senderType"));
		} catch (Exception e) {
		}
		try {
			c.setUserType(item.getInt("userType"));
		} catch (Exception e) {
		}
		try {
			// An int senderId of 0 becomes the string "0", which matches the '0' literal in the
			// system-conversation SQL.
			c.setSenderId(item.getInt("senderId")+"");
		} catch (Exception e) {
		}
		try {
			// Runs after the username was read, so it replaces that name. Both keys must be
			// present as integers, otherwise the name from "username" stays.
			if (item.getInt("senderId")==0&&item.getInt("senderType")==9) {
				c.setLastSenderName("系统消息");
			}
		} catch (Exception e) {
		}
		return c;
	}
	/**
	 * A message is marked not incoming only when its senderId string equals the current technician
	 * id and its senderType is the technician's (ChatDetailActivity.senderType): customers and
	 * technicians are numbered apart. Fields after the first missing key stay unset.
	 */
	public static ChatEntity getChatEntity(JSONObject object){
		ChatEntity chatEntity = new ChatEntity();
		try {
			
			chatEntity.setId(object.getInt("id")+"");
			chatEntity.setReceiverId(object.getInt("receiverId"));
			chatEntity.setTvInfoTime(object.getString("createdAt"));
			chatEntity.setUserType(object.getInt("userType"));
			chatEntity.setSenderId(object.getInt("senderId"));
			if ((object.getInt("senderId")+"").equals(MApplication.getInstance().getTechnicianId())
					&& (object.getInt("senderType")+"").equals(ChatDetailActivity.senderType)) {
				chatEntity.setIsComeMsg("false");
			}else{
				chatEntity.setIsComeMsg("true");
			}
			// For msgType 1, content without a "." is Base64-decoded and turned into a String with
			// the platform default charset, then used as both content and large image. Content
			// containing a "." is used as it is, together with "thumnail". If "thumnail" is
			// missing, content, large image, msgType and sendState all stay unset.
			if (object.getInt("msgType")==1) {
				if (!object.getString("msgContent").contains(".")) {
					byte[] decoded;
					decoded = Base64.decode(object.getString("msgContent").getBytes("UTF-8"), Base64.DEFAULT);
					chatEntity.setContent(new String(decoded));
					chatEntity.setTheLargeImage(new String(decoded));
				}else{
					chatEntity.setThumnail(object.getString("thumnail"));
					chatEntity.setTheLargeImage(object.getString("msgContent"));
					chatEntity.setContent(object.getString("msgContent"));
				}
			}else{
				chatEntity.setContent(object.getString("msgContent"));
			}
			
			// Set last, so any earlier failure leaves msgType unset and sendState not "success".
			chatEntity.setMsgType(object.getInt("msgType")+"");
			chatEntity.setSendState("success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatEntity;
	}
	public static void saveAllChatList(Context context ,List<ChatListInfo> chatList){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			db.saveOrUpdateAll(chatList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<ChatListInfo> getAllChatList(Context context ){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		List<ChatListInfo> list = new ArrayList<ChatListInfo>();
		ChatListInfo chatListInfo = null;
		try {
			// Ordering here compares the stored lastTime strings as text, unlike compareTo, which
			// parses them as dates or numbers.
			String sql = "select listID, senderId, lastSenderName,loginCode, lastContent, lastTime,"
					+ "lastSenderPhoto, senderType, unReadNum, userType, lastMessageType,lastMsgJson,placeName,"
					+ "reserver1, reserver2 from charlist_info where loginCode=? order by lastTime desc";
			Cursor cursor = null;
			try {
				cursor = db.getDatabase().rawQuery(sql,new String[]{MApplication.getInstance().getTechnicianId()});
				while (cursor.moveToNext()) {
					// Indexes 0 to 14 follow the column order of the SELECT above.
					chatListInfo = new ChatListInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
									cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
									cursor.getInt(9), cursor.getInt(10),cursor.getString(11),cursor.getString(12),
									cursor.getString(13),cursor.getString(14));
					list.add(chatListInfo);
				}
						
			} catch (Exception e) {
				// A failure while reading rows is caught here, so the caller gets the rows added
				// before the failure rather than null.
				e.printStackTrace();
			}finally{
				if (cursor!=null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 保存聊天请求到本地
	 * @param context
	 * @param chatListInfo
	 */
	public static void saveChatInfoToDB(Context context, ChatListInfo chatListInfo){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			// This is the same upsert by listID as saveAllChatList, applied to a single entry.
			db.saveOrUpdate(chatListInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除单个ChatInfo数据
	 */
	public static void deleteChatInfo(Context context,int listId){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			 // Removes the row with this listID whatever its loginCode.
			 db.deleteById(ChatListInfo.class, listId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void deleteOtherChat(Context context){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			 // Affects all loginCodes. Only rows with senderId '0' and senderType 9 are kept; rows
			 // whose senderId is NULL are also kept when their senderType is 9, since != against NULL
			 // is not true in SQL.
			 String sql ="delete from "+"charlist_info"+" where senderId!='0' OR senderType!=9";
			 db.execNonQuery(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void updateSystemChat(Context context,String id){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		// Changes the primary key of the current technician's system row to the given id, which is
		// bound as a string. If another row already holds that listID, the update fails on the key
		// and the failure is only printed.
		String sql="update "+"charlist_info"+" set listID=? where loginCode=? and senderId='0' and senderType=9";
		try {
			 db.execNonQuery(new SqlInfo(sql, id, MApplication.getInstance().getTechnicianId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void updateSystemChatUnRead(Context context,String id){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		// Zeroes unReadNum for every row whose loginCode equals the id argument, not only for the
		// system conversation.
		String sql="update "+"charlist_info"+" set unReadNum=0 where loginCode=?";
		try {
			 db.execNonQuery(new SqlInfo(sql, id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static ChatListInfo getSystemChat(Context context){
		DbUtils db = DbUtils.create(context);
		ChatListInfo chatListInfo = null;
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			String sql="select listID, senderId, lastSenderName,loginCode, lastContent, lastTime,"
					+ "lastSenderPhoto, senderType, unReadNum, userType, lastMessageType,lastMsgJson,placeName,"
					+ "reserver1, reserver2 from charlist_info where loginCode=? and senderId=? and senderType=? order by lastTime desc";
			Cursor cursor = null;
			try {
				// The senderId and senderType values are bound as the strings "0" and "9". If
				// several rows match, the one with the greatest lastTime text is returned. If none
				// match, the method returns null.
				cursor = db.getDatabase().rawQuery(sql,new String[]{MApplication.getInstance().getTechnicianId(),"0","9"});
				if (cursor.moveToNext()) {
					chatListInfo = new ChatListInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
									cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
									cursor.getInt(9), cursor.getInt(10),cursor.getString(11),cursor.getString(12),
									cursor.getString(13),cursor.getString(14));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor!=null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatListInfo;
	}
	public static void saveSystemChat(Context context, ChatListInfo systemChat){
		DbUtils db = DbUtils.create(context);
		// 设置允许在有事务的时候执行多条sql语句，开始关闭的回调
		db.configAllowTransaction(true);
		// 设置是否为调试模式，如果是，在执行增删改操作的时候会打印sql语句
		db.configDebug(true);
		try {
			// Stored like any other entry. It is found again by getSystemChat only if its senderId
			// is "0", its senderType is 9 and its loginCode is the current technician's.
			db.saveOrUpdate(systemChat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
