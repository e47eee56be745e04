/*
 * Opens the chat database file im_need.db and creates in it one message table whose name the
 * caller supplies. Its columns hold a message's text and image references, display time,
 * direction, send state and type, sender and receiver ids and types, thumbnail, status and update
 * time. id is the text primary key.
 */
package com.belleren.baoyanghuitechnician.entity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyChatDBHelper extends SQLiteOpenHelper {

    private String tableName;
    public MyChatDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MyChatDBHelper(Context context,String tableName, int version) {
        super(context, "im_need.db", null, version);
        this.tableName = tableName;
    }

    public MyChatDBHelper(Context context,String tableName){
        super(context,"im_need.db",null,1);
        this.tableName=tableName;
    }

    void createTable(){
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not yet exist. When
        // several helpers share im_need.db, only the table named by the helper that opens it first
        // is created here.
        try {

            db.execSQL("CREATE TABLE "+tableName+"(id TEXT PRIMARY KEY,"
                    +"content TEXT,showImage TEXT,theLargeImage TEXT,tvInfoTime TEXT,isComeMsg TEXT,sendState TEXT,msgType TEXT,"
                    +"senderId INTEGER,receiverId INTEGER,senderType INTEGER,"
                    +"thumnail TEXT,status INTEGER,updatedAt TEXT"
                    +",userType INTEGER"
                    +")");

        }catch (Exception e) {
            Log.e("==MyChatDBHelper=onCreate==",e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
