/*
 * Holds app-wide login and session state and sets up the chat SDK and image loader when the
 * process starts. onCreate publishes the singleton and configures image loading, then continues
 * only if getAppName finds this process. It then starts the chat SDK with notification text, click
 * routing and a conflict listener. Session ids are cached in fields and backed by the default
 * SharedPreferences: getters fill a field on first use, and setters write the preference first,
 * updating the field only after commit succeeds. logout and logoutChatService act only when both a
 * user code and a chat user id are present.
 */
package com.belleren.baoyanghuitechnician;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chatuidemo.Constant;
import com.easemob.chatuidemo.db.DbOpenHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.PreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.entity.RegionEntity;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.msg.LoginChatTask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MApplication extends Application {

    private String userId="";
    private String usercode = "";
    public String technicianId = "";

    private String mobile ="";
    public boolean isExit = false;
    public boolean isHomeKey = false;
    /**
     * Assigned at the very start of onCreate, before the process-name check, so getInstance
     * returns this object even in a process where the chat SDK setup is skipped.
     */
    private static MApplication mInstance = null;
    private String ChatUserID = null;//聊天userid
    private String ChatPassword = null;//聊天密码

    private RegionEntity cityName;

    /**
     * Set only after the process-name check passes. Every preference-backed getter and setter, and
     * the UserDao, read preferences through it.
     */
    public static Context applicationContext;
    public final String PREF_USERNAME ="chatuserid" ;

    private static final String PREF_PWD ="chatpassword" ;
    private static final String PREF_ISLOGIN ="chatislogin" ;

    private Map<String, User> contactList;
    private Map<String, User> strangerContactList;

    private MerchartBasicInfo merchartInfo;
    private MerchantInfo simpleMerchantInfo;
    private RegionEntity currentRegion;
    private Bitmap avatarBitmap;
    private String accessToken;
    /**
     * Holds whatever string setIsLoginChatServie stored, such as "false" after a non-exit logout.
     * Null means it has not been read yet or the key is absent.
     */
    private String isLoginChatService =null;
    private String loginCode;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initImageLoader();
        // getAppName returns null when no running process with this pid has a name that is also an
        // installed package. In that case onCreate stops here without initialising the chat SDK or
        // assigning applicationContext.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        if (processAppName == null ||processAppName.equals("")) {
            return;
        }
        applicationContext = this;
        EMChat.getInstance().setDebugMode(true);//在做打包混淆时，要关闭debug模式，避免消耗不必要的资源
        EMChat.getInstance().init(applicationContext);
        // #debugmode如果为true，sdk会在log里输入调试信息
        Log.d("EMChat Demo", "initialize EMChat SDK");
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 默认环信是不维护好友关系列表的，如果app依赖环信的好友关系，把这个属性设置为true
        options.setUseRoster(true);
		// 设置是否自动接受加群邀请,如果设置了gcm推送,会在推送的callback里处理.
        options.setAcceptInvitationAlways(false);
        //设置声音和震动
        options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
        // Each chat notification option is read from the user's saved message settings, so changes
        // take effect the next time the process starts.
        options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
        options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
        options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
        // 设置通知点击Intent
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                // A one-to-one message opens the chat with its sender, with chatType 1. Any other
                // chat type is treated as a group and passes the recipient as groupId, with
                // chatType 2.
                Intent intent = new Intent(applicationContext,ChatDetailActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 1);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("groupId", message.getTo());
                    intent.putExtra("chatType", 2);
                }
                return intent;
            }
        });
        //设置环信连接监听
        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

        options.setNotifyText(new OnMessageNotifyListener() {

            @Override
            public String onNewMessageNotify(EMMessage message) {
                // Uses the contact's nickname when the sender is in the cached contact list, and
                // otherwise falls back to the raw sender id.
                if(getContactList().get(message.getFrom())!=null){
                    return "你的好友" + getContactList().get(message.getFrom()).getNick() + "发来了一条消息哦";
                }
                return "你的好友" + message.getFrom() + "发来了一条消息哦";
            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                // The summary counts senders and messages; for example 3 senders and 7 messages
                // give "3个好友，发来了7条消息".
                return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                //修改标题
                return getResources().getString(R.string.app_name);
            }
        });

    }

    public Map<String, User> getContactList() {
        // The list is loaded only once per login: while a chat user id exists and the field is
        // null. Without a chat user id, this returns whatever the field holds, possibly null.
        if (getChatUserID() != null && contactList == null) {
            UserDao dao = new UserDao(applicationContext);
            // 获取本地好友列表
            contactList = dao.getContactList();
            //本地好友列表为空，则从服务器重新获取一遍
            if (contactList.size() == 0) {
                // An empty local table triggers a fetch through LoginChatTask, and the DAO is read
                // again straight afterwards. The second read sees only contacts that the task has
                // already saved by then.
                LoginChatTask task = new LoginChatTask();
                task.getContactList();
                contactList = dao.getContactList();
            }
        }
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public void setStrangerList(Map<String,User> strangerList){
    }

    public String getToken(){
        // The preference default is "", so a missing token is cached as "" and the preferences are
        // not read again until setToken succeeds.
        if(accessToken==null){
            accessToken = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("accessToken", "");
        }
        return accessToken;
    }

    public void setToken(String accessToken){
        // Empty or null tokens are ignored, so this setter cannot clear a stored token.
        if(!TextUtils.isEmpty(accessToken)){
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            if(pref.edit().putString("accessToken", accessToken).commit()){
                this.accessToken=accessToken;
            }
        }
    }

    /**
     * The default here is null, so while no code is stored every call reads the preferences again.
     */
    public String getLoginCode(){
        if(loginCode==null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            loginCode = sp.getString("logincode", null);
        }
        return loginCode;
    }

    public void setLoginCode(String loginCode){
        // A null code is ignored, so once set, the login code survives logout.
        if(loginCode!=null){
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            if(pref.edit().putString("logincode", loginCode).commit()){
                this.loginCode=loginCode;
            }
        }
    }

    public String getChatUserID() {
        if (ChatUserID == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            ChatUserID = sp.getString(PREF_USERNAME, null);
        }
        return ChatUserID;
    }

    public String getChatPassword() {
        if (ChatPassword == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            ChatPassword = sp.getString(PREF_PWD, null);
        }
        return ChatPassword;
    }

    public void setChatUserID(String username) {
        // Like setChatPassword, a null name removes the stored id (logout).
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The field changes only if the write commits, so the cache never holds an id that storage
        // lacks.
        if(pref.edit().putString(PREF_USERNAME, username).commit()){
            ChatUserID = username;
        }
    }

    public void setChatPassword(String pwd) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if(pref.edit().putString(PREF_PWD, pwd).commit()){
            this.ChatPassword = pwd;
        }
    }

    public String getIsLoginChatServie() {
        if (isLoginChatService == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            isLoginChatService = sp.getString(PREF_ISLOGIN, null);
        }
        return isLoginChatService;
    }

    public void setIsLoginChatServie(String isLogin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Stores a string flag rather than a boolean. logout uses null to remove it and "false" to
        // mark a non-exit logout.
        if(pref.edit().putString(PREF_ISLOGIN, isLogin).commit()){
            this.isLoginChatService = isLogin;
        }
    }

    public void logout(boolean exit){
        // Returns without clearing anything unless both the user code and the chat user id are
        // non-empty.
        try {
            if(TextUtils.isEmpty(getUserCode())){
                return;
            }
            if(TextUtils.isEmpty(getChatUserID())){
                return;
            }
        } catch (Exception e) {

        }

        // The store's info and picture belong to this account, whichever way it logs out.
        setSimpleMerchantInfo(null);
        setAvatarBitmap(null);
        // Both branches clear the password, chat id, technician id and user code. With exit set,
        // the login flag is removed and the in-memory contact list is dropped. Otherwise the flag
        // becomes "false" and the contact list stays cached.
        if(exit){
            setChatPassword(null);
            setChatUserID(null);
            setIsLoginChatServie(null);
            setContactList(null);
            setTechnicianId(null);
            setUserCode(null);
        }else{
            setChatPassword(null);
            setChatUserID(null);
            setTechnicianId(null);
            setUserCode(null);
            setIsLoginChatServie("false");
        }
    }

    public void logoutChatService(){
        if(TextUtils.isEmpty(getUserCode())){
            return;
        }
        if(TextUtils.isEmpty(getChatUserID())){
            return;
        }
        // Logs out of the chat server before closing the local chat database, and only when the
        // same two ids as in logout are present.
        EMChatManager.getInstance().logout();
        DbOpenHelper.getInstance(applicationContext).closeDB();
    }

    private String getAppName(int pID) {
        String processName = null;
        // Scans the running processes for this pid. getApplicationInfo throws when the process
        // name is not an installed package name, and the catch then skips that entry. A name is
        // returned only when the lookup succeeds, and null otherwise.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator iterator = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName,PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static MApplication getInstance() {
        return mInstance;
    }

    public String getLoginUserId() {

        // Because the field starts as "", the first call reads "userid" from preferences. An
        // absent key yields null, and then each later call reads again.
        if(TextUtils.isEmpty(userId)){
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            userId = sp.getString("userid", null);
        }

        return userId;
    }


    public String getTechnicianId() {

        // Same lazy read as getLoginUserId, using the "technicianid" key. The field is public, so
        // code that reads it directly bypasses this load.
        if (TextUtils.isEmpty(technicianId)) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            technicianId = sp.getString("technicianid", null);
        }

        return technicianId;
    }

    public void setTechnicianId(String technicianId){

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);

        if(pref.edit().putString("technicianid",technicianId).commit()){
            this.technicianId = technicianId;
        }
    }


    public String getUserCode(){

        if(TextUtils.isEmpty(usercode)){
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            usercode = sp.getString("usercode", null);
        }

        return usercode;

    }

    public void setUserId(String userId){
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);

        if(pref.edit().putString("userid",userId).commit()){
            this.userId = userId;
        }
    }

    public void setUserCode(String usercode){
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(applicationContext);

        // Like the other preference setters, passing null removes the key, which is how logout
        // clears the user code.
        if(pref.edit().putString("usercode", usercode).commit())
        {
            this.usercode = usercode;
        }
    }



    public MerchartBasicInfo getMerchartInfo() {
        return merchartInfo;
    }

    public void setMerchartInfo(MerchartBasicInfo merchartInfo) {
        this.merchartInfo = merchartInfo;
    }

    public MerchantInfo getSimpleMerchantInfo() {
        return simpleMerchantInfo;
    }

    public void setSimpleMerchantInfo(MerchantInfo simpleMerchantInfo) {
        this.simpleMerchantInfo = simpleMerchantInfo;
    }

    public RegionEntity getCurrentRegion() {
        return currentRegion;
    }

    public void setCurrentRegion(RegionEntity currentRegion) {
        this.currentRegion = currentRegion;
    }

    public RegionEntity getCityName() {
        return cityName;
    }

    public void setCityName(RegionEntity cityName) {
        this.cityName = cityName;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    /**
     * 初始化ImageLoader
     */
    public void initImageLoader() {
        // Background loading runs at priority NORM_PRIORITY - 2, which is 3. Only one decoded size
        // of each image is kept in memory, and disk files are named by MD5. The disk cache is
        // capped at 52,428,800 bytes, and LIFO ordering loads the most recently requested images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public String getMobile() {

        return mobile;

    }

    public void setMobile(String mobile){
        this.mobile = mobile;

    }

    /**
     * Only disconnection is handled; the reconnect and connect callbacks deliberately do nothing.
     */
    class MyConnectionListener implements ConnectionListener {
        @Override
        public void onReConnecting() {
        }

        @Override
        public void onReConnected() {
        }

        @Override
        public void onDisConnected(String errorString) {
            // A disconnect reason containing "conflict" is broadcast as Constant.CHAT_CONFLICT for
            // receivers elsewhere in the app. Any other reason, including null, is ignored.
            if (errorString != null && errorString.contains("conflict")) {
                Intent intent = new Intent(Constant.CHAT_CONFLICT);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onConnecting(String progress) {
        }

        @Override
        public void onConnected() {
        }
    }

}
