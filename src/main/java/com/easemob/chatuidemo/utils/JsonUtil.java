/*
 * Turns a server response into one flat list of User objects, reading merchants, then customers,
 * then technicians from arrays inside resultData. Each username is the record's numeric ID
 * prefixed with m, c or t, while the nickname comes from placeName for merchants and userId for
 * the others. Without resultData the list comes back empty. Each field sits in its own try block,
 * so a missing field leaves that property unset and the user is still added, and a missing array
 * is skipped without stopping the arrays after it.
 */
package com.easemob.chatuidemo.utils;

import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil
{
	public static ArrayList<User> getUsers(JSONObject jsonObject)
	{
		JSONObject resultData;
		ArrayList<User> allUser = new ArrayList<User>();
		try
		{
			// Any error reading resultData, including a missing key, ends parsing at once with an
			// empty list.
			resultData = jsonObject.getJSONObject("resultData");
		}
		catch (Exception e)
		{
			return allUser;
		}
		// 商家
		try
		{
			JSONArray merchantList = resultData.getJSONArray("merchantList");

			for (int i = 0; i < merchantList.length(); i++)
			{

				// A non-object element throws here and is caught by the outer handler, which ends
				// this array but keeps the users already added.
				JSONObject object = (JSONObject) merchantList.get(i);
				User user = new User();
				try
				{
					user.setHeadIcon(object.getString("iconName"));
				}
				catch (Exception e)
				{

				}

				try
				{
					user.setNick(object.getString("placeName"));
				}
				catch (Exception e)
				{

				}
				try
				{
					// The m prefix is what EMChatDb.getMemberIdsFromGroup filters on; merchant ID
					// 5 becomes username m5.
					user.setUsername("m" + object.getInt("merchantId"));
				}
				catch (Exception e)
				{

				}
				allUser.add(user);
			}
		}
		catch (Exception e)
		{

		}

		// 客户
		try
		{
			JSONArray customerList = resultData.getJSONArray("customerList");
			for (int i = 0; i < customerList.length(); i++)
			{
				JSONObject object = (JSONObject) customerList.get(i);
				User user = new User();

				try
				{
					user.setHeadIcon(object.getString("iconName"));
				}
				catch (Exception e)
				{

				}

				try
				{
					user.setNick(object.getString("userId"));
				}
				catch (Exception e)
				{

				}
				try
				{
					user.setUsername("c" + object.getInt("customerId"));
				}
				catch (Exception e)
				{

				}
				allUser.add(user);
			}
		}
		catch (Exception e)
		{

		}
		// 技师
		try
		{
			JSONArray technicianList = resultData.getJSONArray("technicianList");

			for (int i = 0; i < technicianList.length(); i++)
			{
				JSONObject object = (JSONObject) technicianList.get(i);
				User user = new User();

				try
				{
					user.setHeadIcon(object.getString("iconName"));
				}
				catch (Exception e)
				{
				}

				try
				{
					user.setNick(object.getString("userId"));
				}
				catch (Exception e)
				{

				}
				try
				{
					user.setUsername("t" + object.getInt("technicianId"));
				}
				catch (Exception e)
				{
				}
				allUser.add(user);
			}
		}
		catch (Exception e)
		{
		}
		return allUser;
	}
}
