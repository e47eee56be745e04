/*
 * Replacement backend for this project: accounts and the calls around them (login, register, verification
 * codes and password recovery, technician profile, icon and photos, levels, regions, car brands, usercode
 * limit, chat names and icons, service account, feedback, app version, WeChat login and binding).
 * Data: seed.json "account". Other areas can read the technicians through technician(s, id).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

public class AccountApi {

	static void register(final StubServer s) {
		final JSONObject a = s.area("account");
		s.seedFiles(a.optJSONObject("files"));
		on(s, "technicians", "login", r -> {
			JSONObject t = r.has("technician_mobile") ? find(techs(a), "mobile", r.p("technician_mobile"))
					: find(techs(a), "userId", r.p("technician_name"));
			if (t == null || !t.optString("password").equals(r.p("password")))
				return fail("用户名或密码错误");
			return ok(loginData(s, a, t, "technicianId"));
		});
		on(s, "technicians", "register", r -> {
			String mobile = r.p("mobile", ""), pwd = r.p("password", "");
			if (!mobile.matches("1\\d{10}"))
				return fail("手机号不正确");
			if (pwd.length() < 6 || pwd.length() > 16)
				return fail("密码须为6-16位");
			if (find(techs(a), "mobile", mobile) != null)
				return fail("该手机号已注册");
			if (!s.checkCode(mobile, r.p("captcha")))
				return fail("验证码不正确");
			JSONObject t = obj("technicianId", String.valueOf(StubServer.nextId(techs(a), "technicianId")), "userId", mobile,
					"mobile", mobile, "password", pwd, "easemobPassword", s.token(6), "status", 1);
			techs(a).put(t);
			return ok(loginData(s, a, t, "technicianId"));
		});
		on(s, "technicians", "modify_technician_info", r -> {
			JSONObject t = technician(s, r.idOr("technician_id"));
			if (t == null)
				return fail("技师不存在");
			String[][] keys = { { "work_place", "workPlace" }, { "nickname", "nickname" }, { "realname", "realname" },
					{ "sex", "sex" }, { "car_brands", "carBrands" }, { "start_work_at", "startWorkAt" },
					{ "tech_level_id", "techLevelId" }, { "note", "note" }, { "district_id", "districtId" } };
			for (String[] k : keys)
				if (r.has(k[0]))
					put(t, k[1], r.p(k[0]));
			return ok();
		});
		on(s, "technicians", "modify_technician_icon", r -> {
			JSONObject t = technician(s, r.idOr("technician_id"));
			if (t == null)
				return fail("技师不存在");
			if (!r.has("icon_name"))
				return fail("头像不能为空");
			put(t, "iconName", r.p("icon_name"));
			return ok();
		});
		on(s, "technicians", "get_technician_info", r -> {
			JSONObject t = technician(s, r.idOr("technician_id"));
			return t == null ? fail("技师不存在") : ok(view(a, t));
		});
		on(s, "technician_levels", "get_technician_levels", r -> ok(page(list(a, "levels"), r)));
		on(s, "regions", "get_regions", r -> {
			String parent = r.p("parent_id", "0");
			JSONArray items = new JSONArray();
			JSONArray all = list(a, "regions");
			for (int i = 0; i < all.length(); i++)
				if (parent.equals(all.getJSONObject(i).getString("parentId")))
					items.put(all.getJSONObject(i));
			return ok(page(items, r));
		});
		// CarBrandSelectActivity via CarBrandInfo.getApiParamsOfGetBrand(): items {brandId, brandName, letter}, by letter.
		on(s, "car_brands", "get_car_brands", r -> ok(page(list(a, "brands"), r)));

		// technician photos (ShowStoreImageActivity)
		on(s, "technician_photos", "get_technician_photos", r -> {
			JSONArray items = new JSONArray(), all = list(a, "photos");
			String tid = r.p("technician_id", r.user);
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (p.getString("technicianId").equals(tid))
					items.put(obj("photoId", p.getString("photoId"), "photoName", p.getString("photoName")));
			}
			return ok(page(items, r));
		});
		on(s, "technician_photos", "add_technician_photo", r -> {
			if (!r.has("photo_name"))
				return fail("照片不能为空");
			JSONArray all = list(a, "photos");
			all.put(obj("photoId", String.valueOf(StubServer.nextId(all, "photoId")), "technicianId",
					r.p("technician_id", r.user), "photoName", r.p("photo_name")));
			return ok();
		});
		on(s, "technician_photos", "remove_technician_photo", r -> {
			JSONArray all = list(a, "photos");
			String id = r.idOr("photo_id");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getString("photoId").equals(id)) {
					all.remove(i);
					return ok();
				}
			return fail("照片不存在");
		});

		on(s, "usercodes", "update_limit_time", r -> {
			s.extendUsercode(r.p("usercode"));
			return ok();
		});

		// verification codes (the outbox stands for the SMS / e-mail) and password recovery
		on(s, "commons", "get_mobile_captcha", r -> {
			String mobile = r.p("mobile", "");
			if (!mobile.matches("1\\d{10}"))
				return fail("手机号不正确");
			if (find(techs(a), "mobile", mobile) != null)
				return fail("该手机号已注册");
			s.sendCode(mobile);
			return ok();
		});
		on(s, "commons", "get_mobile_captcha_for_modify", r -> {
			JSONObject t = find(techs(a), "mobile", r.p("mobile"));
			if (t == null)
				return fail("该手机号未注册");
			s.sendCode(t.getString("mobile"));
			return ok();
		});
		on(s, "commons", "get_email_captcha_for_modify", r -> {
			JSONObject t = find(techs(a), "userId", r.p("user_id"));
			if (t == null)
				return fail("用户不存在");
			if (t.optString("email").isEmpty())
				return fail("该用户未绑定邮箱");
			s.sendCode(t.getString("email"));
			return ok();
		});
		on(s, "commons", "get_password", r -> {
			JSONObject t = r.has("mobile") ? find(techs(a), "mobile", r.p("mobile")) : find(techs(a), "userId", r.p("user_id"));
			if (t == null)
				return fail("用户不存在");
			String to = r.has("mobile") ? t.getString("mobile") : t.optString("email");
			if (!s.checkCode(to, r.p("captcha")))
				return fail("验证码不正确");
			String pwd = String.format("%06d", s.random.nextInt(1000000));
			put(t, "password", pwd);
			s.send(to, "您的新密码：" + pwd);
			return ok();
		});

		// chat contacts' names and icons (LoginChatTask, NewFriendsMsgActivity)
		on(s, "commons", "get_user_icon_names", r -> {
			JSONArray merchants = new JSONArray(), customers = new JSONArray(), technicians = new JSONArray();
			for (String id : ids(r.p("merchant_ids"))) {
				JSONObject m = find(list(a, "merchants"), "merchantId", id);
				if (m != null)
					merchants.put(obj("merchantId", m.getInt("merchantId"), "placeName", m.getString("placeName"), "iconName", m.optString("iconName")));
			}
			for (String id : ids(r.p("customer_ids"))) {
				JSONObject c = find(list(a, "customers"), "customerId", id);
				if (c != null)
					customers.put(obj("customerId", c.getInt("customerId"), "userId", c.getString("userId"), "iconName", c.optString("iconName")));
			}
			for (String id : ids(r.p("technician_ids"))) {
				JSONObject t = technician(s, id);
				if (t != null)
					technicians.put(obj("technicianId", t.getInt("technicianId"), "userId", nick(t), "iconName", t.optString("iconName")));
			}
			return ok(obj("merchantList", merchants, "customerList", customers, "technicianList", technicians));
		});

		// settings tab
		on(s, "commons", "get_service_account", r -> ok(a.getJSONObject("serviceAccount")));
		on(s, "feedbacks", "add_feedback", r -> {
			if (!r.has("feedback"))
				return fail("请填写内容");
			list(a, "feedbacks").put(obj("customerId", r.p("customer_id"), "technicianId", r.user, "feedback", r.p("feedback"),
					"createdAt", System.currentTimeMillis()));
			return ok();
		});
		on(s, "app_versions", "check_app_version", r -> {
			JSONObject latest = find(list(a, "appVersions"), "type", r.p("type"));
			if (latest == null)
				return fail("没有该类型的版本");
			boolean isNew = compareVersions(latest.getString("versionName"), r.p("version", "0")) > 0;
			return ok(obj("isNew", isNew ? 1 : 0, "forceFlg", isNew ? latest.getInt("forceFlg") : 0,
					"versionName", latest.getString("versionName"),
					"downUrl", StubServer.API_BASE + "/files/" + latest.getString("fileName")));
		});

		// WeChat: the auth code stands for the WeChat user, so its unionid is the code itself here.
		on(s, "weixin_bindings", "weixin_login", r -> {
			if (!r.has("code"))
				return fail("微信授权失败");
			String unionid = r.p("code");
			JSONObject t = technician(s, a.getJSONObject("weixinBindings").optString(unionid, null));
			if (t == null)
				return ok(obj("isNeedBinding", 1, "unionid", unionid));
			JSONObject d = loginData(s, a, t, "merchantId");
			put(d, "isNeedBinding", 0);
			return ok(d);
		});
		on(s, "weixin_bindings", "binding_merchant", r -> {
			String name = r.p("merchant_name", "");
			JSONObject t = find(techs(a), name.matches("1\\d{10}") ? "mobile" : "userId", name);
			if (t == null || !t.optString("password").equals(r.p("password")))
				return fail("账号或密码错误");
			if (!r.has("unionid"))
				return fail("微信授权失败");
			put(a.getJSONObject("weixinBindings"), r.p("unionid"), t.getString("technicianId"));
			return ok(loginData(s, a, t, "merchantId"));
		});
	}

	static void on(StubServer s, String resource, String content, Handler h) {
		s.on(resource, content, h);
	}

	static JSONArray techs(JSONObject a) {
		return list(a, "technicians");
	}

	/** The stored technician record (fields under the app's JSON names), or null. */
	public static JSONObject technician(StubServer s, String technicianId) {
		return find(techs(s.area("account")), "technicianId", technicianId);
	}

	/** The reply of login, register and the WeChat calls; the id goes under idKey. */
	static JSONObject loginData(StubServer s, JSONObject a, JSONObject t, String idKey) throws Exception {
		String id = t.getString("technicianId");
		JSONObject d = obj("userId", t.getString("userId"), "usercode", s.issueUsercode(id), idKey, id,
				"technicianMobile", t.getString("mobile"), "easemobPassword", t.optString("easemobPassword"),
				"accessToken", s.token(16));
		JSONObject district = find(list(a, "regions"), "regionId", t.optString("districtId", null));
		JSONObject city = district == null ? null : find(list(a, "regions"), "regionId", district.getString("parentId"));
		if (city != null) {
			put(d, "districtId", district.getString("regionId"));
			put(d, "cityRegionId", city.getString("regionId"));
			put(d, "proRegionId", city.getString("parentId"));
		}
		return d;
	}

	/** get_technician_info: the record as TechnicianInfo reads it, with the photo count and level name. */
	static JSONObject view(JSONObject a, JSONObject t) throws Exception {
		JSONObject v = new JSONObject(t.toString());
		v.remove("password");
		v.remove("easemobPassword");
		int photos = 0;
		JSONArray all = list(a, "photos");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("technicianId").equals(t.getString("technicianId")))
				photos++;
		put(v, "technicianPhotoNum", String.valueOf(photos));
		JSONObject level = find(list(a, "levels"), "techLevelId", t.optString("techLevelId", null));
		if (level != null)
			put(v, "levelName", level.getString("levelName"));
		JSONObject district = find(list(a, "regions"), "regionId", t.optString("districtId", null));
		if (district != null)
			put(v, "cityId", district.getString("parentId"));
		return v;
	}

	static String nick(JSONObject t) throws Exception {
		String n = t.optString("nickname");
		return n.isEmpty() ? t.getString("userId") : n;
	}

	static String[] ids(String list) {
		return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
	}

	static int compareVersions(String x, String y) {
		String[] a = x.split("\\."), b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int p = i < a.length ? num(a[i]) : 0, q = i < b.length ? num(b[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
