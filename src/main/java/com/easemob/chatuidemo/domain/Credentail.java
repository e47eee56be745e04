package com.easemob.chatuidemo.domain;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.easemob.chatuidemo.Constant;
import com.easemob.chatuidemo.utils.HttpSend;
import com.belleren.baoyanghuitechnician.MApplication;

import org.json.JSONObject;

/**
 * 个人凭证，包含Token
 * 
 */
public class Credentail
{
	protected Token token;

	public Credentail()
	{

	}

	public Credentail(Token token)
	{
		this.token = token;
	}

	/**
	 * Uses the token cached in default SharedPreferences. It fetches a new one when the cached
	 * token is empty or its expiry time (expires_in, in seconds) has passed. Returns null if that
	 * fetch fails.
	 */
	public Token getToken()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MApplication.applicationContext);
		String access_token = pref.getString("access_token", "");
		Long expires_in = pref.getLong("expires_in", 0l);

		if (TextUtils.isEmpty(access_token) || expires_in <= System.currentTimeMillis() / 1000)
		{
			token = null;
		}
		else
		{
			token = new Token(access_token, expires_in);
		}

		if (token == null)
		{

			try
			{
				String strRes = getToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
				JSONObject json = new JSONObject(strRes);
				access_token = json.getString("access_token");
				expires_in = json.getLong("expires_in");

				// The server gives the lifetime in seconds; the time it runs out is cached.
				expires_in = expires_in + System.currentTimeMillis() / 1000;

				SharedPreferences.Editor editor = pref.edit();
				editor.putString("access_token", access_token).commit();
				editor.putLong("expires_in", expires_in).commit();

				token = new Token(access_token, expires_in);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return this.token;
	}

	/**
	 * Posts a client_credentials grant as JSON and returns the raw response body.
	 */
	private String getToken(String client_id, String client_secret) throws Exception
	{

		String strParam = "{\"grant_type\":\"client_credentials\",\"client_id\":\"" + client_id + "\",\"client_secret\":\"" + client_secret + "\"}";
		return HttpSend.postSend(Constant.EASEMOB_URL + "token", strParam);
	}

}
