/*
 * Replacement backend for this project: the handlers of coupons, coupon orders, store profile, cooperation.
 * See StubServer for the Req/reply helpers. Data: seed.json "store" (place types, merchants' store profiles, coupons,
 * comments, cooperations, coupon images); dates written "@<days> HH:mm" are days from today (as in "home"). Coupon orders
 * are "home.couponOrders"; the login account (user id, mobile, password, icon) is "account"'s technician.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

public class StoreApi {
	/** Profile fields of modify_merchant: request name, stored name. */
	static final String[][] PROFILE = { { "place_name", "placeName" }, { "office_phone", "officePhone" },
			{ "introduction", "introduction" }, { "area_num", "areaNum" }, { "region_id", "regionId" },
			{ "address", "address" }, { "email", "email" }, { "corporation_name", "corporationName" },
			{ "gps_location", "gpsLocation" }, { "linkman", "linkman" }, { "business_item", "businessItem" },
			{ "business_hours", "businessHours" }, { "car_brands", "carBrands" } };

	static void register(final StubServer s) throws Exception {
		final JSONObject st = s.area("store");
		HomeOrderApi.dates(st);
		s.seedFiles(st.optJSONObject("files"));

		// ---- coupons (CouponServerUrl[/<id>])
		s.on("coupons", "get_coupons_for_edit", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : HomeOrderApi.mine(st, "coupons", mid(r)))
				if (String.valueOf(c.getInt("couponStatus")).equals(r.p("coupon_status", "1")))
					rows.put(obj("couponId", c.getString("couponId"), "couponName", c.getString("couponName"), "couponStatus",
							c.getInt("couponStatus"), "originalPrice", c.getDouble("originalPrice"), "discountPrice",
							c.getDouble("discountPrice"), "publicTime", c.getString("publicTime"), "closeTime",
							c.getString("closeTime"), "imageName", c.getJSONArray("images").optString(0), "couponNum",
							c.getInt("couponNum"), "couponTypeName", c.optString("couponTypeName"), "subTitle",
							c.optString("subTitle")));
			return ok(page(rows, r));
		});
		s.on("coupons", "get_coupon_info", r -> {
			JSONObject c = find(list(st, "coupons"), "couponId", r.idOr("coupon_id"));
			if (c == null)
				return fail("优惠券不存在");
			String id = c.getString("couponId"), at = c.getString("publicTime");
			JSONArray images = new JSONArray(), rows = new JSONArray(), items = c.getJSONArray("items");
			for (int i = 0; i < c.getJSONArray("images").length(); i++)
				images.put(obj("couponId", id, "couponImageId", i + 1, "createdAt", at, "imageName",
						c.getJSONArray("images").getString(i), "displayOrder", i + 1, "updatedAt", at));
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				rows.put(obj("content", it.getString("content"), "count", it.getInt("count"), "couponDetailId", i + 1,
						"couponId", id, "createdAt", at, "price", it.getDouble("price"), "totalPrice",
						it.getDouble("price") * it.getInt("count"), "unit", it.opt("unit"), "updatedAt", at));
			}
			JSONObject owner = merchant(st, c.getString("merchantId"));
			return ok(obj("couponId", id, "couponName", c.getString("couponName"), "subTitle", c.optString("subTitle"),
					"orderNote", c.optString("orderNote"), "usablePeriod", c.optString("usablePeriod"), "serviceRegulations",
					c.optString("serviceRegulations"), "introduction", c.optString("introduction"), "discountPrice",
					c.getDouble("discountPrice"), "originalPrice", c.getDouble("originalPrice"), "couponImageSet", images,
					"isHolidayUsable", c.getInt("isHolidayUsable"), "publicTime", at, "expirationTime",
					c.getString("expirationTime"), "commetState", comments(st, "couponId", id).isEmpty() ? 0 : 1, "remainCount",
					String.valueOf(c.getInt("remainCount")), "corporationName", owner == null ? "" : owner.optString("corporationName"),
					"couponDetailSet", rows, "shareUrl", "http://" + StubServer.SITE_HOST + "/coupon.php?id=" + id));
		});
		s.on("coupons", "coupon_online", r -> status(st, r, 1));
		s.on("coupons", "coupon_offline", r -> status(st, r, 2));

		// ---- comments (CommentsServerUrl)
		s.on("comments", "get_coupon_comments_level", r -> {
			List<JSONObject> cs = comments(st, "couponId", r.p("coupon_id"));
			JSONArray counts = new JSONArray();
			double sum = 0;
			for (double level = 5; level > 0; level -= 0.5) {
				int n = 0;
				for (JSONObject c : cs)
					n += c.getDouble("score") == level ? 1 : 0;
				if (n > 0)
					counts.put(obj("level", level, "count", n));
			}
			for (JSONObject c : cs)
				sum += c.getDouble("score");
			return ok(obj("countList", counts, "avgLevel", String.format("%.1f", cs.isEmpty() ? 0 : sum / cs.size()),
					"sumCommet", cs.size()));
		});
		s.on("comments", "get_technician_comments", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : comments(st, "technicianId", r.p("technician_id")))
				rows.put(obj("customerName", c.getString("customerName"), "content", c.getString("content"), "createdAt",
						c.getString("createdAt"), "orderInfo", c.getString("orderInfo"), "score", c.getDouble("score")));
			return ok(page(rows, r));
		});

		// ---- the places a coupon is good at (MerchantsServerUrl)
		s.on("merchants", "get_merchant_places", r -> {
			JSONObject c = find(list(st, "coupons"), "couponId", r.p("coupon_id"));
			if (c == null)
				return fail("优惠券不存在");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < c.getJSONArray("placeIds").length(); i++) {
				JSONObject m = find(list(st, "merchants"), "placeId", c.getJSONArray("placeIds").getString(i));
				String id = m.getString("merchantId");
				int online = 0;
				for (JSONObject o : HomeOrderApi.mine(st, "coupons", id))
					online += o.getInt("couponStatus") == 1 ? 1 : 0;
				rows.put(obj("merchantId", id, "merchantPlaceId", m.getInt("placeId"), "placeName", m.getString("placeName"),
						"address", m.getString("address"), "areaNum", m.optString("areaNum"), "officePhone",
						m.optString("officePhone"), "mobile", view(s, st, m).getString("mobile"), "gpsLocation",
						m.optString("gpsLocation"), "roadNearby", m.optString("roadNearby"), "couponsNum", online,
						"businessItem", m.optString("businessItem"), "hasDiscountCode",
						!HomeOrderApi.mine(s.area("home"), "discountCodes", id).isEmpty(), "hasDiscountTime",
						s.area("home").getJSONObject("discountTimes").has(id)));
			}
			return ok(page(rows, r));
		});

		// ---- coupon orders (home.couponOrders)
		s.on("orders", "get_merchant_coupon_orders", r -> {
			String type = r.p("search_type", "1"), text = r.p("search_content", "").trim();
			JSONArray rows = new JSONArray();
			for (JSONObject o : HomeOrderApi.mine(s.area("home"), "couponOrders", mid(r))) {
				boolean in;
				if (type.equals("2"))
					in = o.getString("verifyCode").equals(text);
				else if (type.equals("5"))
					in = o.getString("orderId").contains(text) || HomeOrderApi.number(o).contains(text)
							|| o.getString("couponName").contains(text);
				else
					in = o.getString("orderStatus").equals(r.p("order_status"));
				if (in) {
					JSONObject row = new JSONObject();
					for (String k : new String[] { "orderId", "orderStatus", "payTime", "couponId", "couponName", "buyCount",
							"placeName", "orderPrice", "payPrice" })
						put(row, k, o.getString(k));
					rows.put(row);
				}
			}
			return ok(page(rows, r));
		});
		s.on("merchants", "merchant_fulfil_coupons", r -> {
			JSONObject o = find(list(s.area("home"), "couponOrders"), "orderId", r.p("order_id"));
			if (o == null || !o.getString("merchantId").equals(mid(r)))
				return fail("订单不存在");
			if (o.getString("orderStatus").equals("2"))
				return fail("该订单已核销");
			if (!o.getString("verifyCode").equals(r.p("verify_code", "").trim()))
				return fail("核销码不正确");
			put(o, "orderStatus", "2");
			put(o, "usedAt", HomeOrderApi.now());
			if (!o.getString("payType").equals("3"))
				HomeOrderApi.income(s, mid(r), o.getString("payPrice"), "1", "优惠券订单收入");
			return ok();
		});

		// ---- store profile (MerchantsServerUrl/<id>); user id, mobile, password and icon are the login account's
		s.on("merchants", "get_merchant_basic_info", r -> {
			JSONObject m = merchant(st, mid(r));
			return m == null ? fail("商户不存在") : ok(view(s, st, m));
		});
		s.on("merchants", "modify_merchant", r -> {
			JSONObject m = merchant(st, mid(r));
			if (m == null)
				return fail("商户不存在");
			if (!r.has("place_name"))
				return fail("场所名称不能为空");
			if (r.has("region_id") && find(list(s.area("account"), "regions"), "regionId", r.p("region_id")) == null)
				return fail("地区不存在");
			for (String[] k : PROFILE)
				if (r.params.containsKey(k[0]))
					put(m, k[1], r.p(k[0], ""));
			return ok();
		});
		s.on("merchants", "modify_merchant_icon", r -> {
			JSONObject t = AccountApi.technician(s, mid(r));
			if (t == null)
				return fail("商户不存在");
			if (s.file(r.p("icon_name")) == null)
				return fail("头像文件不存在");
			put(t, "iconName", r.p("icon_name"));
			return ok();
		});
		s.on("merchants", "modify_password", r -> {
			JSONObject t = AccountApi.technician(s, mid(r));
			if (t == null)
				return fail("商户不存在");
			if (!t.getString("password").equals(r.p("password_old")))
				return fail("原密码不正确");
			String pwd = r.p("password_new", "");
			if (pwd.length() < 6 || pwd.length() > 16)
				return fail("密码须为6-16位");
			put(t, "password", pwd);
			return ok();
		});
		s.on("commons", "get_current_mobile_captcha", r -> {
			JSONObject t = AccountApi.technician(s, r.p("user_id"));
			if (t == null)
				return fail("用户不存在");
			s.sendCode(t.getString("mobile"));
			return ok();
		});
		s.on("technicians", "modify_technician_mobile", r -> {
			JSONObject t = AccountApi.technician(s, r.idOr("technician_id"));
			if (t == null)
				return fail("技师不存在");
			String mobile = r.p("new_mobile", "");
			if (!mobile.matches("1\\d{10}"))
				return fail("手机号不正确");
			if (find(list(s.area("account"), "technicians"), "mobile", mobile) != null)
				return fail("该手机号已注册");
			// both codes are checked before either is used up, so a refused change uses up neither
			String code = r.p("new_mobile_captcha", "").trim();
			if (!code.equals(s.codes.get(mobile)))
				return fail("新手机的验证码不正确");
			if (!s.checkCode(t.getString("mobile"), r.p("old_mobile_captcha", "").trim()))
				return fail("当前手机验证码不正确");
			s.checkCode(mobile, code);
			put(t, "mobile", mobile);
			return ok();
		});
		s.on("merchant_places", "get_place_types", r -> ok(obj("items", list(st, "placeTypes"))));

		// ---- cooperation (CooperateUrl[/<id>]): a coop is a merchant's request to work with a place, status "0"
		// asked, "1" refused or revoked, "2" authorized; the place's merchant grants or refuses it.
		s.on("merchant_place_coops", "get_place_coops", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : HomeOrderApi.mine(st, "coops", mid(r)))
				if (c.getString("status").equals(r.p("status")))
					rows.put(coopRow(c, find(list(st, "merchants"), "placeId", c.getString("placeId"))));
			return ok(obj("items", rows));
		});
		s.on("merchant_place_coops", "get_place_requests", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : requests(st, mid(r)))
				if (c.getString("status").equals(r.p("status")))
					rows.put(coopRow(c, merchant(st, c.getString("merchantId"))));
			return ok(page(rows, r));
		});
		s.on("merchant_place_coops", "remove_place_coop", r -> {
			JSONArray all = list(st, "coops");
			String id = r.idOr("merchant_place_coop_id");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getString("id").equals(id) && all.getJSONObject(i).getString("merchantId").equals(mid(r))) {
					all.remove(i);
					return ok();
				}
			return fail("合作商家不存在");
		});
		s.on("merchant_place_coops", "place_requests_authorization", r -> {
			String id = r.idOr("merchant_place_coop_id"), to = r.p("autorization", "");
			JSONObject c = null;
			for (JSONObject x : requests(st, mid(r)))
				c = x.getString("id").equals(id) ? x : c;
			if (c == null)
				return fail("授权申请不存在");
			if (!to.equals("1") && !to.equals("2"))
				return fail("授权状态不正确");
			put(c, "status", to);
			return ok();
		});
		s.on("merchant_place_coops", "add_place_coop", r -> {
			JSONArray all = list(st, "coops");
			JSONObject me = merchant(st, mid(r));
			List<String> ids = Arrays.asList(r.p("place_ids", "").split(","));
			for (String p : ids) {
				if (find(list(st, "merchants"), "placeId", p) == null || me == null || p.equals(me.getString("placeId")))
					return fail("商家不存在");
				for (JSONObject c : HomeOrderApi.mine(st, "coops", mid(r)))
					if (c.getString("placeId").equals(p))
						return fail("已添加该合作商家");
			}
			for (String p : ids)
				all.put(obj("id", String.valueOf(StubServer.nextId(all, "id")), "merchantId", mid(r), "placeId", p, "status", "0"));
			return ok();
		});
		s.on("merchant_places", "get_places_coopable", r -> {
			String text = r.p("search_content", "").trim();
			JSONObject me = merchant(st, mid(r));
			List<String> taken = new ArrayList<String>();
			for (JSONObject c : HomeOrderApi.mine(st, "coops", mid(r)))
				taken.add(c.getString("placeId"));
			JSONArray rows = new JSONArray();
			for (JSONObject m : HomeOrderApi.objects(list(st, "merchants"))) {
				String p = m.getString("placeId");
				if ((me == null || !p.equals(me.getString("placeId"))) && !taken.contains(p) && m.getString("placeName").contains(text))
					rows.put(obj("placeName", m.getString("placeName"), "merchantId", m.getString("merchantId"), "placeId", p,
							"address", m.getString("address"), "businessItem", m.optString("businessItem"), "evaluation",
							m.optString("evaluation"), "linkman", m.optString("linkman"), "officePhone", m.optString("officePhone"),
							"placeType", m.optString("businessItem"), "areaNum", m.optString("areaNum")));
			}
			return ok(obj("items", rows));
		});
	}

	/** coupon_online (1) / coupon_offline (2) of one of the merchant's coupons. */
	static Object status(JSONObject st, Req r, int to) throws Exception {
		JSONObject c = find(list(st, "coupons"), "couponId", r.idOr("coupon_id"));
		if (c == null || !c.getString("merchantId").equals(mid(r)))
			return fail("优惠券不存在");
		if (c.getInt("remainCount") == 0)
			return fail("优惠券已售完");
		if (c.getInt("couponStatus") == to)
			return fail(to == 1 ? "优惠券已上线" : "优惠券已下线");
		put(c, "couponStatus", to);
		return ok();
	}

	/** The store profile as get_merchant_basic_info answers it (region names, item and brand names filled in). */
	static JSONObject view(StubServer s, JSONObject st, JSONObject m) throws Exception {
		JSONObject a = s.area("account"), v = new JSONObject(m.toString());
		JSONObject t = AccountApi.technician(s, m.getString("merchantId"));
		put(v, "userId", t != null ? t.getString("userId") : m.optString("userId", m.getString("merchantId")));
		put(v, "mobile", t != null ? t.getString("mobile") : m.optString("mobile"));
		JSONObject region = find(list(a, "regions"), "regionId", m.optString("regionId", null));
		JSONObject city = region == null ? null : find(list(a, "regions"), "regionId", region.getString("parentId"));
		JSONObject pro = city == null ? null : find(list(a, "regions"), "regionId", city.getString("parentId"));
		put(v, "regionName", region == null ? "" : region.getString("regionName"));
		put(v, "cityRegionId", city == null ? "" : city.getString("regionId"));
		put(v, "cityRegionName", city == null ? "" : city.getString("regionName"));
		put(v, "city", city == null ? "" : city.getString("regionName"));
		put(v, "proRegionId", pro == null ? "" : pro.getString("regionId"));
		put(v, "proRegionName", pro == null ? "" : pro.getString("regionName"));
		List<String> items = new ArrayList<String>();
		for (String id : AccountApi.ids(m.optString("businessItem"))) {
			JSONObject type = find(list(st, "placeTypes"), "typeId", id);
			if (type != null)
				items.add(type.getString("typeName"));
		}
		put(v, "businessItemName", String.join(",", items));
		JSONArray brands = new JSONArray();
		for (String id : AccountApi.ids(m.optString("carBrands"))) {
			JSONObject b = find(list(a, "brands"), "brandId", id);
			if (b != null)
				brands.put(b.getString("brandName"));
		}
		put(v, "carBrandNames", brands.toString());
		return v;
	}

	static JSONObject coopRow(JSONObject c, JSONObject m) throws Exception {
		return obj("id", c.getString("id"), "status", c.getString("status"), "placeName", m.getString("placeName"),
				"merchantId", m.getString("merchantId"), "placeId", m.getString("placeId"), "address", m.getString("address"));
	}

	/** The coops asking for the merchant's own place. */
	static List<JSONObject> requests(JSONObject st, String merchantId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject me = merchant(st, merchantId);
		for (JSONObject c : HomeOrderApi.objects(list(st, "coops")))
			if (me != null && c.getString("placeId").equals(me.getString("placeId")))
				out.add(c);
		return out;
	}

	static List<JSONObject> comments(JSONObject st, String key, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : HomeOrderApi.objects(list(st, "comments")))
			if (c.getString(key).equals(value))
				out.add(c);
		return out;
	}

	static JSONObject merchant(JSONObject st, String merchantId) {
		return find(list(st, "merchants"), "merchantId", merchantId);
	}

	/** The merchant the request is about: merchant_id, else the path id. */
	static String mid(Req r) {
		return HomeOrderApi.mid(r);
	}
}
