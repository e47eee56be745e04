/*
 * Logs the current technician into the chat service and builds the chat contact list.
 * chatServiceLogin reads stored chat credentials from MApplication and passes them to doLogin.
 * setChatAccount and register form a second path: they set a password on the backend, create the
 * chat account, and also end in doLogin. After a successful login, contact usernames are grouped
 * by prefix, enriched with nicknames and icons through getUserIconName where possible, and handed
 * to initContact, which stores them in memory and in the database. The isSkip flag chooses between
 * a visible flow, which shows a progress dialog and opens MainActivity, and a silent flow, which
 * retries failed logins.
 */
package com.belleren.baoyanghuitechnician.ui.msg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.JsonUtil;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each instance carries the state of one login sequence. Because loginNum keeps counting across
 * calls, reusing an instance leaves fewer silent retries.
 */
public class LoginChatTask {
	Activity mContext;
	/**
	 * Set by chatServiceLogin from MApplication. register and setChatAccount read these fields, so
	 * they must be filled before either runs.
	 */
	String chatUserID;
	String chatPassword;
	/**
	 * Counts silent (isSkip false) doLogin calls. onError retries only while the count is at most
	 * 2, so a fresh instance gets three attempts: the calls set it to 1, 2 and 3, and the third
	 * failure stops.
	 */
	int loginNum = 0;
	ProgressDialog pd;
	/**
	 * True while the dialog is up. A user cancel sets it to false, and the login callbacks then
	 * return early without loading contacts or opening MainActivity.
	 */
	private boolean progressShow;
	/**
	 * Holds the server response parsed in getUserIconName. Each entry is copied into a new User
	 * before it goes into the contact map.
	 */
	List<User> allUser;

	public LoginChatTask() {

	}

	/**
	 * The Activity supplies the toasts, dialogs, UI-thread posting, navigation, finish() and
	 * database context used by every flow here.
	 */
	public LoginChatTask(final Activity context) {
		mContext = context;
	}

	public void chatServiceLogin(boolean isSkip) {
		// Does nothing at all unless both the technician id and the user code are non-empty.
		if (!TextUtils.isEmpty(MApplication.getInstance().getTechnicianId())
				&& !TextUtils.isEmpty(MApplication.getInstance().getUserCode())) {
			chatUserID = MApplication.getInstance().getChatUserID();
			chatPassword = MApplication.getInstance().getChatPassword();
			if (!TextUtils.isEmpty(chatUserID)
					&& !TextUtils.isEmpty(chatPassword)) {
				// doLogin is posted to the UI thread because, with isSkip, it builds and shows a
				// ProgressDialog.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doLogin(chatUserID, chatPassword, isSkip);
					}
				});
			} else {
				// Missing chat credentials are reported only in the visible flow; the silent flow
				// returns quietly.
				if (isSkip) {
					Toast.makeText(mContext, "聊天账号和密码为空，请联系客服", 1000).show();
				}
			}
		}
	}

	/**
	 * Builds an 8-character string of decimal digits, one SecureRandom draw of 0 to 9 per
	 * character. For example, draws 0,4,7,1,8,2,9,3 give "04718293"; leading zeros are kept
	 * because the result is a string.
	 */
	public String getRandomPswd() {
		Random random = new SecureRandom();
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			digits.append(random.nextInt(10) + "");
		}
		return digits.toString();
	}

	/**
	 * Sends chatPassword to the backend as a signed POST addressed by technician id. Response code
	 * "0" continues to register, 90002 opens LoginActivity, and any other code toasts the server
	 * message. Exceptions raised while parsing the response are swallowed.
	 */
	private void setChatAccount(final boolean isSkip) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"set_chat_password"));
		valuePairs.add(new BasicNameValuePair("customer_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("easemob_password",
				chatPassword));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The signature is computed from the pairs list as it stands at this point, with the
		// technician id as the second argument.
		params.addBodyParameter(
				"sign",
				StringUtil.getSignString(valuePairs,
						MApplication.getInstance().getTechnicianId()));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CustomerChatAccounts + "/"
				+ MApplication.getInstance().getTechnicianId(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "注册失败：网络异常", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.e("LoginChatTask", responseInfo.result);
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								Log.e("LoginChatTask", "设置聊天密码成功");
								register(isSkip);

							} else if (code.equals("90002")) {
								mContext.startActivity(new Intent(mContext,
										LoginActivity.class));
							} else {
								Toast.makeText(mContext,
										jsonObject.getString("message"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 注册
	 * 
	 * @param isSkip
	 */

	public void register(final boolean isSkip) {
		// createAccountOnServer reports failure by throwing, so it runs on a new thread. Results
		// come back through runOnUiThread so that toasts and doLogin run on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(
							chatUserID, chatPassword);
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							// Credentials are saved to MApplication only after account creation
							// succeeds, so chatServiceLogin can find them on later runs.
							MApplication.getInstance().setChatUserID(chatUserID);
							MApplication.getInstance().setChatPassword(
									chatPassword);
							doLogin(chatUserID, chatPassword, isSkip);
						}
					});
					Log.e("LoginChatTask", "注册成功:user_name=" + chatUserID);
				} catch (final Exception e1) {
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							// The error text is matched by substring. A network-unconnected
							// message shows a toast; a message containing "conflict" goes straight
							// to doLogin with the same credentials; anything else toasts the
							// message.
							if (e1 != null && e1.getMessage() != null) {
								String errorMsg = e1.getMessage();
								if (errorMsg
										.indexOf("EMNetworkUnconnectedException") != -1) {
									Toast.makeText(mContext,
											"网络异常，请检查网络！",
											Toast.LENGTH_SHORT).show();
								}else if(errorMsg.indexOf("conflict") != -1){
									doLogin(chatUserID, chatPassword, isSkip);
								} else {
									Toast.makeText(mContext,
											"注册失败: " + e1.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mContext, "注册失败: 未知异常",
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}

			}
		}).start();

	}

	// 登陆
	public void doLogin(final String user_name, final String password,
			final boolean isSkip) {
		// Silent calls count toward the retry limit. Visible calls instead show a dialog that
		// ignores outside touches but can still be cancelled, which triggers onCancel.
		if (!isSkip) {
			loginNum++;
		} else {
			progressShow = true;
			pd = new ProgressDialog(mContext);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			pd.setMessage("正在登陆聊天服务器...");
			pd.show();
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(user_name, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.e("LoginChatTask", "登录成功:user_name=" + user_name);
				MApplication.getInstance().setIsLoginChatServie("true");
				if (isSkip) {
					// If the user cancelled the dialog, the whole success path is skipped: no
					// contacts, no nickname update and no MainActivity.
					if (!progressShow) {
						return;
					}
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.setMessage("正在获取好友和群聊列表...");
						}
					});
				}
				try {
					List<String> usernames = EMContactManager.getInstance()
							.getContactUserNames();
					Map<String, User> userlist = new HashMap<String, User>();
					String merchant_ids = "";
					String customer_ids = "";
					String technician_ids = "";
					// Splits contact names by first letter into comma-joined id lists, dropping
					// the prefix. For example, c12, m7, t3, c5 give customer_ids "12,5,",
					// merchant_ids "7," and technician_ids "3,". Names with any other first letter
					// go into no list.
					for (String username : usernames) {
						if (username.startsWith("c")) {
							customer_ids += username.substring(1,
									username.length()) + ",";
						} else if (username.startsWith("m")) {
							merchant_ids += username.substring(1,
									username.length()) + ",";
						} else if (username.startsWith("t")) {
							technician_ids += username.substring(1,
									username.length()) + ",";
						}
					}
					Log.e("LoginChatTask", "获取通讯录：" + "#customer_ids="
							+ customer_ids + "#merchant_ids=" + merchant_ids
							+ "#technician_ids=" + technician_ids);
					// Only when no name has a c, m or t prefix are the raw usernames used as
					// nicknames and stored directly. In the other branch userlist stays empty, so
					// only users returned by getUserIconName end up in it.
					if (TextUtils.isEmpty(merchant_ids)
							&& TextUtils.isEmpty(customer_ids)
							&& TextUtils.isEmpty(technician_ids)) {
						for (String username : usernames) {
							User user = new User();
							user.setUsername(username);
							user.setNick(username);
							setUserHearder(username, user);
							userlist.put(username, user);
						}
						initContact(userlist, isSkip);
					} else {
						// Drops the trailing comma, turning "12,5," into "12,5". Empty lists stay
						// empty strings and are still sent.
						if (!TextUtils.isEmpty(merchant_ids)) {
							merchant_ids = merchant_ids.substring(0,
									merchant_ids.length() - 1);
						}
						if (!TextUtils.isEmpty(customer_ids)) {
							customer_ids = customer_ids.substring(0,
									customer_ids.length() - 1);
						}
						if (!TextUtils.isEmpty(technician_ids)) {
							technician_ids = technician_ids.substring(0,
									technician_ids.length() - 1);
						}
						getUserIconName(merchant_ids, customer_ids,
								technician_ids, userlist, isSkip);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Sets the chat nickname to the app login user id. A failure here is only logged
				// and does not stop navigation.
				try {
					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance()
							.updateCurrentUserNick(
									MApplication.getInstance().getLoginUserId());
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
				} catch (Exception e) {

				}
				// 进入主页面
				if (isSkip) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					mContext.startActivity(new Intent(mContext,
							MainActivity.class));

					mContext.finish();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}
			
			@Override
			public void onError(final int code, final String message) {
				Log.e("LoginChatTask", "登录失败：" + message + ";user_name="
						+ user_name);
				// In the visible flow the dialog closes first, and a user cancel suppresses the
				// failure toast.
				if (isSkip) {
					pd.dismiss();
					if (!progressShow) {
						return;
					}
				}
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A silent retry calls doLogin again with isSkip false, which increments
						// loginNum before the next attempt. The failure toast still appears for
						// every failed attempt.
						if (!isSkip) {
							if(loginNum<=2){
								doLogin(user_name, password, false);
							}
						}
						Toast.makeText(mContext, "登录失败: " + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Builds the contact map purely from SDK usernames, each name also serving as its nickname,
	 * with no server lookup. Passing isSkip false leaves any dialog alone.
	 */
	public void getContactList() {
		try {
			List<String> usernames = EMContactManager.getInstance()
					.getContactUserNames();
			Map<String, User> userlist = new HashMap<String, User>();
			for (String username : usernames) {
				User user = new User();
				user.setUsername(username);
				user.setNick(username);
				setUserHearder(username, user);
				userlist.put(username, user);
			}
			initContact(userlist, false);
		} catch (Exception e) {

		}
	}

	/**
	 * Final step of every contact path. It adds two fixed pseudo-entries, then replaces the
	 * in-memory list in MApplication and saves the same users through UserDao. The keys
	 * item_new_friends and item_groups overwrite any real contact with those usernames.
	 */
	protected void initContact(Map<String, User> userlist, boolean isSkip) {
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick("申请与通知");
		newFriends.setHeader("");
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		groupUser.setUsername("item_groups");
		groupUser.setNick("群聊");
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		MApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(mContext);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取群聊列表 (a network call, so off the UI thread: initContact also runs from an HTTP callback)
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Closes the progress dialog when called from the visible flow; doLogin may already have
		// dismissed it.
		if(isSkip){			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * 设置header属性，按昵称（或用户名）首字母分类联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		// The header comes from the nick if set, otherwise from the username. The username
		// parameter only decides the item_new_friends special case.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character goes through HanziToPinyin, and the first letter of
			// its first token's target is uppercased. Any result that falls outside a to z after
			// lowercasing becomes "#".
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Fetches nicknames and icons for the given id lists with one signed POST, then merges each
	 * returned user into userlist by username before calling initContact. Code 90002 opens
	 * LoginActivity. Other codes and parse errors are only logged, and in those cases initContact
	 * is not called.
	 */
	public void getUserIconName(String merchant_ids, String customer_ids,
			String technician_ids, final Map<String, User> userlist,
			final boolean isSkip) {
		Log.e("get_user_icon_names", "LoginChatTast==getContactList");
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_user_icon_names"));
		valuePairs.add(new BasicNameValuePair("merchant_ids", merchant_ids));
		valuePairs.add(new BasicNameValuePair("customer_ids", customer_ids));
		valuePairs.add(new BasicNameValuePair("technician_ids", technician_ids));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// Unlike setChatAccount, this signature is built with an empty second argument.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.CommonsAccounts, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							Log.d("LoginChatTask", jsonObject.toString());
							String code = jsonObject.getString("code");
							if (code.equals("0")) {
								allUser = JsonUtil.getUsers(jsonObject);
								// Copies username, head icon and nick into a fresh User, so
								// setUserHearder derives the section letter from the server nick.
								for (int i = 0; i < allUser.size(); i++) {
									User user = new User();
									user.setUsername(allUser.get(i)
											.getUsername());
									user.setHeadIcon(allUser.get(i)
											.getHeadIcon());
									user.setNick(allUser.get(i).getNick());
									setUserHearder(allUser.get(i).getUsername(),
											user);
									userlist.put(allUser.get(i).getUsername(),
											user);
								}
								initContact(userlist, isSkip);
							} else if (code.equals("90002")) {
								mContext.startActivity(new Intent(mContext,
										LoginActivity.class));
							} else {
								Log.e("get_user_icon_names", "LoginChatTask-获取联系人头像和昵称："
										+ jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("get_user_icon_names",
									"LoginChatTask-获取联系人头像和昵称：请求失败，请稍后重试");
						}
						// Runs after the try/catch, so the dialog closes whatever the response
						// code.
						if(isSkip){
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}

					@SuppressWarnings("null")
					@Override
					public void onFailure(HttpException error, String msg) {
						if(isSkip){
							pd.dismiss();
						}
						Log.e("get_user_icon_names", "网络异常，请稍后重试");
					}
				});
	}

	/**
	 * Shows msg as a short toast on mContext.
	 */
	private void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
